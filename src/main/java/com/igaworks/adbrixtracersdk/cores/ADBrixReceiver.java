/*
 * Handles the Play Store install-referrer broadcast. It pulls the conversion key and session
 * number out of the referrer extra, passes them to the shared request parameters and notifies
 * ADBrixManager. It then relays the same intent to every receiver class named in this receiver's
 * own manifest meta-data. The relay runs after parsing even when the referrer is missing or
 * parsing fails.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class ADBrixReceiver extends BroadcastReceiver {
	private String TAG = "ADBrixReceiver";
	private final String REFERRER = "referrer";
	/**
	 * Both values stay empty when the referrer has no ck= or sn= entry, so setReferralInfo then
	 * receives empty strings.
	 */
	private String conversion_key = "";
	private String session_no = "";	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(this.TAG, "onReceive() >> action : " + action);
		// Any other action is ignored completely, including the relay step.
		if( action.equals("com.android.vending.INSTALL_REFERRER") )
		{
			ATRequestParameter params = ATRequestParameter.getATRequestParameter(context);
	    	
			Bundle parameter = intent.getExtras();
			if (( parameter != null ) && ( parameter.containsKey(this.REFERRER) ))
			{
	        	String referrer = parameter.getString(this.REFERRER);
	        	Log.d(this.TAG, "referrer : " + referrer);
	        	
	        	try {
		        	// A referrer may arrive encoded twice. The first decode plus these two
		        	// replacements turn, for example, ck%253D12%2526sn%253D7 into ck=12&sn=7.
		        	String decodedReferrer = URLDecoder.decode(referrer, "utf-8");
		        	decodedReferrer = decodedReferrer.replace("%3D", "=");
		        	decodedReferrer = decodedReferrer.replace("%26", "&");
			        
		        	Log.d(this.TAG, "decodedReferrer : " + decodedReferrer);

		        	String[] info_array = decodedReferrer.split("&");
		        
		        	// Pairs are matched by prefix, and a later duplicate overwrites an earlier
		        	// one. For example, ck=abc yields abc and sn=9 yields 9.
		        	for(int i = 0; i < info_array.length; i++){
		        		Log.d(this.TAG, "info : " + info_array[i]);
		        		if(info_array[i].startsWith("ck=")) {
		        			this.conversion_key = info_array[i].replace("ck=", "");
		        		} else if (info_array[i].startsWith("sn=")) {
		        			this.session_no = info_array[i].replace("sn=", "");
		        		}
		        	}
				
		        	params.setReferralInfo(this.conversion_key, this.session_no);
		        	ADBrixManager.onReceiveRefferel(context);
		        
		        } catch ( Exception e) {
		        	e.printStackTrace();
		        }
	        } else {
	        	Log.d(this.TAG, "referrer paramter is null");
	        }
			
			
			
			AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER start...", 2);
			try{
				// Meta-data is read from this receiver's own manifest entry. Each value must be
				// the fully qualified name of a BroadcastReceiver subclass with a public
				// no-argument constructor.
				ComponentName cn = new ComponentName(context, "com.igaworks.adbrixtracersdk.cores.ADBrixReceiver");
				ActivityInfo ai = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
				if(ai != null)
				{
					Bundle bundle = ai.metaData;
					if(bundle != null)
					{
						Set<String> keys = bundle.keySet();
						if(keys != null)
						{
							AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER count : " + keys.size(), 2);
			
							Iterator<String> iter = keys.iterator();
							if(iter != null)
							{
								String k, v;
								while(iter.hasNext())
								{
									k = iter.next();
									v = bundle.getString(k);
									// Each relayed receiver is a new instance called directly on
									// this thread with the original intent. The catches sit
									// outside the loop, so one failing class stops the remaining
									// relays.
									BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(v).newInstance();
									receiver.onReceive(context, intent);
									AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER to " + v, 2);
								}
							}
						}
					}
		
				}
			}catch(PackageManager.NameNotFoundException e)
			{
				AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER error : " + e.toString(), 0);
			}catch(InstantiationException e)
			{
				AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER error : " + e.toString(), 0);
			}catch(IllegalAccessException e)
			{
				AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER error : " + e.toString(), 0);
			}catch(ClassNotFoundException e)
			{
				AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER error : " + e.toString(), 0);
			}catch(Exception e)
			{
				AdbrixLogger.Logging(context, TAG, "Forward INSTALL_REFERRER error : " + e.toString(), 0);
			}
		}
	}

}
