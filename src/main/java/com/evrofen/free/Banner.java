/*
 * Static upgrade screen: sets the promo text and a feature list, then wires both the download
 * button and the ad area to the market details page of the paid package. Any exception from
 * starting that intent, such as no app handling market: links, is swallowed, so the tap simply
 * does nothing. Html.fromHtml turns each <br /> into a line break, while the bullets are literal
 * characters.
 */
package com.evrofen.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Banner extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.banner);

         // set ad text
        TextView myadTxt = (TextView) this.findViewById(R.id.myad);
        myadTxt.setText(Html.fromHtml("Get a Professional and Persistent Protection for your Mobile with Anti Spy Mobile Pro! <font color='#fefe00'>Download now!</font>"));
        
        // set features label
        TextView labelFeatures = (TextView) this.findViewById(R.id.labelFeatures);
        labelFeatures.setText(Html.fromHtml("● Automatic daily scan in background" + "<br />" +
        		"●  Statusbar notifications on detected problems" + "<br />" + 
        		" ● Persistent and permanent protection" + "<br />" + " ●  Updates with latest Mobile SpyWares" + "<br />"));
        
        // download pro button
        Button bi = (Button) this.findViewById(R.id.downButton);
        bi.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+AntiSpyActivity.PAIDPACKAGE));
					startActivity(goToMarket); 
                }  catch (Exception e) {}
            }              	    
        });
        
        // set free adlayout and onclick listener
        RelativeLayout ad = (RelativeLayout) this.findViewById(R.id.adlayout);
	    ad.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	            try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+AntiSpyActivity.PAIDPACKAGE));
					startActivity(goToMarket); 
	            }  catch (Exception e) {}
	        }              	    
	    });
        
    }
    
}
