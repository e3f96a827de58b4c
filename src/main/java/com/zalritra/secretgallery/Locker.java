/*
 * Guards the gallery behind a password kept in two places: the default SharedPreferences and,
 * encrypted with SimpleCrypto, a file under external storage. onCreate first fills in default
 * settings, then syncs the password. It imports the password from the file when only the file has
 * one, asks for a new one in a dialog when neither has one, and otherwise rewrites the file from
 * the stored preference. Input entered by button or keyboard is compared in checkPassword, and a
 * match opens ThumbnailsActivity; when that returns, this screen finishes. A forgotten-password
 * button composes a support email with version and device details.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Locker extends Activity implements TextView.OnEditorActionListener {
	
	/**
	 * Reassigned in several places, but always to the same default preferences of the application.
	 */
	SharedPreferences sharedPref;
	/**
	 * Expected password in plain form, set in onCreate or by the first-run dialog and compared
	 * against input in checkPassword.
	 */
	String password;
	EditText passwordedit;
	Button passok;
	Button forgotpassword;
	
	String regfilepath="/data/com.zalritra.secretgallery/";
	String externalregfilepath="/external_sd/data/com.zalritra.secretgallery/";
	/**
	 * Name of the password file, joined after regfilepath under the external storage directory.
	 */
	String regfilename="ps";
	public static final String SecretGalleryVersion=store.version;
	
	/**
	 * Seed passed to SimpleCrypto for both encrypt and decrypt, so the file contents only
	 * round-trip with the same value.
	 */
	static String CRYPTO_SEED_PASSWORD="YOUR_CRYPTO_SEED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locker);
		
		ImageView lockperson=findViewById(R.id.lockerimage);
		lockperson.setImageResource(R.drawable.lock_re);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		// Each default is written only when its key is absent, so settings the user changed
		// survive later launches.
		if(!sharedPref.contains("sortmethod")) {
			SharedPreferences.Editor editor=sharedPref.edit();
			editor.putString("sortmethod", "0");		
			editor.commit();
		}
		if(!sharedPref.contains("crossoverhide")) { 
			SharedPreferences.Editor editor=sharedPref.edit();
			editor.putBoolean("crossoverhide", false);		
			editor.commit();
		}
		if(!sharedPref.contains("safemediascan")) { 
			SharedPreferences.Editor editor=sharedPref.edit();
			editor.putBoolean("safemediascan", false);		
			editor.commit();
		}

		File dirs=new File(Environment.getExternalStorageDirectory(), regfilepath);
		// The directory must exist before the password file below it can be written.
		if (!dirs.exists()) dirs.mkdirs();
	
		File file = new File(Environment.getExternalStorageDirectory()+regfilepath+regfilename);
		// Import path: the file is used only when the preferences hold no password yet, for
		// example when the preferences were cleared but the file on external storage remained.
		if (file.exists() && !sharedPref.contains("password")) {
			// if no password is stored yet and the password file exists in /sdcard/data/com.zalritra.secretgallery/, then load text data 
			try
			{
				FileInputStream in= new FileInputStream(Environment.getExternalStorageDirectory()+regfilepath+regfilename);
				int length=in.available();
				byte[] b= new byte[length];
				in.read(b);
				password=new String(b);
				in.close();
			}
			catch(IOException e1) { 	
				toastMessage = getResources().getString(R.string.login_fail);
				Toast.makeText(Locker.this, toastMessage, 10).show();
			}
			try {
				// A file holding only an integer string is taken as the password unchanged;
				// anything else goes through decryption.
				if (!isParsableToInt(password)) {
					// 暗号化されてたので復号する
					password = SimpleCrypto.decrypt (CRYPTO_SEED_PASSWORD, password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// password value get from SD card then store it in settings
			sharedPref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
			SharedPreferences.Editor edit_password = sharedPref.edit();
			edit_password.putString("password", password);	
			edit_password.commit();
		}
		else {
			sharedPref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
			// No password in either place means first run, so a dialog sets one; cancelling the
			// dialog or pressing its cancel button closes the activity.
			if(!sharedPref.contains("password")) {
				
				Toast.makeText(Locker.this, getString(R.string.welcomemessage), 10).show();
				
	 		    final Dialog dialog=new Dialog(this);
	 		    dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialogInterface) { finish(); }
	 		    });
		 	    dialog.setContentView(R.layout.setpassword);
		 	    dialog.setTitle(getString(R.string.firstpassword));

		 	    final EditText setpasswordedit=dialog.findViewById(R.id.setpassword);
		 	    final EditText confirmedit=dialog.findViewById(R.id.confirmpassword);
		 	    Button confirmok=dialog.findViewById(R.id.confirmok);
		 	    confirmok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepts only a non-empty entry equal to its confirmation; a mismatch
						// clears both fields and keeps the dialog open.
						if((setpasswordedit.getText().toString().length()!=0)&&(setpasswordedit.getText().toString().equals(confirmedit.getText().toString()))) {
							// if both setpasswordedit and confirmedit's text are same then set preferences as new password
							sharedPref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
							SharedPreferences.Editor edit_new_password = sharedPref.edit();
							edit_new_password.putString("password", confirmedit.getText().toString());
							edit_new_password.commit();
							// Reads the value back from the preferences, so the field holds
							// exactly what was committed before it is encrypted into the file.
							password = sharedPref.getString("password","");
							
							Toast.makeText(Locker.this,getString(R.string.new_password), 10).show(); 	
							dialog.dismiss();
							
							try {  
								FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()+regfilepath+regfilename);
								// Uses the same encrypted format the import path decrypts, so the
								// file can later restore the password into the preferences.
								byte[] b = SimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, password).getBytes();
								out.write(b);
								out.close();
							}
							catch (IOException e) { e.printStackTrace(); }
							catch (Exception e) { e.printStackTrace(); }
						}
						else {
							// if both setpasswordedit and confirmedit's text are not same then don't finish
							Toast.makeText(Locker.this, getString(R.string.error_confirm_password), 10).show();
							setpasswordedit.setText("");
							confirmedit.setText("");
						}
					}
		 	    	
		 	    });
		 	    Button confirmcancel=dialog.findViewById(R.id.confirmcancel);
		 	    confirmcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
	 		    });
				dialog.show();
			}
			else {
				
		        // Here the preferences are the source, and the file is rewritten from them on
		        // every launch, keeping both copies in step.
		        password = sharedPref.getString("password", ""); 		        
				try {  
					FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()+regfilepath+regfilename);
					byte[] b = SimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, password).getBytes();
					out.write(b);
					out.close();
				}
				catch (IOException e) { e.printStackTrace(); }
				catch (Exception e) { e.printStackTrace(); }
			}
		}
		         
        passwordedit = findViewById(R.id.lockedit);
        passwordedit.setOnEditorActionListener(this);

        passok = findViewById(R.id.lockokbutton);
        passok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { checkPassword(); }
        });
		forgotpassword = findViewById(R.id.forgotbutton);
		forgotpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks for confirmation, then opens an email chooser with a fixed recipient and
				// subject and a body listing the app version and Build fields.
				new AlertDialog.Builder(Locker.this)
					.setTitle(R.string.confirm_forgot).setMessage(R.string.con_forgot_password)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent it = new Intent(Intent.ACTION_SEND);
							String[] tos = { "support@mail.example" };
							it.putExtra(Intent.EXTRA_EMAIL, tos);
							it.putExtra(Intent.EXTRA_SUBJECT, "Secret Gallery Password Request");
							String str="Message : \n\n";
					        str+="VERSION : "+SecretGalleryVersion+"\n";
					        str+="MANUFACTURER : "+ Build.MANUFACTURER +"\n";
							str+="MODEL : "+ Build.MODEL +"\n";
							str+="PRODUCT : "+ Build.PRODUCT +"\n";
							str+="ID : "+Build.ID+"\n";
							it.putExtra(Intent.EXTRA_TEXT, str);
							it.setType("message/rfc822");
					        startActivity(Intent.createChooser(it, "Choose Email Client"));
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
					})
					.show();
			}
		});
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from ThumbnailsActivity closes the lock screen too, whatever the result code.
		finish();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Handles both the keyboard Done action and a hardware Enter key; returning false leaves
		// the editor's default handling in place.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { checkPassword(); }
		return false;
	}

	String toastMessage="";
	private void checkPassword() {
		
		// On a match the gallery opens with request code 1; on a mismatch the field is cleared and
		// a toast is shown.
		if(passwordedit.getText().toString().equals(password)) {
        	Intent intent = new Intent(Locker.this, ThumbnailsActivity.class);
 		    startActivityForResult(intent, 1);
		}
		else {
			passwordedit.setText("");
			toastMessage=getResources().getString(R.string.wrong_password);
			Toast.makeText(Locker.this, toastMessage, 10).show();
		}
	}
	
	/**
	 * True only when Integer.parseInt succeeds; a null input also throws NumberFormatException and
	 * so gives false.
	 */
	public boolean isParsableToInt(String i) {
		boolean parsable = false;
	    try {
	    	Integer.parseInt(i);
	        parsable = true;
	    } catch(NumberFormatException nfe) { parsable = false; }
	    
	    return parsable;
	}
}
