/*
 * Builds one list row per package name: the label comes from MyListActivity.reqApps, the package
 * name is shown beneath it, and the icon comes from ScannerService. Values must be keys of that
 * shared map for labels to appear.
 */
package com.evrofen.free;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {

	static Scanner scanner;
	private final Context context;
	private final String[] values;
		
	public MySimpleArrayAdapter(Context context, String[] values ) {		
		super(context, R.layout.rowlayout, values);
	    this.context = context;
	    this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call, and convertView is not reused.
	    View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
	    TextView tvLabel = (TextView) rowView.findViewById(R.id.label);
	    TextView tvPackageName = (TextView) rowView.findViewById(R.id.packageName);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

	    HashMap<String,String> reqApps = MyListActivity.reqApps;
	    tvLabel.setText(reqApps.get(values[position]));
	    tvPackageName.setText(values[position]);
	    
	    PackageManager pm = getContext().getPackageManager();

	    // Icons are requested for the whole shared map on each row, and then only this row's entry
	    // is used. If none is found, the layout's default image stays.
	    HashMap<String, Drawable> applicationIcons = ScannerService.getAppIcons(reqApps, pm);
	    Drawable drIcon = applicationIcons.get(values[position]);

	    if (imageView != null && drIcon != null) {
	    	imageView.setImageDrawable(drIcon);
	    } 

	    return rowView;
	}	
}
