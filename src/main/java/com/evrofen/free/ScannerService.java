package com.evrofen.free;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScannerService extends Service {
	PackageManager pm;
	static boolean hiddenScan = true;
	static boolean fromService = true;
	static boolean fromInterface = false;
	SharedPreferences preferences;
	
	String ignoreList = null;
	List<ApplicationInfo> packages;
	
	static HashMap<String, String> warningApps = new HashMap<String, String>();
	static HashMap<String, String> spyApps = new HashMap<String, String>();
	static HashMap<String, String> allApps = new HashMap<String, String>();
	static HashMap<String, ArrayList<String>> appPermissions = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Evaluated once at class load while the maps are empty, so each starts at 0; resTotal is
	 * refreshed at the end of each scan.
	 */
	static int resTotal  = allApps.size();
	static int resSpyWare = spyApps.size();
	static int resWarnings = warningApps.size();
	
	// This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	ScannerService getService() {
            return ScannerService.this;
        }
    }
	
    ////////////////////////////////////////////////////////////////////////////

	public void scanPackages() {
		// New map instances rather than clear(), so any caller still holding the previous maps
		// keeps the last scan's results.
		warningApps = new HashMap<String, String>();
		spyApps = new HashMap<String, String>();
	    allApps = new HashMap<String, String>();
	    appPermissions = new HashMap<String, ArrayList<String>>();
	    // Create a large black list of all known spy apps (their packages)
		String[] blackListPackages = {"com.emx.call","com.emx.picvid", "com.emx.sms", "com.android.AutocallHandel", "com.spybubble", "security.Phone", "com.dlp.SMSReplicator", "com.radio", "com.smartphone", "com.securephone", "com.sbradio", "com.retina22.ms6", "com.rxs21a.android"};
		
		// White list of commonly used apps
		String[] whiteListPackages = {
			// ALL OS ANDROID
			"com.android.mms",
			"com.skype.raider",
			"com.viber.voip",
			"com.google.android.talk",
			"com.miui",
			"com.android.vending",
			"com.android.phone",
			"com.android.contacts",
			"com.android.voicedialer",
			"com.google.android.apps.maps",
			"com.android.settings.mt",
			"com.sec.android.app.popupuireceiver",
			"com.sec.android.app.clockpackage",
			"com.samsung.sec.android.application.csc",
			"com.android.email",
			"com.broadcom.bt.app.system", // Broadcom bluetooth
			"com.wsomacp",
			"com.wssnps",
			// HTC
			"com.htc.fm", // HTC FM application
			"com.htc.htcmsgwidgets3d", // HTC Widgets 3D
			"com.htc.android.mail", // HTC Mail
			"com.htc.htctwitter", // HTC Twitter
			"com.android.htccontacts", // HTC Contacts
			"com.android.CSDFunctionG",
			"com.htc.music", // HTC Music
			"com.htc.laputa",
			"com.tccm.autostart",
			"com.htc.streamplayer",
		};
		
		// prefMenu must already be assigned, which onStartCommand does before calling this method.
		Boolean ignoreSystemApps = AntiSpyActivity.prefMenu.getBoolean("ignoreSystemApps", true);
		
		// SUSPICIOUS PERMISSIONS
		String[] SuspiciousPermissions = {
			"android.permission.RECEIVE_BOOT_COMPLETED",
			"android.permission.READ_SMS",
			"android.permission.RECEIVE_SMS",
			"android.permission.RECORD_AUDIO",
			"android.permission.PROCESS_OUTGOING_CALLS",
			"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
		};
		String[] SuspiciousDescriptions = {
			"Runs on device startup.",
			"Reads all SMS messages.",
			"Receives all SMS messages.",
			"Records Audio on Voice Calls.",
			"Handles Outgoing Calls.",
			"Reads Browser Bookmarks."
		};
		
		int[] SuspiciousScore = {
			5,
			2,
			2,
			2,
			2,
			2,
		};	
		// Runs after the maps are reset and before the package loop, so its spy entries stay
		// unless a blacklist match for the same package overwrites the name.
		getDroidDreamInfectedApks();
		
	    // Check all packages installed on the device
		for(ApplicationInfo applicationInfo : packages) {
			// Already flagged by its signing certificate, so it is listed as a spy app alone.
			boolean spyable = spyApps.containsKey(applicationInfo.packageName);
		    boolean warnable = false;
			
			try {
				// PACKAGE INFORMATION
				PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
				
				// GET APP REAL NAME (OR PACKAGE NAME IF NO FOUND)
				String appName = getAppRealName(applicationInfo.packageName);
				
				// APPLICATION PERMISSIONS
				String[] requestedPermissions = packageInfo.requestedPermissions;
				if(appName == null) appName = applicationInfo.packageName;
				
				// If ignore system apps and this is a system apps (SKIP)
				if(ignoreSystemApps && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					allApps.put(applicationInfo.packageName, appName);
				}
				// If user chooses to ignore this app, ignore based on package name
				else if(isIgnored(ignoreList, applicationInfo.packageName)) {
					allApps.put(applicationInfo.packageName, appName);
				}
				// Cycle through black and white list
				else {
					// Check white list first
					boolean whiteListed = false;
					for(String wlPack : whiteListPackages) {
						// Prefix match: "com.htc.fm" also whitelists any package whose name begins
						// with that text.
						if(applicationInfo.packageName.startsWith(wlPack)) {
					    	allApps.put(applicationInfo.packageName, appName);
					    	whiteListed = true;
					        break;
					    }	
					}
					if(!whiteListed) {
						// SPY APPS
						// Check all known spy packages
						for(String blPack : blackListPackages) {
							// No break, so every matching prefix is checked; repeated puts use the
							// same key and keep one entry.
							if(applicationInfo.packageName.startsWith(blPack)) {
								spyApps.put(applicationInfo.packageName, appName);
								spyable = true;
							}
						}
						// WARNING APPS
						// Check all known dangerous permissions
						if(requestedPermissions != null) {
							ArrayList<String> ReqPerm = new ArrayList<String>();
							for(int x=0; x<requestedPermissions.length; x++) {
								if(Arrays.asList(SuspiciousPermissions).contains(requestedPermissions[x]))
									ReqPerm.add(requestedPermissions[x]);
							}
							if(ReqPerm.size()>0) {
								// Remember the suspicious permissions requested by this app
								appPermissions.put(applicationInfo.packageName, ReqPerm);
								// Spy apps keep their permissions in appPermissions but are never
								// listed as warnings too.
								if(!spyable) {
									warningApps.put(applicationInfo.packageName, appName);
									warnable = true;
								}
							}
						}							
						// If not spy app and all ok
						if(!spyable && !warnable) allApps.put(applicationInfo.packageName, appName);
					}
				}	
			} catch (PackageManager.NameNotFoundException e) {
				// A package uninstalled since the list was loaded is skipped and appears in no
				// map.
				e.printStackTrace();
			}
		}
		  
		// Check for apps listening on boot startup events (sometimes a ghost permission returned)
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(intent, 0);
		for (ResolveInfo ri:broadcastReceivers) {
			// If this currently is in the list of packages with detected permissions
			// and we don't have an ignore list or if we have one, we check the current
			// package is not in the ignore list
			if(appPermissions.get(ri.activityInfo.packageName) != null &&
					!isIgnored(ignoreList, ri.activityInfo.packageName)) {
				ArrayList<String> currPerm = appPermissions.get(ri.activityInfo.packageName);
				// This can add 5 points to an app's later score, enough to push two permissions to
				// the warning threshold.
				if(!currPerm.contains("android.permission.RECEIVE_BOOT_COMPLETED")) currPerm.add("android.permission.RECEIVE_BOOT_COMPLETED");
			}
		}
		
		// START WORKING ON THE RESULT LIST (TURN THE PERMISSIONS STRING LIST FOR APPS TO A LIST OF CATEGORIES
		// FIRST FILTER THE ONES THAT ARE REALLY WARNING BASED ON THEIR GIVEN PERMISSIONS
		// Copying the keys to an array first lets the loop remove entries from warningApps;
		// removing while iterating keySet() directly would throw ConcurrentModificationException.
		String[] strWarnValues = warningApps.keySet().toArray(new String[warningApps.size()]);
		// If warnings >0, sum up the permission scores of each warning app
		if(strWarnValues.length>0) {
			for(String bapp : strWarnValues) {
				int localScore = 0;
				if(!isIgnored(ignoreList, bapp)) {
					// Every key in warningApps was also put into appPermissions during the package
					// loop, so this get is not null.
					for(String aPerm : appPermissions.get(bapp)) {
						if(SuspiciousPermissions.length>0) {
							// A permission not in SuspiciousPermissions gets index 0, so it scores
							// and reads as the boot-startup entry.
							int index = getListIndex(SuspiciousPermissions, aPerm);
							localScore+=SuspiciousScore[index];
						}
					}
					
					// If score is below limit, remove from warning , add to all apps
					if(localScore<7) {
						warningApps.remove(bapp);
						allApps.put(bapp, getAppRealName(bapp));
					}
				}
			}
		}
		// PERMISSIONS STRING TO CATEGORIES
		// TURN THE PERMISSION SHORT NAMES INTO DESCRIPTIVE WORDS INSTEAD OF THE SHORT NAMES
		// 1. RUN AFTER EACH SUSPICIOUS APP, 2. SEARCH THROUGH ALL PERMISSIONS
		for(String pApp : appPermissions.keySet()) {
			// If not in ignore list (ignore list only used for apps that need to be ignored)
			if(!isIgnored(ignoreList, pApp)) {				
				// Replace permission strings with their descriptive names
				ArrayList<String> newPerms = new ArrayList<String>();
				for(String pPerm : appPermissions.get(pApp)) {
					int index = getListIndex(SuspiciousPermissions, pPerm);
					newPerms.add(SuspiciousDescriptions[index]);
				}
				// Replacing the value of an existing key is not a structural change, so the keySet
				// iteration continues; afterwards values hold descriptions, while ignored apps
				// keep raw permission strings.
				appPermissions.put(pApp, newPerms);
			}
		}
		
		// SET LATEST SCAN DATE
		Date lastScan = new Date();
		// USER DATE FORMAT
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		
		resTotal  = allApps.size();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("allApps", allApps.size());
		editor.putInt("warnApps", warningApps.size());
		editor.putInt("spyApps", spyApps.size());
		editor.putString("lastScan", df.format(lastScan)+" "+tf.format(lastScan));
		editor.commit();
	}
	
	//Lookup the real app name. If it is not a real app (such as the web browser bookmarks code)
	// Return "(unknown)"
	public String getAppRealName(String PackageName)
	{
	    PackageManager pm = getPackageManager();
	    
	    ApplicationInfo ai = null;
	    try {
	        ai = pm.getApplicationInfo(PackageName, 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        ai = null;
	    }
	    // The label is a CharSequence; "(unknown)" is returned when the package is not installed.
	    final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	    return applicationName;
	}
	
	// Matches the code to a corresponding string
	public String getImportanceInfo(Integer Code) {
		String Status;
		// A null Code throws NullPointerException when unboxed; any code not listed yields
		// "Unknown".
		switch(Code) {
			case 100:
				Status = "Foreground";
				break;
			case 130:
				Status = "Service";
				break;
			case 200:
				Status = "In Use";
				break;
			case 300:
				Status = "Visible";
				break;
			case 400:
				Status = "Background";
				break;
			default:
				Status = "Unknown";
		}
		return Status;
	}
	
	// True when the package is a whole entry of the comma-separated ignore list, so "com.a" is not
	// matched by "xcom.a,". A null list ignores nothing.
	static boolean isIgnored(String ignoreList, String packageName) {
		return ignoreList != null && (","+ignoreList).contains(","+packageName+",");
	}

	// Returns the index of a String 'inString' in a string array
	// return 0 by default
	public int getListIndex(String[] inString, String value) {
		for(int i=0; i<inString.length; i++) {
			if(inString[i].equals(value)) return i;
		}
		// Also returned for a missing value, so callers cannot tell no match from a match at index
		// 0.
		return 0;
	}
		
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("SERVICE", "Service ON CREATE");
		pm = getPackageManager();
		// The package list is read once per start command; scanPackages iterates it, so it
		// must be loaded first.
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
		// Load preferences
		preferences = getSharedPreferences("PROGFREE", MODE_PRIVATE);
		// Menu preferences shared with the activity
		AntiSpyActivity.prefMenu = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);

		// Load helping lists
		ignoreList = preferences.getString("ignoreList", null);

		scanPackages();
		
		// The system recreates the service after killing it, and every start command repeats the
		// full scan.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Toast.makeText(this, getString(R.string.app_name)+" has been stopped.", Toast.LENGTH_SHORT).show();		
	}	

	@Override
	public IBinder onBind(Intent intent) {
	    return mBinder;
	}
	
	// Flags apps signed with a known DroidDream certificate as spy apps
	void getDroidDreamInfectedApks(){
		  PackageManager pm = getPackageManager();
		  List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		  for (PackageInfo packageInfo : packages) {
		        Signature[] signatures = packageInfo.signatures;
		        for (Signature sign : signatures){
		        	String sig = sign.toCharsString();
		        	// Each signature is compared as the full hex string of the signing
		        	// certificate; any other certificate is not flagged.
		        	if(sig.equals("30820255308201bea00302010202044cde5fb8300d06092a864886f70d0101050500306f310c300a06035504061303303031310b3009060355040813025553310c300a060355040713034c534131183016060355040a130f7777772e616e64726f69642e636f6d31183016060355040b130f7777772e616e64726f69642e636f6d3110300e06035504031307416e64726f6964301e170d3130313131333039353135325a170d3335313130373039353135325a306f310c300a06035504061303303031310b3009060355040813025553310c300a060355040713034c534131183016060355040a130f7777772e616e64726f69642e636f6d31183016060355040b130f7777772e616e64726f69642e636f6d3110300e06035504031307416e64726f696430819f300d06092a864886f70d010101050003818d00308189028181009d6714104c1f51d5c1b014a9adc7614084dcf66035b011be6c4e19aad89757a8714dfe9899e9e896e02fd4c51e08a21291c61bc6c278f36f9108425f96009ac34aa08dfb893110258a3babb78c2915df3c0035693e1de198d552358f66162b7b020f167980baf725eee060121f3fb4a6b719b48de26370606feb3d466fd13e8d0203010001300d06092a864886f70d01010505000381810088bc3d6124ce9e9137ef5fcdb378d8d9ad097d3c2bbc578a7ea0274d3b04cb9eb4ded629423427d0ea7e2e8c1c3b6695bc7a7171176c5e6beb7d23cae2794ba07aa510c136a83887aee6df9c6c531bd8bb4b22be4059284abf011344ea5a87111363f61bfb70c0f6fd7f2e6dfe37487232f69c3716467ac8361eaecad0982024") ||
		        	sig.equals("308201d730820140a00302010202044d3258d5300d06092a864886f70d0101050500302f312d302b060355040a0c24e58c97e4baace5a4a9e99b8de699afe5a4a9e7a791e68a80e69c89e99990e585ace58fb83020170d3131303131363032333235335a180f32313130313232333032333235335a302f312d302b060355040a0c24e58c97e4baace5a4a9e99b8de699afe5a4a9e7a791e68a80e69c89e99990e585ace58fb830819f300d06092a864886f70d010101050003818d00308189028181008d9455c0f3acd38e890bc0b0900d4a682bfb92e0a2b167c9a7b709a23585005489631b9adb8248cc4a2638ed72ece73bfc700490cabef9d24913aafafc8da2e903562773a375589a2ce7a3f7385e36bd1eb841e15e4fb6fc8f5b718d9307ba6428869e19d602bf0b764cb72428a1218c2d805111ed27389abc753e7b52ca8ed30203010001300d06092a864886f70d0101050500038181006e00922e81dfb6d1584a7d7da2b66982925498e1e400e81db3d88c8236010b2c79a584480af4de9d7c98d140c97deeb23d8f7b86d8e914e735bff16cba7fbe7ebf22598fca60cf48a036404b191a8a6123cf66c0f6ceff093ccd7d5de24b97e004c977b8dd14bec8442736b8d64a7b8cf1a154bf1717810d4900482bb1560d4f")){
		        		String appNameD = getAppRealName(packageInfo.packageName);
		        		spyApps.put(packageInfo.packageName, appNameD+" (DroidDream Virus)");
		        	}
		       }
		    }
			  
	}
	
	// This method is for use in another activity:
	  static HashMap<String, Drawable> getAppIcons(HashMap<String, String> appList, PackageManager pm)
	  {
		HashMap<String, Drawable> applicationIcons = new HashMap<String, Drawable>(); 
		
		// Get AppIcons
		for(String app : appList.keySet()) {
			Drawable drIcon = null;
	        try {
				drIcon = pm.getApplicationIcon(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	        // Packages whose icon cannot be found still get a key, mapped to null.
	        applicationIcons.put(app, drIcon);
		}
		
	    return applicationIcons;
	  }
	  
}
