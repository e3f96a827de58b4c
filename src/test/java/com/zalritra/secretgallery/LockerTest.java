/*
 * Drives the Locker lock screen under Robolectric the way a user would: it types into fields,
 * presses buttons, and reads back toasts, dialogs and the next started activity. The helpers
 * unlock and opensFolderList are shared with other tests. unlock returns the same Locker, so it
 * chains straight into opensFolderList. Storage files and preferences are seeded through Screens
 * before the activity is built, because Locker reads them during setup.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {

	/**
	 * Resolves a string resource against the Robolectric application, so assertions compare
	 * against the same text the activity shows.
	 */
	static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Sets the password field, then submits it either through the keyboard's done action or by
	 * clicking the OK button, so both submit paths can be tested.
	 */
	static Locker unlock(Locker locker, String password, boolean byKeyboard) {
		EditText edit = locker.findViewById(R.id.lockedit);
		edit.setText(password);
		if (byKeyboard) edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		else locker.findViewById(R.id.lockokbutton).performClick();
		return locker;
	}

	static boolean opensFolderList(Locker locker) {
		// getNextStartedActivity removes the intent from the shadow queue, so each call sees only
		// what was started since the previous call; the result is true only when that intent
		// targets ThumbnailsActivity.
		Intent next = shadowOf(locker).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(ThumbnailsActivity.class.getName());
	}

	@Test
	public void firstStartSetsPasswordAfterMatchingEntries() throws Exception {
		// With no stored password, setup shows the set-password dialog first.
		Robolectric.buildActivity(Locker.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText set = dialog.findViewById(R.id.setpassword);
		EditText confirm = dialog.findViewById(R.id.confirmpassword);
		// An empty submission counts as a mismatch and shows the same error toast.
		dialog.findViewById(R.id.confirmok).performClick();
		assertEquals(string(R.string.error_confirm_password), ShadowToast.getTextOfLatestToast());
		set.setText("1234");
		confirm.setText("1235");
		dialog.findViewById(R.id.confirmok).performClick();
		assertEquals(string(R.string.error_confirm_password), ShadowToast.getTextOfLatestToast());
		// After a mismatch both fields are cleared and the dialog stays open, so the user starts
		// over.
		assertEquals("", set.getText().toString());
		assertEquals("", confirm.getText().toString());
		assertTrue(dialog.isShowing());

		set.setText("1234");
		confirm.setText("1234");
		dialog.findViewById(R.id.confirmok).performClick();
		assertEquals(string(R.string.new_password), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// A matching pair is kept twice: as plain text in the default shared preferences, and in
		// the ps file, which is read back through SimpleCrypto with Locker's seed.
		assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getString("password", ""));
		assertEquals("1234", SimpleCrypto.decrypt(Locker.CRYPTO_SEED_PASSWORD, read(file(STORE + "ps"))));
	}

	@Test
	public void cancellingTheFirstPasswordClosesTheApp() {
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmcancel).performClick();
		assertTrue(locker.isFinishing());
	}

	@Test
	public void rightPasswordOpensFolderListAndWrongOneIsRefused() throws Exception {
		// The file holds plain "1234", not ciphertext; the successful unlock further down shows
		// Locker accepts that content as it stands.
		write(STORE + "ps", "1234");
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		unlock(locker, "4321", false);
		assertEquals(string(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) locker.findViewById(R.id.lockedit)).getText().toString());
		assertFalse(opensFolderList(locker));
		// Neither this literal nor the number derived from the Build fields below opens the folder
		// list.
		assertFalse(opensFolderList(unlock(locker, "YOUR_MASTER_PASSWORD", false)));
		String device = Integer.toString(Build.MANUFACTURER.length() * 800 + Build.PRODUCT.length() * 10 + Build.ID.length() * 3 + 2131);
		assertFalse(opensFolderList(unlock(locker, device, false)));

		assertTrue(opensFolderList(unlock(locker, "1234", false)));
		// Each successful unlock queues its own intent, so this second call checks the keyboard
		// path on its own.
		assertTrue(opensFolderList(unlock(locker, "1234", true)));
		// Any result from ThumbnailsActivity, here code 0, finishes Locker.
		shadowOf(locker).receiveResult(new Intent(locker, ThumbnailsActivity.class), 0, null);
		assertTrue(locker.isFinishing());
	}

	@Test
	public void storedPasswordOutranksAnOverwrittenPasswordFile() throws Exception {
		// The password preference wins over the ps file: the different value written to the file
		// does not unlock.
		setting("password", "1234");
		write(STORE + "ps", "9999");
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		assertFalse(opensFolderList(unlock(locker, "9999", false)));
		assertTrue(opensFolderList(unlock(locker, "1234", false)));
	}

	@Test
	public void encryptedPasswordFileIsDecrypted() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Produces what Locker expects in an encrypted file: AES in ECB mode with PKCS5 padding,
		// keyed by the SHA-256 digest of the seed string, written as two lowercase hex digits per
		// byte. For example, the six bytes of "secret" pad to one 16-byte block, which gives 32
		// hex characters.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("YOUR_CRYPTO_SEED".getBytes("UTF-8")), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal("secret".getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		write(STORE + "ps", hex.toString());
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		// Typing the hex text itself is refused; only the decrypted plaintext unlocks.
		assertFalse(opensFolderList(unlock(locker, hex.toString(), false)));
		assertTrue(opensFolderList(unlock(locker, "secret", false)));
	}

	@Test
	public void forgotPasswordSendsAnEmailOnlyAfterOk() {
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		locker.findViewById(R.id.forgotbutton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog; idling the main looper lets the dismissal
		// run before the test checks that nothing was started.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertNull(shadowOf(locker).getNextStartedActivity());

		locker.findViewById(R.id.forgotbutton).performClick();
		// The positive button starts a chooser, and the intent it wraps carries the mail text with
		// the version from store and a model line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(locker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("VERSION : " + store.version));
		assertTrue(text.contains("MODEL : "));
	}
}
