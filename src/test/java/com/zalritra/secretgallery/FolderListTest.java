/*
 * Robolectric tests of the folder list screen, ThumbnailsActivity, built on Screens helpers that
 * populate a fake MediaStore, write files under external storage and STORE, and start or drive
 * screens. They check row order (media folders before hidden ones) and row labels and thumbnails.
 * They also check the first-start manual, the email and market menu, the long-press folder
 * deletion rules, and how folders on an external card are named and opened.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

	/**
	 * Reads the text of a TextView found by id inside a row or dialog view.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * True when the ImageView has a drawable, meaning a thumbnail was set on it.
	 */
	static boolean shows(View view, int id) {
		return ((ImageView) view.findViewById(id)).getDrawable() != null;
	}

	@Test
	public void listsMediaFoldersThenHiddenFolders() throws Exception {
		// The fake MediaStore must be set up before any file is written, so that the written files
		// are listed.
		mediaStore();
		// b.png is given the later modification time, so it becomes the first thumbnail of Camera,
		// as checked against imagenames[0][0].
		image("DCIM/Camera/a.jpg", 4, 4).setLastModified(1000);
		image("DCIM/Camera/b.png", 4, 4).setLastModified(2000);
		video("Movies/clip.mp4");
		image(STORE + "x.j", 4, 4);
		video(STORE + "mine/v.m");
		// The hidden video's picture is a sidecar in .thumbnails under the same name, which is
		// where ImageDownloader.decodeHidden looks.
		image(STORE + "mine/.thumbnails/v.m", 4, 4);
		ThumbnailsActivity list = folderList();

		View camera = row(list, 0);
		assertEquals("Camera (2)", text(camera, R.id.listtext));
		assertEquals(LockerTest.string(R.string.internalsd), text(camera, R.id.listtext3));
		assertEquals(LockerTest.string(R.string.publicfile), text(camera, R.id.listtext2));
		assertTrue(list.imagenames[0][0].endsWith("b.png"));
		assertTrue(shows(camera, R.id.listimage));
		// listimage2 is empty on the image-only rows (Camera, the default store) and set on the
		// rows holding a video (Movies, mine).
		assertFalse(shows(camera, R.id.listimage2));
		View movies = row(list, 1);
		assertEquals("Movies (1)", text(movies, R.id.listtext));
		assertTrue(shows(movies, R.id.listimage2));

		View store = row(list, 2);
		assertEquals(LockerTest.string(R.string.default_folder) + " (1)", text(store, R.id.listtext));
		assertEquals(LockerTest.string(R.string.hiddenfile), text(store, R.id.listtext2));
		assertTrue(shows(store, R.id.listimage));
		assertFalse(shows(store, R.id.listimage2));
		View mine = row(list, 3);
		assertEquals("mine (1)", text(mine, R.id.listtext));
		assertTrue(shows(mine, R.id.listimage));
		assertTrue(shows(mine, R.id.listimage2));
		assertEquals(4, list(list).getAdapter().getCount());

		// Laid out on a 480x800 screen, the ad banner leaves the list its room.
		layOut(list);
		assertEquals(4, list(list).getChildCount());
	}

	static void layOut(ThumbnailsActivity list) {
		View screen = list.getWindow().getDecorView();
		// Exact 480x800 specs fix the decor size regardless of the test device's configuration.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	static String manualText(ThumbnailsActivity list, String name) {
		// Resolves a string resource by its name at run time; for example, "title5" gives that
		// page's title.
		return list.getString(list.getResources().getIdentifier(name, "string", list.getPackageName()));
	}

	@Test
	public void manualOpensOnceOnFirstStartAndWalksItsPages() throws Exception {
		setting("password", "1234");
		// The first start shows a toast and the manual dialog. The second folderList call opens no
		// new dialog, so the latest one is still the dismissed manual.
		ThumbnailsActivity list = folderList();
		assertEquals(LockerTest.string(R.string.firstaboutmessage), ShadowToast.getTextOfLatestToast());
		Dialog manual = ShadowDialog.getLatestDialog();
		assertEquals(LockerTest.string(R.string.title0), text(manual.getWindow().getDecorView(), R.id.abouttitle));
		manual.dismiss();
		folderList();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(list).clickMenuItem(ThumbnailsActivity.ID_ABOUT);
		manual = ShadowDialog.getLatestDialog();
		View next = manual.findViewById(R.id.aboutnext), prev = manual.findViewById(R.id.aboutprev);
		assertEquals(View.GONE, prev.getVisibility());
		// Pages 1 to 22 each show the titleN and expN strings. After page 22, the Next button is
		// hidden.
		for (int page = 1; page <= 22; page++) {
			next.performClick();
			assertEquals(manualText(list, "title" + page), text(manual.getWindow().getDecorView(), R.id.abouttitle));
			assertEquals(manualText(list, "exp" + page), text(manual.getWindow().getDecorView(), R.id.abouttext));
		}
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		assertEquals(LockerTest.string(R.string.title21), text(manual.getWindow().getDecorView(), R.id.abouttitle));
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void emailListsHiddenFilesWithFullExtensionsAndMarketOpens() throws Exception {
		mediaStore();
		image(STORE + "x.j", 4, 4);
		video(STORE + "mine/v.3g");
		ThumbnailsActivity list = folderList();
		shadowOf(list).clickMenuItem(ThumbnailsActivity.ID_EMAIL);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.marketemail).contains(store.version));
		dialog.findViewById(R.id.sendemail).performClick();
		// The email is sent through a chooser, so the email intent itself is inside EXTRA_INTENT.
		String text = ((Intent) next(list).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Hidden names are listed with their full extensions, so x.j appears as x.jpg and
		// mine/v.3g as mine/v.3gpp. The password file "ps" is not listed.
		assertTrue(text.contains("\nx.jpg"));
		assertTrue(text.contains("\nmine/v.3gpp"));
		assertFalse(text.contains("\nps"));

		shadowOf(list).clickMenuItem(ThumbnailsActivity.ID_EMAIL);
		ShadowDialog.getLatestDialog().findViewById(R.id.gomarket).performClick();
		Intent market = next(list);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.zalritra.secretgallery", market.getDataString());
	}

	@Test
	public void longPressDeletesOnlyAnEmptyHiddenSubfolder() throws Exception {
		mediaStore();
		image("DCIM/Camera/a.jpg", 4, 4);
		image(STORE + "full/a.j", 4, 4);
		// This folder holds only a sidecar inside .thumbnails, and it still counts as empty for
		// deletion.
		write(STORE + "empty/.thumbnails/old.jsg", "/old.jpg");
		ThumbnailsActivity list = folderList();
		int rows = list(list).getAdapter().getCount();
		// A long press held on the first row opens the delete dialog, not the folder.
		layOut(list);
		long time = SystemClock.uptimeMillis();
		// A touch down at (10,10) hits the first row. Idling the main looper for twice the
		// long-press timeout fires the long press before the up event, so the tap does not open
		// the folder.
		list(list).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list(list).dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals(LockerTest.string(R.string.folder_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(list).getNextStartedActivity());
		press(android.content.DialogInterface.BUTTON_NEGATIVE);
		// Media folders and the default hidden folder are never deletable. A hidden subfolder with
		// files must be emptied first, and its file survives.
		longPress(list, "Camera");
		assertEquals(LockerTest.string(R.string.cannot_del_folder), ShadowToast.getTextOfLatestToast());
		longPress(list, LockerTest.string(R.string.default_folder));
		assertEquals(LockerTest.string(R.string.cannot_del_folder), ShadowToast.getTextOfLatestToast());
		longPress(list, "full");
		assertEquals(LockerTest.string(R.string.clean_before_del), ShadowToast.getTextOfLatestToast());
		assertTrue(file(STORE + "full/a.j").exists());

		longPress(list, "empty");
		assertEquals(LockerTest.string(R.string.success_del_folder), ShadowToast.getTextOfLatestToast());
		assertFalse(file(STORE + "empty").exists());
		assertEquals(rows - 1, list(list).getAdapter().getCount());
	}

	@Test
	public void externalCardIsTheFolderAboveItsMarker() throws Exception {
		mediaStore();
		// Each marker is tried in turn. The folder's name gains "(marker)(External SD)", for
		// example "DCIM(extSdCard)(External SD)". Tapping it passes the card's STORE path, with a
		// trailing slash, as the "external" extra.
		for (String marker : new String[] { "external_sd", "_ExternalSD", "extSdCard", "storage/sdcard1" }) {
			File media = image(marker + "/DCIM/e.jpg", 4, 4);
			ThumbnailsActivity list = folderList();
			assertEquals("DCIM(" + marker + ")(External SD)", list.items[0]);
			assertEquals(LockerTest.string(R.string.externalsd), text(row(list, 0), R.id.listtext3));
			assertEquals("DCIM (1)", text(row(list, 0), R.id.listtext));
			list(list).performItemClick(null, 0, 0);
			assertEquals(file(marker + "/" + STORE).getPath() + "/", next(list).getStringExtra("external"));
			// The image is deleted so that the next iteration lists only the next marker's folder
			// at row 0.
			media.delete();
		}
	}
}
