/*
 * Main summary screen: shows the counts and last-scan date saved in the PROGFREE preferences,
 * offers buttons that launch the scanner or a list screen, and shows modal dialogs. onCreate sets
 * the layout and shows a welcome dialog until its button stores skipWelcomeScreen. It also shows
 * the scan summary if the static ShowSummary flag was set. onResume refreshes the counts and
 * reattaches click handlers each time the screen comes back. The static reqList names the chosen
 * list before MyListActivity starts, and dbuilder holds the last dialog shown so onPause can
 * dismiss it.
 */
package com.evrofen.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lezzd.ad.poster.LezzdPosterManager;

public class AntiSpyActivity extends Activity {
	
	public final static String PAIDPACKAGE = "com.evrofen";
	SharedPreferences preferences;
	
	/**
	 * Default preference file of the package, kept statically; showSummary reads autoScan from it,
	 * so onCreate must have run first.
	 */
	static SharedPreferences prefMenu;
	/**
	 * Set outside this class; onCreate consumes it once, showing the summary and resetting it to
	 * false so a later recreation does not show it again.
	 */
	static boolean ShowSummary = false;
	/**
	 * Holds 'spyApps', 'warnApps', 'allApps' or an empty string when the summary found nothing;
	 * static so it outlives the instance that set it.
	 */
	static String reqList;
		
	ScannerService mBoundService;
    /**
     * True from the moment doBindService asks to bind, so doUnbindService unbinds at most once.
     */
    boolean mIsBound;
	
	/**
	 * Dismissing here stops a non-cancelable dialog from outliving the visible window; only the
	 * dialog dbuilder last held is dismissed.
	 */
	public void onPause() {
	    super.onPause();
	    if (dbuilder != null && dbuilder.isShowing()) {
	        dbuilder.dismiss();
	    }
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);
        
        // Constructed for its side effects only; the instance is not kept.
        new LezzdPosterManager(this, BuildConfig.DEBUG);
            
        
        // PROGFREE holds the welcome flag and the last-scan counts that onResume reads.
        preferences = getSharedPreferences("PROGFREE", MODE_PRIVATE);
        prefMenu = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
        
        this .setTitle(getString(R.string.app_name) + " Summary");
        
        // set the ad text
        try {
            // Any failure here, such as the layout lacking the myad view, is ignored so the rest
            // of onCreate still runs.
            TextView myadTxt = (TextView) this.findViewById(R.id.myad);
            myadTxt.setText(Html.fromHtml("Get a Professional and Persistent Protection for your Mobile with Anti Spy Mobile Pro! <font color='#fefe00'>Download now!</font>"));
        } catch (Exception e) {}
        
        // Defaults to false, so a first launch shows the welcome dialog.
        boolean skipWelcomeScreen = preferences.getBoolean("skipWelcomeScreen", false);
        if (!skipWelcomeScreen) {
        	// show welcome dialog message to user with instructions
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialogadapter, (ViewGroup) findViewById(R.id.layout_root));
			// Set dialog text
			TextView text = (TextView) layout.findViewById(R.id.dialogText);
			
