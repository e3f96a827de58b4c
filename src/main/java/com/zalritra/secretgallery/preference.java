/*
 * Builds the settings screen from the config XML, fills the sort list with four localized labels
 * mapped to the values "0" to "3", and attaches intents to the password, lite and pro store
 * entries. Which store intents are used depends on store.IS_TSTORE. The media scan entry starts
 * mediascan for a result, and any started activity returning result code 100 makes this screen
 * pass 100 to its own caller and close.
 */
package com.zalritra.secretgallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class preference extends PreferenceActivity {
    
	/**
	 * Result code 100 is set on this activity before finish so the caller receives it too; other
	 * codes leave the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// Used when media scan or another activity is started.
		
		if ( resultCode == 100){	
			setResult(100);
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
	
		    super.onCreate(savedInstanceState);
		    addPreferencesFromResource(R.xml.config);
		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// An unset key yields the empty default, which the chain below treats like any unknown
			// value.
			String sortmethod = prefs.getString("sortmethod","");
		
			ListPreference mSelect = (ListPreference) findPreference("sortmethod");
		
			String mEntries[] = new String[4];
			String mEntryValues[] = new String[4];
			
			mEntries[0] = getString(R.string.sort1);
			mEntryValues[0] = "0";
			mEntries[1] = getString(R.string.sort2);
			mEntryValues[1] = "1";
			mEntries[2] = getString(R.string.sort3);
			mEntryValues[2] = "2";			
			mEntries[3] = getString(R.string.sort4);
			mEntryValues[3] = "3";			

			mSelect.setEntries(mEntries);
			mSelect.setEntryValues(mEntryValues);
			// Only "0", "1" and "2" select their own entry; anything else, including the empty
			// default or "7", falls through to "3".
			if(sortmethod.equals("0"))
			mSelect.setValue(mEntryValues[0]);
			else if(sortmethod.equals("1"))
			mSelect.setValue(mEntryValues[1]);
			else if(sortmethod.equals("2"))
			mSelect.setValue(mEntryValues[2]);
			else
			mSelect.setValue(mEntryValues[3]);
			
			Intent changepassword = new Intent(this,popup.class);
			Preference changepasswordpref = findPreference("changepassword");
			changepasswordpref.setIntent(changepassword);
		
			// The flag picks between explicit component intents carrying byte extras and plain
			// market: view intents.
			if(store.IS_TSTORE)
			{
				Intent tmarket=new Intent();
				// The product path is passed as bytes from getBytes, which uses the platform
				// default charset.
				String param = "PRODUCT_VIEW/0000263322/0";
				tmarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmarket.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				tmarket.setAction("COLLAB_ACTION");
				tmarket.putExtra("com.skt.skaf.COL.URI",param.getBytes());
				tmarket.putExtra("com.skt.skaf.COL.REQUESTER","A000Z00040");
				Preference litemarket = findPreference("litemarket");
				litemarket.setIntent(tmarket);
				
				// Same setup as the lite entry above, differing only in the product path, for the
				// pro entry.
				tmarket=new Intent();
				param = "PRODUCT_VIEW/0000264470/0";
				tmarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmarket.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				tmarket.setAction("COLLAB_ACTION");
				tmarket.putExtra("com.skt.skaf.COL.URI",param.getBytes());
				tmarket.putExtra("com.skt.skaf.COL.REQUESTER","A000Z00040");
				Preference promarket = findPreference("promarket");
				promarket.setIntent(tmarket);
			}else
			{
			// ACTION_VIEW with a market: URI lets whichever installed app handles that scheme open
			// the details page.
			Uri uri = Uri.parse("market://details?id=com.zalritra.secretgallery");
			Intent market = new Intent(Intent.ACTION_VIEW, uri);
			Preference litemarket = findPreference("litemarket");
			litemarket.setIntent(market);
			
			uri = Uri.parse("market://details?id=com.zalritra.framemakerpro");
			Intent proMarket = new Intent(Intent.ACTION_VIEW, uri);
			Preference promarket = findPreference("promarket");
			promarket.setIntent(proMarket);
			}
			Preference mediascanpref = findPreference("mediascan");
			mediascanpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){  
			public boolean onPreferenceClick(Preference preference1) { 
									
					Intent mediascanIntent = new Intent(preference.this, mediascan.class);
					// Request code 0 is not checked; onActivityResult reacts only to result code
					// 100.
					startActivityForResult(mediascanIntent,0);
				      		 			     		
            // Returning true marks the click as handled.
            return true;            
	        } 
		});
		
		
	}
}
