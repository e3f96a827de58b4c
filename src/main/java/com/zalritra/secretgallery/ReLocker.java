/*
 * Reuses the locker layout with a different picture and no forgot-password button. The entry is
 * compared with the "password" preference by plain string equality. A match finishes with no
 * result set. A mismatch clears the field and shows a wrong-password toast.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Asks for the password again when the user comes back to a screen behind the lock. The stored
 * password returns to that screen; Back finishes with result 100, which closes every screen below.
 */
public class ReLocker extends Activity {

	EditText passwordedit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locker);

		ImageView lockperson = findViewById(R.id.lockerimage);
		lockperson.setImageResource(R.drawable.lock_re);
		findViewById(R.id.forgotbutton).setVisibility(View.GONE);

		passwordedit = findViewById(R.id.lockedit);
		Button passok = findViewById(R.id.lockokbutton);
		passok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is read on every click, so a password changed while this screen
				// is open is the one checked.
				String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
				if (passwordedit.getText().toString().equals(password)) {
					finish();
				}
				else {
					passwordedit.setText("");
					Toast.makeText(ReLocker.this, getString(R.string.wrong_password), 10).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// setResult must come before finish() for the caller to receive 100. Pressing OK never
		// sets this code, so only Back closes the screens below.
		setResult(100);
		finish();
	}
}
