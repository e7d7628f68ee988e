/*
 * Shows minimal SDK setup. onCreate builds a parameter object with setMc and setUsn and gets the
 * SDK instance from the factory. It then enables the notification message, sets the popicon
 * position, turns logging on, and calls beginAdpopcorn last.
 */
package com.igaworks.adpopcornexample;

import android.app.Activity;
import android.os.Bundle;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.AdPOPcornFactory;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;

public class Tutorial_Fundamentals extends Activity {

	IAdPOPcornSDK adPOPcornSDK;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdPOPcornParameter adPOPcornParameter = new AdPOPcornParameter();
		adPOPcornParameter.setMc("YOUR_MEDIA_KEY");
		adPOPcornParameter.setUsn("usn12301");
		adPOPcornSDK = AdPOPcornFactory.GetAdPOPcornSDK(Tutorial_Fundamentals.this, adPOPcornParameter);
	
		adPOPcornSDK.showNotificationMessage();
		// The position takes two floats and a flag. Here they are 0 and 60 with the flag true.
		adPOPcornSDK.setPopiconPosition(0.0f, 60.0f, true);
		adPOPcornSDK.setLog(true);
		// Comes after every setter, so all the settings above are applied before it runs.
		adPOPcornSDK.beginAdpopcorn();
	}
	
	protected void onResume() {
		super.onResume();
		
	}

}
