/*
 * Application subclass that publishes itself as a static instance and starts the Mint session only
 * when not running as an instant app. It then logs the installed version name.
 */
package com.melnoren.rpg;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gms.instantapps.InstantApps;
import com.splunk.mint.Mint;

@SuppressWarnings("unused")
public class LastApp extends Application{
	
	 public static LastApp instance;
	 
	 	@Override
	    public void onCreate() {
	        instance = this;
	        super.onCreate();
	        // Instant apps skip the whole Mint setup, including the network-monitoring switch.
	        if(!InstantApps.getPackageManagerCompat(this).isInstantApp()){
	        	Mint.disableNetworkMonitoring();
	        	Mint.initAndStartSession(this, getString(R.string.smint_id));	
	        }
	        
	        PackageInfo pinfo = null;
			// Any lookup failure leaves pinfo null, which is logged as an unknown version instead
			// of being thrown.
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (Exception ex) {
			}
	        if (pinfo != null){
	        	String versionName = pinfo.versionName;
	        	Log.i("FeastOfWar", "Game version " + versionName);
	        } else {
	        	Log.i("FeastOfWar", "Game version is unknown");
	        }
	    }
	 
	  
}
