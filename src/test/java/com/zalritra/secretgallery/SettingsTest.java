/*
 * Drives the preference screen reached from the folder list's menu, and checks the screens and
 * results its rows lead to: sorting, password change, store links, media scan and relocking. tap
 * finds a preference row by its key and clicks it as a user would; stored reads a boolean back
 * from the default preferences. Result codes pass back along the chain of screens. A 100 result
 * finishes each receiver in turn, while a cancelled result leaves the receiver open.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The preference screen, opened from the folder list's menu. */
	static preference settings(ThumbnailsActivity list) {
		// The menu item queues preference as the next activity, and the screen is built from that
		// intent.
		shadowOf(list).clickMenuItem(ThumbnailsActivity.ID_PREFERENCE);
		return start(preference.class, next(list));
	}

	/** Taps a preference's row, as the user does. */
	static void tap(preference settings, String key) {
		android.widget.ListView rows = settings.getListView();
		// Walks the adapter positions because preference rows have no view ids; each item's key
		// picks the row.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (key.equals(((android.preference.Preference) rows.getAdapter().getItem(i)).getKey())) {
				rows.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static boolean stored(String key) {
		// A missing key reads as false, so a true result shows the tap itself stored the value.
		return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getBoolean(key, false);
	}

	@Test
	public void settingsStoreTheSortOrderAndOpenTheirScreens() throws Exception {
		GridTest.camera();
		ThumbnailsActivity list = folderList();
		preference settings = settings(list);
		ListPreference sort = (ListPreference) settings.findPreference("sortmethod");
		// The default sort value is "0"; choosing the fourth entry, sort4, stores "3".
		assertEquals("0", sort.getValue());
		assertEquals(LockerTest.string(R.string.sort4), sort.getEntries()[3]);
		tap(settings, "sortmethod");
		choose(LockerTest.string(R.string.sort4));
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(settings).getString("sortmethod", ""));
		// The chosen order applies to a grid opened after the change.
		assertArrayEquals(new String[] { "A", "b", "c", "clip" }, GridTest.names(open(list, "Camera")));

		// Each tap queues one intent, so the next call after each tap reads the activity that tap
		// started.
		tap(settings, "changepassword");
		assertEquals(popup.class.getName(), next(settings).getComponent().getClassName());
		tap(settings, "litemarket");
		assertEquals("market://details?id=com.zalritra.secretgallery", next(settings).getDataString());
		tap(settings, "promarket");
		assertEquals("market://details?id=com.zalritra.framemakerpro", next(settings).getDataString());
		tap(settings, "mediascan");
		assertEquals(mediascan.class.getName(), next(settings).getComponent().getClassName());
		tap(settings, "crossoverhide");
		// Checkbox rows start a screen only through next, and none is read here; two taps turn
		// both stored values from false to true.
		tap(settings, "safemediascan");
		assertTrue(stored("crossoverhide"));
		assertTrue(stored("safemediascan"));
	}

	@Test
	public void changedPasswordUnlocksAndTheOldOneNoLonger() throws Exception {
		ThumbnailsActivity list = folderList();
		preference settings = settings(list);
		tap(settings, "changepassword");
		popup change = start(popup.class, next(settings));
		EditText set = change.findViewById(R.id.setpassword), confirm = change.findViewById(R.id.confirmpassword);
		set.setText("5678");
		// A mismatch clears the field and keeps the popup open, as in Locker's first-start dialog.
		confirm.setText("5679");
		change.findViewById(R.id.confirmok).performClick();
		assertEquals(LockerTest.string(R.string.error_confirm_password), ShadowToast.getTextOfLatestToast());
		assertEquals("", set.getText().toString());
		assertFalse(change.isFinishing());
		set.setText("5678");
		confirm.setText("5678");
		change.findViewById(R.id.confirmok).performClick();
		assertEquals(LockerTest.string(R.string.new_password), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The new password replaces the ps file content. The stored preference outranks the file,
		// so a fresh Locker refusing 1234 shows the change updated the preference too.
		assertEquals("5678", SimpleCrypto.decrypt(Locker.CRYPTO_SEED_PASSWORD, read(file(STORE + "ps"))));
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		assertFalse(LockerTest.opensFolderList(LockerTest.unlock(locker, "1234", false)));
		assertTrue(LockerTest.opensFolderList(LockerTest.unlock(locker, "5678", false)));
	}

	/** A MediaStore that still lists a file that is gone. */
	public static class StaleMediaStore extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { file("DCIM/gone.jpg").getPath() });
			return cursor;
		}
	}

	@Test
	public void mediaScanAsksForMediaAndGoneFilesThenClosesTheScreens() throws Exception {
		mediaStore();
		image("DCIM/a.jpg", 4, 4);
		write("notes.txt", "not media");
		ThumbnailsActivity list = folderList();
		preference settings = settings(list);
		tap(settings, "mediascan");
		Intent request = next(settings);
		// Registered after settings queues the request and before mediascan is built, so the scan
		// reads the row for the missing file.
		Robolectric.setupContentProvider(StaleMediaStore.class, "media");
		mediascan scan = start(mediascan.class, request);
		// The scanned paths include existing media and the listed but missing file, but not the
		// text file.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file("DCIM/a.jpg").getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file("DCIM/gone.jpg").getPath()));
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(file("notes.txt").getPath()));
		// mediascan sets result 100 and finishes. Delivering 100 to settings and then to the list
		// finishes each of them, closing the chain.
		assertEquals(100, shadowOf(scan).getResultCode());
		assertTrue(scan.isFinishing());

		shadowOf(settings).receiveResult(request, 100, null);
		assertTrue(settings.isFinishing());
		shadowOf(list).receiveResult(settings.getIntent(), 100, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void safeMediaScanReplacesTheBroadcastAfterAHide() throws Exception {
		GridTest.camera();
		// The boolean preference is set directly instead of through the screen.
		setting("safemediascan", true);
		gridpicture grid = open(folderList(), "Camera");
		GridTest.hideAll(grid, LockerTest.string(R.string.default_folder));
		Intent request = null;
		// The hide work runs off the main thread, so this polls up to 200 times at 25 ms for the
		// intent it starts.
		for (int i = 0; i < 200 && request == null; i++) {
			Thread.sleep(25);
			request = shadowOf(grid).getNextStartedActivity();
		}
		assertEquals(mediascan.class.getName(), request.getComponent().getClassName());
		// With safe scan on, no broadcast is sent, and the grid waits: only mediascan's 100 result
		// makes it finish with 100.
		assertTrue(shadowOf(grid.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(grid.isFinishing());
		shadowOf(grid).receiveResult(request, 100, null);
		assertEquals(100, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void comingBackToTheFolderListAsksForThePasswordAgain() throws Exception {
		setting("password", "1234");
		setting("showManual", "OK");
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		Intent open = next(LockerTest.unlock(locker, "1234", false));
		ActivityController<ThumbnailsActivity> list = Robolectric.buildActivity(ThumbnailsActivity.class, open).setup();
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		// A stop and restart of the list starts ReLocker to ask for the password again; the first
		// resume after setup did not.
		list.pause().stop().restart().resume();
		Intent request = next(list.get());
		assertEquals(ReLocker.class.getName(), request.getComponent().getClassName());
		list.pause().stop();

		ReLocker relock = start(ReLocker.class, request);
		EditText edit = relock.findViewById(R.id.lockedit);
		edit.setText("4321");
		relock.findViewById(R.id.lockokbutton).performClick();
		// A wrong password shows a toast and clears the field; the right one finishes ReLocker.
		assertEquals(LockerTest.string(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		assertEquals("", edit.getText().toString());
		edit.setText("1234");
		relock.findViewById(R.id.lockokbutton).performClick();
		assertTrue(relock.isFinishing());
		// A cancelled result leaves the list open, and resuming it does not ask again.
		shadowOf(list.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
		list.restart().resume();
		assertFalse(list.get().isFinishing());
		assertNull(shadowOf(list.get()).getNextStartedActivity());

		list.pause().stop().restart().resume();
		relock = start(ReLocker.class, next(list.get()));
		// Back on ReLocker sets result 100. Delivered to the list and then to Locker, that result
		// finishes both.
		relock.onBackPressed();
		assertEquals(100, shadowOf(relock).getResultCode());
		shadowOf(list.get()).receiveResult(request, 100, null);
		assertTrue(list.get().isFinishing());
		shadowOf(locker).receiveResult(open, 100, null);
		assertTrue(locker.isFinishing());
	}
}
