/*
 * Shows one of the app's package lists (spyware, suspicious, marked safe, or all others) as a
 * clickable list, choosing which by reading AntiSpyActivity.reqList when the screen is created.
 * The chosen map is stored in the static reqApps, and MySimpleArrayAdapter reads it to fill each
 * row's label and icon. Tapping a row stores its package name in appDetailsShow and opens
 * AppDetails. An empty list shows a blocking dialog, and the Scanner screen is started first if no
 * scan results exist at all.
 */
package com.evrofen.free;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

public class MyListActivity extends ListActivity  {
	/**
	 * Maps package name to display label. It is shared with MySimpleArrayAdapter, which looks up
	 * each row's label here, and each onCreate replaces it rather than merging into it.
	 */
	static HashMap<String,String> reqApps = new HashMap<String,String>();
	/**
	 * Package name of the last tapped row, left here for AppDetails to read after it starts.
	 */
	static String appDetailsShow;
	private Dialog dbuilder;

	ScannerService scanner;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.listview);

	    TextView tvLabel = (TextView) findViewById(R.id.listLabel);
	    
		int icon;
		// Used only to tell "this list is empty" apart from "no scan has run yet".
		int allAppsCount = ScannerService.allApps.keySet().toArray().length;

		// Calling equals on the literal means a null reqList goes to the final branch instead of
		// throwing; any unmatched value shows all apps.
		if ("spyApps".equals(AntiSpyActivity.reqList)) {
	    	reqApps = ScannerService.spyApps;
	    	tvLabel.setText("List of SpyWare Applications");
	    	icon = R.drawable.shield_red;
	    } else if ("warnApps".equals(AntiSpyActivity.reqList)) {
	    	reqApps = ScannerService.warningApps;
	    	tvLabel.setText("Suspicious Applications");
	    	icon = R.drawable.shield_orange;
	    } else if ("ignoreApps".equals(AntiSpyActivity.reqList)) {
	    	SharedPreferences preferences = getSharedPreferences("PROGFREE", Context.MODE_PRIVATE);
			String ignoreList = preferences.getString("ignoreList", "");
			
			// The marked-safe list is stored as comma-separated package names, so labels are
			// looked up again here rather than taken from a scan map.
			reqApps = fillReqApps(ignoreList);
	    	tvLabel.setText("Applications Marked as Safe");
	    	icon = R.drawable.shield_orange;
	    } else {
	    	reqApps = ScannerService.allApps;
	    	tvLabel.setText("Other Applications");
	    	icon = R.drawable.shield_green;
	    }

		ImageView image = (ImageView) findViewById(R.id.listIcon);
		image.setImageResource(icon);
		
	    // Row order follows the HashMap key set, so it is not sorted.
	    String[] strValues = reqApps.keySet().toArray(new String[reqApps.size()]);

	    // Nothing scanned yet: run the scanner first
	    if ((strValues.length == 0) && (allAppsCount == 0)) {
			Intent i = new Intent(this, Scanner.class);
			startActivity (i);
        }   
	    
        // The dialog cannot be cancelled, so its button back to AntiSpyActivity is the only way
        // out.
        if (strValues.length == 0) {
        	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.dialogadapter, (ViewGroup)findViewById(R.id.layout_root));
	 
	        TextView text = (TextView) layout.findViewById(R.id.dialogText);
	        text.setText(Html.fromHtml("<b>There are no apps in this list</b>.<br />"));
	 
	        Button ib = (Button) layout.findViewById(R.id.dialogButton);
	        ib.setOnClickListener(new View.OnClickListener() {           
	            @Override
	            public void onClick(View v) {
	    			Intent i = new Intent(MyListActivity.this, AntiSpyActivity.class);
	    			startActivity (i);
	            }
	        });       
	         
	        dbuilder = new Dialog(this, R.style.ThemeDialogCustom);
	        dbuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dbuilder.setContentView(layout);
	        dbuilder.setCancelable(false);
	        dbuilder.show();
        }
	    
        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, strValues);
	    setListAdapter(adapter);
	}

	/**
	 * Dismisses a still-open dialog so its window is not left attached to a paused activity.
	 */
	public void onPause() {
		super.onPause();
		if (dbuilder != null) {
			if(dbuilder.isShowing()) {
				dbuilder.dismiss();	
			}
		}
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String item = (String) getListAdapter().getItem(position);
		appDetailsShow = item;
		Intent i = new Intent(this, AppDetails.class);
		startActivity (i);
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, AntiSpyActivity.class);
		startActivity(i);
	}
	
	/**
	 * Splits the stored list on commas and maps each name to its label, or "(unknown)" if not
	 * installed. A repeated name keeps one entry, and the length check keeps an empty stored list
	 * from producing an entry with an empty key.
	 */
	private HashMap<String,String> fillReqApps(String apps) {
		HashMap<String,String> reqApps = new HashMap<String,String>();
		PackageManager pm = getPackageManager();
		
		if (apps.length() != 0) {
			String[] appStr = apps.split(",");
			
			for (String app : appStr) {
				String appName = Scanner.getAppRealName(app, pm);
				reqApps.put(app, appName);
			}			
		}
		
		return reqApps;
	}
	

}