			text.setText(Html.fromHtml("<b>" + getString(R.string.app_name) + " scans and analyses the packages installed on your device for SpyWare applications.</b> <br /><br /> The scanner searches for well-known SpyWare applications, makes analysis of installed packages and helps you remove any suspicious software installed on your device.<br />"));
			// Set dialog icon
			ImageView image = (ImageView) layout.findViewById(R.id.dialogImage);
			image.setImageResource(R.drawable.start_icon);
			// Set dialog button
			Button ib = (Button) layout.findViewById(R.id.dialogButton);
			// The flag is saved only when the user taps the button; leaving any other way shows
			// the dialog again on the next onCreate.
			ib.setOnClickListener(new View.OnClickListener() { 
			    public void onClick(View v) {					
					// don't show the welcome screen again
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("skipWelcomeScreen", true);
					editor.commit();
					
					Intent i = new Intent(AntiSpyActivity.this, Scanner.class);
					startActivity(i);
			     } 
			});
			// Set dialog class
			dbuilder = new Dialog(this, R.style.ThemeDialogCustom);
			dbuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dbuilder.setContentView(layout);
			// Back cannot close it; tapping the button starts Scanner, which pauses this activity
			// and so dismisses the dialog in onPause.
			dbuilder.setCancelable(false);
			dbuilder.show();
        }
        
        if (ShowSummary) {
        	showSummary();
        	ShowSummary = false;
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// Re-fetched on each start; onStart always runs before onResume, which reads it next.
		preferences = getSharedPreferences("PROGFREE", MODE_PRIVATE);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    
	    //get data about last scan
	    int allApps = preferences.getInt("allApps", 0);
		int warnApps = preferences.getInt("warnApps", 0);
		int spyApps = preferences.getInt("spyApps", 0);
		String lastScan = preferences.getString("lastScan", " - ");
	    
	    TextView tvAll = (TextView) this.findViewById(R.id.tvAll);
	    tvAll.setText(Integer.toString(allApps));
	    TextView tvWarn = (TextView) this.findViewById(R.id.tvWarn);
	    tvWarn.setText(Integer.toString(warnApps));
	    TextView tvSpy = (TextView) this.findViewById(R.id.tvSpy);
	    tvSpy.setText(Integer.toString(spyApps));
	    TextView tvLastScan = (TextView) this.findViewById(R.id.tvLastScan);
	    tvLastScan.setText(Html.fromHtml("<b>Last Scan Date:</b> " + lastScan));
	    
	    // Listeners are reattached on every resume; setting one again replaces the previous
	    // listener.
	    Button ib = (Button) this.findViewById(R.id.btnStartScan);
		ib.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v) {					
				Intent i = new Intent(AntiSpyActivity.this, Scanner.class);
				startActivity(i);
		     } 
		});
	    
		ImageView iv1 = (ImageView) this.findViewById(R.id.btnSpyApps);
	    iv1.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Set before MyListActivity starts, so it holds the tapped category when that
				// screen opens.
				reqList = "spyApps";
				Intent i = new Intent(AntiSpyActivity.this, MyListActivity.class);
				startActivity(i);
			}
		});
	    ImageView iv2 = (ImageView) this.findViewById(R.id.btnWarnApps);
	    iv2.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				reqList = "warnApps";
				Intent i = new Intent(AntiSpyActivity.this, MyListActivity.class);
				startActivity(i);
			}
		});
	    ImageView iv3 = (ImageView) this.findViewById(R.id.btnAllApps);
	    iv3.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				reqList = "allApps";
				Intent i = new Intent(AntiSpyActivity.this, MyListActivity.class);
				startActivity(i);
			}
		});
	    
	    // set free adlayout and onclick listener
 		try {
              // The outer try keeps a missing ad layout from stopping onResume; the inner try
              // ignores a failed market launch, such as when no app handles market: URIs.
              RelativeLayout ad = (RelativeLayout) this.findViewById(R.id.adlayout);
              ad.setOnClickListener(new View.OnClickListener() { 
                  public void onClick(View v) {
                      try {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+ PAIDPACKAGE));
						startActivity(goToMarket); 
                      }  catch (Exception e) {}
                  }              	    
              });
		  } catch (Exception e) {}
	}

    private Dialog dbuilder; 
	
	@Override
	public void onBackPressed() {
	    // Back sends the user to the home screen instead of finishing, so this activity stays in
	    // its task.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}   
	
	/**
	 * Chooses one of three messages from the static result lists in ScannerService. Warnings are
	 * checked first, then spyware, and a later match overwrites the earlier one, so spyware wins.
	 * For example, with 3 warnings and 1 spy app the text reads 'There is 1 SpyWare app', reqList
	 * becomes 'spyApps' and the icon is red.
	 */
	public void showSummary() {

		String SummaryMsg = "";
		int icon = 0;
		
		// Let's evaluate the situation and show proper notification to the user
		if (ScannerService.warningApps.size() > 0) {
			SummaryMsg = "<font color='yellow'><b>Warnings Found!</b></font><br /><br />There are no SpyWare apps found on your device. However there " +
					(ScannerService.warningApps.size() > 1 ? "are " : "is ") + "<b>" + ScannerService.warningApps.size() + "</b>  that has suspicious permissions and can spy on your device." +
					" Please revise and uninstall those that are not familiar to you.<br />";
			reqList = "warnApps";
			icon = R.drawable.shield_orange;
		}
		
		if (ScannerService.spyApps.size() > 0) {
			SummaryMsg =  "<font color='red'><b>SpyWare Found!</b></font><br /><br />There " + (ScannerService.spyApps.size() > 1 ? "are " : "is ") +
					"<b>" + ScannerService.spyApps.size() + "</b> SpyWare app" + (ScannerService.spyApps.size() > 1 ? "s" : "") + " found on your device." + 
					" Please revise the list to see details and remove.<br />";
			reqList = "spyApps";
			icon = R.drawable.shield_red;
		}
		
		// An empty message means both lists were empty; autoScan defaults to true, so the extra
		// advice appears only when the user turned it off.
		if (SummaryMsg.equals("")) {
			// check whether auto-scan is enabled
			boolean autoScan = prefMenu.getBoolean("autoScan", true); 
			
			SummaryMsg = "<font color='#1CF374'><b>Your Device is Clean!</b></font><br /><br />There are no SpyWares or applications with suspicious permissions.<br />";
			if (!autoScan) {
				SummaryMsg += "To ensure further protection, please enable Auto-scan option in Settings Menu. Thus will help you keep your device clean from SpyWares.<br />";
			}
			
			reqList = "";
			icon = R.drawable.shield_green;
			
		}
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialogadapter, (ViewGroup) findViewById(R.id.layout_root));
		// Set dialog text
		TextView text = (TextView) layout.findViewById(R.id.dialogText);
		text.setText(Html.fromHtml(SummaryMsg));
		// Set dialog image
		ImageView image = (ImageView) layout.findViewById(R.id.dialogImage);
		image.setImageResource(icon);
		// Set dialog button
		Button ib = (Button) layout.findViewById(R.id.dialogButton);
		ib.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v) {
		    	// reqList is read at click time; empty means a clean result, so this activity is
		    	// relaunched instead of opening a list.
		    	if (reqList.length()>0){
					Intent i = new Intent(AntiSpyActivity.this, MyListActivity.class);
					startActivity(i);
    			}else{
    				Intent i = new Intent(AntiSpyActivity.this, AntiSpyActivity.class);
					startActivity(i);
    			}
		     } 
		});
		
		// Set dialog class
		dbuilder = new Dialog(this, R.style.ThemeDialogCustom);
		dbuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbuilder.setContentView(layout);
		// Not cancelable; it goes away when the button's new activity pauses this one and onPause
		// dismisses it.
		dbuilder.setCancelable(false);
		dbuilder.show();		
	
	}
	
	/* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.preferences: 
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);
            break;
        case R.id.ignoreList:
			Intent ib = new Intent(this, Banner.class);
			startActivity(ib);
            break;
        }
        return true;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        return true;
    }
	
	/**
	 * mBoundService is non-null only between the connect and disconnect callbacks.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((ScannerService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    void doBindService() {
        // mIsBound is set when the bind is requested, not when the connection arrives, so
        // doUnbindService unbinds even if onServiceConnected never ran.
        bindService(new Intent(this, ScannerService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped when doBindService was never called.
        doUnbindService();
    }
}
