/*
 * Sets a new password after two matching, non-empty entries. It writes the password in plain text
 * to the "password" preference and, encrypted with Locker's seed, to the file "ps" under the
 * external storage directory. On a mismatch both fields are cleared and an error toast is shown.
 * Cancel finishes with no changes.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * Changes the password. Two equal, non-empty entries are stored in the preferences and, encrypted,
 * in the password file, as Locker stores them.
 */
public class popup extends Activity {

	/**
	 * Appended to the external storage directory path, so the folder is on shared storage, not the
	 * app's private data directory.
	 */
	String regfilepath = "/data/com.zalritra.secretgallery/";
	String regfilename = "ps";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);

		final EditText setpasswordedit = findViewById(R.id.setpassword);
		final EditText confirmedit = findViewById(R.id.confirmpassword);
		Button confirmok = findViewById(R.id.confirmok);
		confirmok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = setpasswordedit.getText().toString();
				// An empty entry is rejected even when both fields match, so no blank password is
				// ever stored.
				if (password.length() != 0 && password.equals(confirmedit.getText().toString())) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					editor.putString("password", password);
					// commit() writes synchronously, so the preference is saved before the screen
					// finishes.
					editor.commit();
					try {
						// The file is written after the preference. If opening or writing fails,
						// the exception is only printed and the preference keeps the new password
						// anyway.
						FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + regfilepath + regfilename);
						// The stored bytes are SimpleCrypto's hex string, not raw cipher bytes.
						out.write(SimpleCrypto.encrypt(Locker.CRYPTO_SEED_PASSWORD, password).getBytes());
						out.close();
					}
					catch (Exception e) { e.printStackTrace(); }
					Toast.makeText(popup.this, getString(R.string.new_password), 10).show();
					finish();
				}
				else {
					Toast.makeText(popup.this, getString(R.string.error_confirm_password), 10).show();
					setpasswordedit.setText("");
					confirmedit.setText("");
				}
			}
		});
		Button confirmcancel = findViewById(R.id.confirmcancel);
		confirmcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
	}
}
