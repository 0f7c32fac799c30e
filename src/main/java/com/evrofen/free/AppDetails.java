/*
 * Detail screen for the package whose name is in the static MyListActivity.appDetailsShow. All
 * content is built in onResume: it first checks that the package still exists, and if not it
 * starts Scanner and finishes. Otherwise it fills in the label, package name, icon, permissions
 * recorded by ScannerService, the system-app note and the ignore-list checkbox. Skip, Uninstall
 * and Info all open Banner, and the install-date line links to the paid package's market page. The
 * install-time helpers try the package manager's recorded install time first, then the APK file's
 * modification time.
 */
package com.evrofen.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppDetails extends Activity {
	
	Dialog dbuilder;
	SharedPreferences preferences;
	
	public void onPause() {
	    super.onPause();
	    if (dbuilder != null && dbuilder.isShowing()) {
	        dbuilder.dismiss();
	    }
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set in onResume instead, because onResume may finish the activity before
		// any content is needed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		
		String permissionsTxt = "";
		PackageManager pm = getPackageManager();
		
		//check if app is still installed
		if (!isAppStillInstalled(MyListActivity.appDetailsShow, pm)) {
	        //open Scanner activity, as this app has been
			//uninstalled recently, we need to rescan
			Intent i = new Intent(AppDetails.this, Scanner.class);
			startActivity(i);		
			finish();
			return;
		}
		
		// set the content of application details
		setContentView(R.layout.appdetails);
		
		TextView tvLabel = (TextView) this.findViewById(R.id.label);
		// append keeps the layout's label text as a prefix; reqApps is looked up by package name
		// to get the display label.
		tvLabel.append(MyListActivity.reqApps.get(MyListActivity.appDetailsShow));
		
		this .setTitle("Application Details - " + MyListActivity.reqApps.get(MyListActivity.appDetailsShow));
		
		String packageName = MyListActivity.appDetailsShow;
		// Computed once and used both for the note and to hide Uninstall.
		Boolean isSysApp = isSystemApp(MyListActivity.appDetailsShow, pm);
		
		// Display application basic info
	    TextView tvPackageName = (TextView) this.findViewById(R.id.packageName);
		tvPackageName.append(packageName);
		
		// Display application icon
		ImageView imageView = (ImageView) this.findViewById(R.id.icon);
		HashMap<String, String> reqApps = new HashMap<String, String>(); // this is needed by getAppIcons function
		reqApps.put(MyListActivity.appDetailsShow, "");
		// Only the map's key matters; a null icon leaves the layout's default image in place.
		HashMap<String, Drawable> applicationIcons = ScannerService.getAppIcons(reqApps, pm);
		Drawable drIcon = applicationIcons.get(MyListActivity.appDetailsShow);
		if (imageView != null && drIcon != null) 
			imageView.setImageDrawable(drIcon);
			
		//Display app permissions
		ArrayList<String> appPermissions = new ArrayList<String>();		
		// No entry means the scan recorded nothing for this package, which leads to the
		// no-permissions message below.
		if (ScannerService.appPermissions.get(MyListActivity.appDetailsShow) != null) {
			for (String txtPerm : ScannerService.appPermissions.get(MyListActivity.appDetailsShow)) {
				appPermissions.add(txtPerm);
			}
		}
		
		// Show if this is a system app or not
		TextView tvSystemApp = (TextView) this.findViewById(R.id.txtSystemApp);
		if (isSysApp) {
				tvSystemApp.append("Note: This is a system application and you need root permissions to uninstall.");
		} else {
			// we don't have to show message if this is not a system module.
			tvSystemApp.setVisibility(View.GONE);
		}
		
		// build a list of permissions and show it
		if (appPermissions.size() > 0) {
			for (String perm : appPermissions) {
				// One line per permission, each starting with a bullet (U+25CF) and ending with a
				// newline.
				permissionsTxt += "\u25CF "+ perm +"\n";	
			}
			TextView txtPermissions = (TextView) this.findViewById(R.id.txtPermissions);
			txtPermissions.setText(permissionsTxt);
		} else {
			//no permissions for this app, show appropriate message instead
			TextView tvPermLabel = (TextView) this.findViewById(R.id.txtPermissionsLabel);
			tvPermLabel.setText("There are no any spy able permissions granted to this application.");
		}
		
		CheckBox btnSkip = (CheckBox) this.findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {					
				Intent i = new Intent(AppDetails.this, Banner.class);
				startActivity(i);		
			}
			});
		
		Button ib = (Button) this.findViewById(R.id.btnUninstall);
		ib.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {					
				Intent i = new Intent(AppDetails.this, Banner.class);
				startActivity(i);		
	         } 
		});
		// System apps get the root note above instead of the button.
		if (isSysApp) ib.setVisibility(View.GONE); // if this is a system app, we hide Uninstall button
		
		Button bib = (Button) this.findViewById(R.id.btnInfo);
		bib.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {					
				Intent i = new Intent(AppDetails.this, Banner.class);
				startActivity(i);		
	         } 
		});
		
		TextView tvInstall = (TextView) this.findViewById(R.id.txtInstallDate);

		tvInstall.setText(Html.fromHtml("<b>Install date:</b> [not available in FREE version]"));
		
		// Tapping the date line opens the paid package's market page; a failed launch is ignored.
		tvInstall.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	            try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+AntiSpyActivity.PAIDPACKAGE));
					startActivity(goToMarket); 
	            } catch (Exception e) {}
	        }              	    
	    });
		
		//check if this app is in ignorelist
		preferences = getSharedPreferences("PROGFREE", MODE_PRIVATE);
		String ignoreList = preferences.getString("ignoreList", "");
		// Whole entries of the comma-separated list are matched, and it only ticks the box; clicking
		// the box opens Banner.
		if (ScannerService.isIgnored(ignoreList, MyListActivity.appDetailsShow)) {
			CheckBox chSkip = (CheckBox) this.findViewById(R.id.btnSkip);
			chSkip.setChecked(true);
		}
	}
	
	
	
	/**
	 * Prefers the package manager's install time and falls back to the APK modification time;
	 * returns null when both fail, for example for a removed package.
	 */
	public Date getInstallTime(PackageManager pm, String packageName) {
	    return firstNonNull(installTimeFromPackageManager(pm, packageName), apkUpdateTime(pm, packageName));
	}

	/**
	 * Returns null when the package is unknown or its sourceDir file does not exist.
	 */
	private Date apkUpdateTime(PackageManager pm, String packageName) {
	    ApplicationInfo info;
	    Date date = null;
	    try {
	        info = pm.getApplicationInfo(packageName, 0);
	        File apkFile = new File(info.sourceDir);
	        date = apkFile.exists() ? new Date(apkFile.lastModified()) : null;
	    } catch (NameNotFoundException e) {}
	    return date;
	}

	/**
	 * Reads the public firstInstallTime field by reflection, with no direct reference to it; each
	 * caught failure, including an unknown package, yields null.
	 */
	private Date installTimeFromPackageManager(PackageManager pm, String packageName) {
	    PackageInfo info;
	    Date date = null;
	    try {
	        info = pm.getPackageInfo(packageName, 0);
	        Field field = PackageInfo.class.getField("firstInstallTime");
	        long timestamp = field.getLong(info);
	        date = new Date(timestamp);
	    } catch (NameNotFoundException e) {} catch (IllegalAccessException e) {
	            date = null;
	    } catch (NoSuchFieldException e) {
	            date = null;
	    } catch (IllegalArgumentException e) {
	        date = null;
	    } catch (SecurityException e) {
	        date = null;
	    }
	    return date;
	}

	/**
	 * Returns the first non-null argument in order, or null when all are null or none are passed.
	 */
	private Date firstNonNull(Date... dates) {
	    for(Date d : dates) {
	        if(d != null)   return d;
	    }
	    return null;
	}	
	
	/**
	 * FLAG_SYSTEM is the bit value 1, so the masked result is exactly 0 or 1. An unknown package
	 * prints its stack trace and counts as not a system app.
	 */
	Boolean isSystemApp(String packageName, PackageManager pm) 
	{
	    try 
	    {
	    	ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
	    	
	        // checking system app
	    	if  (( ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
	    	{
	    		return true;
	    	}
	    } 
	    catch (NameNotFoundException e) 
	    {
	    	e.printStackTrace();
	    	return false;
	    }
	    return false;
	}
	
	/**
	 * True only when getApplicationInfo succeeds; NameNotFoundException means the package has been
	 * removed.
	 */
	Boolean isAppStillInstalled(String packageName, PackageManager pm) {
		
		Boolean isInstalled = false;
		try {
	    	pm.getApplicationInfo(packageName, 0);
	    	
	    	//if we are here, then app is installed
	    	isInstalled = true;
	    } 
	    catch (NameNotFoundException e) 
	    {
	    	e.printStackTrace();
	    	return false;
	    }
		return isInstalled;
	}
}
