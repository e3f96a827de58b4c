/*
 * Shared helpers for the Robolectric tests: they create files under external storage, write
 * default preferences synchronously, and reach the app's screens through the same clicks and
 * intents a user triggers. The chain folderList, open, cell and check leads from the lock screen
 * to a folder grid. Each step takes the intent the previous activity queued and builds the next
 * activity from it. Dialog helpers always act on the latest alert dialog and idle the main looper
 * afterwards, so its callbacks have run.
 */
package com.zalritra.secretgallery;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** Test helpers: files on the storage card, and the app's screens driven as a user drives them. */
class Screens {

	/**
	 * App folder relative to the external storage root; Locker's password file is STORE + "ps".
	 */
	static final String STORE = "data/com.zalritra.secretgallery/";

	static File file(String path) {
		// Paths resolve against the external storage root, so tests pass relative paths such as
		// "DCIM/a.jpg".
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** A real PNG of the given size, whatever the name's extension. */
	static File image(String path, int width, int height) throws Exception {
		File file = file(path);
		// Creates missing parent folders so tests can write into nested folders directly; the
		// result of mkdirs is not checked.
		file.getParentFile().mkdirs();
		// ImageIO writes PNG bytes even for a .jpg name, so decoders always get a valid image.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static File write(String path, String content) throws Exception {
		File file = file(path);
		file.getParentFile().mkdirs();
		// Uses the platform default charset, the same one read uses below.
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	static File video(String path) throws Exception {
		// The content only needs to be non-empty and different for each path.
		return write(path, "video " + path);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only Boolean and String values are handled; any other type fails the String cast.
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		// commit writes synchronously, so an activity built right after sees the value.
		editor.commit();
	}

	/** Registers the MediaStore stand-in, gives thumbnails a bitmap and skips the first-start manual. */
	static void mediaStore() {
		// Registers MediaStoreProvider under the "media" authority before any activity queries it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		setting("showManual", "OK");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails at once when no activity was started, instead of later on a null intent.
		assertNotNull(intent);
		return intent;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Locker, unlocked with the stored password, then the folder list it opens. */
	static ThumbnailsActivity folderList() throws Exception {
		// A stored password skips the first-start dialog, so Locker shows its unlock field
		// directly.
		setting("password", "1234");
		Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
		LockerTest.unlock(locker, "1234", false);
		// Builds the folder list from the intent Locker queued, so any extras on it reach
		// ThumbnailsActivity.
		return start(ThumbnailsActivity.class, next(locker));
	}

	static ListView list(ThumbnailsActivity activity) {
		return activity.findViewById(R.id.folderlist);
	}

	static View row(ThumbnailsActivity activity, int position) {
		ListView lv = list(activity);
		return lv.getAdapter().getView(position, null, lv);
	}

	static int position(ThumbnailsActivity activity, String label) {
		// Matches by prefix and returns the first hit, so any text after the label is ignored.
		for (int i = 0; i < activity.items.length; i++) if (activity.items[i].startsWith(label)) return i;
		throw new AssertionError("no row " + label);
	}

	/** Taps the row whose label starts with the given text and opens the grid it starts. */
	static gridpicture open(ThumbnailsActivity activity, String label) {
		int position = position(activity, label);
		// Passes a null view and uses the position as the id for the click.
		list(activity).performItemClick(null, position, position);
		return start(gridpicture.class, next(activity));
	}

	static GridView grid(gridpicture activity) {
		return activity.findViewById(R.id.PhoneImageGrid);
	}

	static View cell(gridpicture activity, int position) {
		GridView grid = grid(activity);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** A cell's checkbox; the adapter gives it the cell's position as its id. */
	static android.widget.CheckBox check(gridpicture activity, int position) {
		// The holder stored as the cell's tag gives the checkbox without searching the view tree.
		return ((gridpicture.ViewHolder) cell(activity, position).getTag()).checkholder;
	}

	/** Clicks an item of the latest list dialog, by its label. */
	static void choose(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		for (int i = 0; i < shadow.getItems().length; i++) {
			// Items are compared through toString, so CharSequence labels match plain strings.
			if (shadow.getItems()[i].toString().equals(label)) {
				shadow.clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + label + " in " + java.util.Arrays.toString(shadow.getItems()));
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Waits for a screen's worker thread to finish it. */
	static void waitFinished(Activity activity) throws Exception {
		// Polls up to 200 times at 25 ms each, about five seconds, idling the main looper each
		// round so posted completions can run; the final idle runs work posted after the last
		// check.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		idle();
	}

	static final int OK = DialogInterface.BUTTON_POSITIVE;

	static void longPress(ThumbnailsActivity activity, String label) {
		int position = position(activity, label);
		ListView lv = list(activity);
		AdapterView.OnItemLongClickListener listener = lv.getOnItemLongClickListener();
		// Calls the long-click listener directly, then presses OK on the latest alert dialog.
		listener.onItemLongClick(lv, null, position, position);
		press(OK);
	}
}
