/*
 * Sets up the media-key screen. It reads a comma-joined history of keys from private preferences
 * and offers the split keys as dropdown suggestions in a comma-tokenised auto-complete field. It
 * then appends the SDK version to the title. The buttons and image view are looked up and stored
 * in fields.
 */
package com.igaworks.adpopcornexample;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;

public class AdPOPcornMediaSimulator extends Activity {
	
	EditText mediaText;
	
	ImageView popiconImageView;
	
	TextView titleTextView;
	MultiAutoCompleteTextView mediaKeyView;
	String[] MediaKey_History;
	
	Button offerwallButton;
	Button popiconButton;

	String mediaKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.androidsimulator);
		
		SharedPreferences sp = this.getSharedPreferences("media_simul", MODE_PRIVATE);
		sp.edit();
		
		MediaKey_History = new String[0];
		ArrayAdapter<String> adapter = null;
		String key_history = sp.getString("media_history", "");
		try{
			// A stored value of "k1,k2" yields two suggestions, "k1" and "k2". If splitting fails,
			// a toast is shown and the array created above is kept, so the adapter is never built
			// from null.
			MediaKey_History = key_history.split(",");
		}catch(Exception e){
			Toast.makeText(AdPOPcornMediaSimulator.this, "split exception", Toast.LENGTH_SHORT).show();
		}
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,MediaKey_History);
		
		
		titleTextView = (TextView) this.findViewById(R.id.simul_title);
		
		mediaKeyView = (MultiAutoCompleteTextView) this.findViewById(R.id.simul_mediakey);
		
		mediaKeyView.setAdapter(adapter);
		// The comma tokenizer lets several keys share the one field. Only the text after the last
		// comma is matched against the suggestions.
		mediaKeyView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		offerwallButton = (Button)this.findViewById(R.id.simul_offerwall);
		popiconButton = (Button)this.findViewById(R.id.simul_popicon);
		popiconImageView = (ImageView)this.findViewById(R.id.simul_popicon_imageview);
		
		// The title set in the layout is kept as a prefix, so the version is appended to it rather
		// than replacing it.
		String title = titleTextView.getText().toString();
		titleTextView.setText(title + " sdk version :" + APUpdateLog.SDK_VERSION);
		
	}

}
