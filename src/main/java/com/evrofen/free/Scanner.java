/*
 * Shows a progress dialog while a background thread steps through the names of all installed
 * packages. Each step pauses for a random time and posts label and bar updates to the main thread.
 * When the walk ends, it starts ScannerService with fromInterface set, opens AntiSpyActivity with
 * ShowSummary set, and finishes. Leaving the screen finishes it, which also ends the walk.
 */
package com.evrofen.free;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Scanner extends Activity {
	ProgressDialog progressBar;
	int progressBarStatus = 0;
	private ProgressBar hbar;
	Handler progressBarHandler = new Handler();

	private Dialog dbuilder;
	SharedPreferences preferences;
	List<ApplicationInfo> packages;
	PackageManager pm;

	/**
	 * packageIndex is the next name to show in allPackages, and PackagesToScan, the installed
	 * count, is the loop bound and the bar maximum.
	 */
	int ScannerStatus = 0;
	int PackagesToScan = 0;
	int packageIndex = 0;
	ArrayList<String> allPackages =  new ArrayList<String>();
	String currentApp ="";
	String ignoreList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pm = getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// The same file and mode MyListActivity uses.
		preferences = getSharedPreferences("PROGFREE", MODE_PRIVATE);
		ignoreList = preferences.getString("ignoreList", null);
		PackagesToScan = getPackagesNum();
		// Must run before the hbar calls and before the thread starts, since it sets hbar and
		// dbuilder, which the posted updates use.
		createProgressDialog();

		hbar.setProgress(0);
		hbar.setMax(PackagesToScan);	  
		// Fills allPackages in the same order as packages, so its size equals PackagesToScan.
		getPackagesToArray();

		progressBarStatus = 0;

		new Thread(new Runnable() {
			public void run() {
				// Each pass advances packageIndex by one. With zero packages the loop is skipped and
				// the service starts at once.
				// onPause finishes the screen, so a user who leaves also stops the walk.
				while (progressBarStatus < PackagesToScan && !isFinishing()) {
					// Gives each step a pause of 0 to 49 ms, so 200 packages take at most about 10
					// seconds.
					int maxTimeForScan = 50; 
					Random r = new Random();
					int sleepTime = r.nextInt(maxTimeForScan); 
					progressBarStatus = getScannerStatus();

					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// View updates go through the Handler because they must run on the main
					// thread, and not on this worker.
					progressBarHandler.post(new Runnable() {
						public void run() {
							TextView text = (TextView) dbuilder.findViewById(R.id.progressLabel);
							text.setText(currentApp);
							
							TextView pr = (TextView) dbuilder.findViewById(R.id.progressLabelString);
							pr.setText("Scanning Packages (" + progressBarStatus + " / " + PackagesToScan + ")");								
							
							hbar.setProgress(progressBarStatus);
						}
					});
				}
				if (isFinishing()) return;

				// The actual scan is done by ScannerService. This screen only shows the walk
				// through package names.
				Intent scanner = new Intent(getBaseContext(), ScannerService.class);
				ScannerService.fromInterface = true;
				getBaseContext().startService(scanner);

				Intent intent = new Intent(Scanner.this, AntiSpyActivity.class);
				AntiSpyActivity.ShowSummary = true;
				startActivity(intent);

				finish();
			}
		}).start();
	}

	/**
	 * finish here makes isFinishing true, which stops the worker loop and skips starting the
	 * service.
	 */
	public void onPause() {
		super.onPause();
		if (dbuilder.isShowing()) {
			dbuilder.dismiss();
		}
		finish();
	}
	
	public void onStart(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	public void onResume(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			}	

	
	private void createProgressDialog() {
		Resources res = getResources(); 
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.progressadapter, null);

		dbuilder = new Dialog(this, R.style.ThemeDialogCustom);
		hbar = (ProgressBar) layout.findViewById(R.id.progressBar2);
		hbar.setProgressDrawable(res.getDrawable(R.drawable.my_progress));

		dbuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbuilder.setContentView(layout);
		dbuilder.show();       
	}
	
	/**
	 * Returns the installed label, or "(unknown)" when the package manager throws
	 * NameNotFoundException for the name.
	 */
	static String getAppRealName(String PackageName, PackageManager pm) {
		ApplicationInfo ai = null;
		
		try {
			ai = pm.getApplicationInfo( PackageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}  

		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}
	
	public int getScannerStatus() {
		// Precondition: packageIndex < allPackages.size(). The loop bound keeps this true.
		currentApp = allPackages.get(packageIndex);
		
		// Shorten long package names for the progress label
		if (currentApp.length() > 25) {
			// For example, a 30-character name becomes its first 22 characters plus "...", so the
			// label is 25 characters long.
			currentApp = currentApp.substring(0, 22) + "...";
		}

		return ++packageIndex;
	}

	public void getPackagesToArray() {
		Log.d("Start", "start");
		
		for (ApplicationInfo applicationInfo : packages) {
			allPackages.add(applicationInfo.packageName);
		}

		Log.d("Start", "end");

	}
	
	public int getPackagesNum() {
		return packages.size();
	}

	/**
	 * Linear search that returns the first matching index. An absent value also yields 0.
	 */
	public int getListIndex(String[] inString, String value) {
		int i = 0;
		
		for (i = 0; i < inString.length; i++) {
			if (inString[i].equals(value)) {
				return i;
			}
		}
			
		return 0;
	}	
}
