/*
 * Robolectric tests of GalleryOrg, the screen that receives shared files and hides them into a
 * chosen hidden folder. The helpers look up a file's content URI in the fake MediaStore, start
 * GalleryOrg with a single or multiple share intent, and press Hide. They then idle the main
 * looper until the worker closes its progress dialog. SharedRows serves content URIs whose _data
 * value is chosen by the URI itself. This lets the tests cover rows with no path, a path inside
 * the app, and a file on another filesystem.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryOrgTest {

	/** The content: URI under which MediaStore lists a file. */
	static Uri uriOf(File file) {
		for (Uri table : new Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI }) {
			Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
			while (cursor.moveToNext()) {
				// Column 1 holds the path and column 0 the row id, so the URI is the table URI
				// with the id appended.
				if (cursor.getString(1).equals(file.getPath())) return Uri.withAppendedPath(table, cursor.getString(0));
			}
		}
		throw new AssertionError("not listed: " + file);
	}

	static GalleryOrg share(Uri... uris) {
		// One URI is sent as a single EXTRA_STREAM with ACTION_SEND; several are sent as a list
		// with ACTION_SEND_MULTIPLE.
		Intent intent = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/*");
		if (uris.length == 1) intent.putExtra(Intent.EXTRA_STREAM, uris[0]);
		else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(java.util.Arrays.asList(uris)));
		return start(GalleryOrg.class, intent);
	}

	static String text(int id) {
		// The first shown dialog is the hide dialog that GalleryOrg opens on start.
		return ((TextView) ShadowDialog.getShownDialogs().get(0).findViewById(id)).getText().toString();
	}

	/** Presses Hide and waits for the worker to close its progress dialog. */
	static void hide(GalleryOrg org) throws Exception {
		ShadowDialog.getShownDialogs().get(0).findViewById(R.id.galfolder).performClick();
		// The wait polls at most 200 times at 25 ms each, about 5 s. Idling lets the worker's
		// posted dismissal run. If the limit is reached the method simply returns, and the
		// following assertions fail.
		for (int i = 0; i < 200 && org.mProgressDialog.isShowing(); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	@Test
	public void sharedFileIsHiddenInTheDefaultFolder() throws Exception {
		mediaStore();
		File photo = image("DCIM/a.jpg", 4, 4);
		GalleryOrg org = share(uriOf(photo));
		assertEquals(photo.getPath() + "\n", text(R.id.galinformation));
		assertEquals(LockerTest.string(R.string.default_folder), text(R.id.galpath));
		hide(org);
		assertTrue(file(STORE + "a.j").exists());
		assertFalse(photo.exists());
		// The sidecar a.jsg holds the original path, so the file can later be restored to where it
		// came from.
		assertEquals(photo.getPath(), read(file(STORE + ".thumbnails/a.jsg")));
		// Without the "safemediascan" setting, the media refresh is a MEDIA_MOUNTED broadcast.
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(org.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(org.isFinishing());
	}

	@Test
	public void severalSharedFilesListSevenThenACountAndVideosGetAThumbnail() throws Exception {
		mediaStore();
		// With "safemediascan" on, mediascan is started instead of the broadcast, and GalleryOrg
		// stays open until that screen returns 100.
		setting("safemediascan", true);
		Uri[] uris = new Uri[9];
		for (int i = 0; i < 8; i++) uris[i] = uriOf(image("DCIM/p" + i + ".png", 4, 4));
		uris[8] = uriOf(video("DCIM/v.avi"));
		GalleryOrg org = share(uris);
		String[] lines = text(R.id.galinformation).split("\n");
		assertEquals(8, lines.length);
		// Nine files list seven paths plus a count line, and 9 - 7 gives "...2" followed by the
		// moreitems text, for 8 lines in all.
		assertEquals("...2 " + LockerTest.string(R.string.moreitems), lines[7].trim());
		hide(org);
		assertTrue(file(STORE + "p7.p").exists());
		assertTrue(file(STORE + "v.av").exists());
		// A hidden video also gets a picture in .thumbnails under its shortened name.
		assertTrue(file(STORE + ".thumbnails/v.av").exists());
		Intent scan = shadowOf(org).getNextStartedActivity();
		assertEquals(mediascan.class.getName(), scan.getComponent().getClassName());
		assertFalse(org.isFinishing());
		shadowOf(org).receiveResult(scan, 100, null);
		assertTrue(org.isFinishing());
	}

	@Test
	public void aThirdFileOfTheSameNameGetsAnotherPrefix() throws Exception {
		mediaStore();
		write(STORE + "a.j", "first");
		write(STORE + "SG_a.j", "second");
		File photo = image("DCIM/a.jpg", 4, 4);
		hide(share(uriOf(photo)));
		assertEquals("first", read(file(STORE + "a.j")));
		assertEquals("second", read(file(STORE + "SG_a.j")));
		// Because a.j and SG_a.j are both taken, the new file becomes SG_SG_a.j, and its sidecar
		// follows that final name.
		assertTrue(file(STORE + "SG_SG_a.j").exists());
		assertEquals(photo.getPath(), read(file(STORE + ".thumbnails/SG_SG_a.jsg")));
	}

	@Test
	public void selectFolderOffersHiddenFoldersAndMakesANewOne() throws Exception {
		mediaStore();
		file(STORE + "mine").mkdirs();
		file(STORE + "odd(External SD)").mkdirs();
		File photo = image("DCIM/a.jpg", 4, 4);
		GalleryOrg org = share(uriOf(photo));
		Dialog main = ShadowDialog.getShownDialogs().get(0);
		main.findViewById(R.id.galselectfolder).performClick();
		// A folder whose name carries the external-card suffix is refused with a toast while the
		// file is on internal storage, and the target stays the default folder.
		choose("odd(External SD)");
		assertEquals(LockerTest.string(R.string.select_internal_sd), ShadowToast.getTextOfLatestToast());
		assertEquals(LockerTest.string(R.string.default_folder), text(R.id.galpath));
		main.findViewById(R.id.galselectfolder).performClick();
		choose("mine");
		assertEquals("mine", text(R.id.galpath));
		main.findViewById(R.id.galselectfolder).performClick();
		choose(LockerTest.string(R.string.hide_newfolder));
		GridTest.newFolder("trip");
		assertTrue(file(STORE + "trip").isDirectory());
		assertEquals("trip", text(R.id.galpath));
		hide(org);
		assertTrue(file(STORE + "trip/a.j").exists());
	}

	@Test
	public void crossoverHideCopiesAFileFromTheExternalCard() throws Exception {
		mediaStore();
		setting("crossoverhide", true);
		file(STORE).mkdirs();
		File photo = image("external_sd/DCIM/e.jpg", 4, 4);
		GalleryOrg org = share(uriOf(photo));
		// With "crossoverhide" on, a file on the external card defaults to that card's hidden
		// folder. Choosing the internal default then moves it across.
		assertEquals(LockerTest.string(R.string.default_folder) + "(External SD)", text(R.id.galpath));
		ShadowDialog.getShownDialogs().get(0).findViewById(R.id.galselectfolder).performClick();
		choose(LockerTest.string(R.string.default_folder));
		hide(org);
		assertTrue(file(STORE + "e.j").exists());
		assertFalse(photo.exists());
	}

	/**
	 * Shared rows whose _data is the URI's last segment, or null for "none"; "nodata" gives a row
	 * without _data and "null" no cursor.
	 */
	public static class SharedRows extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if ("null".equals(uri.getLastPathSegment())) return null;
			// For "nodata" the only column is DISPLAY_NAME, so the cursor has no _data column.
			MatrixCursor cursor = new MatrixCursor(new String[] { "nodata".equals(uri.getLastPathSegment()) ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { "none".equals(uri.getLastPathSegment()) ? null : uri.getLastPathSegment() });
			return cursor;
		}
	}

	@Test
	public void rowsWithoutAPathOrInsideTheAppAreLeftOut() throws Exception {
		mediaStore();
		Robolectric.setupContentProvider(SharedRows.class, "shared");
		File photo = image("DCIM/a.jpg", 4, 4);
		String own = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/files/x.jpg";
		// One row has a null path and the other points into the app's own data directory. Only the
		// MediaStore photo is listed and hidden.
		GalleryOrg org = share(uriOf(photo), Uri.parse("content://shared/none"), new Uri.Builder().scheme("content").authority("shared").appendPath(own).build());
		assertEquals(photo.getPath() + "\n", text(R.id.galinformation));
		hide(org);
		assertTrue(file(STORE + "a.j").exists());
	}

	@Test
	public void sharesWithoutAUsablePathCloseAtOnce() throws Exception {
		mediaStore();
		Robolectric.setupContentProvider(SharedRows.class, "shared");
		// A null cursor, a cursor without _data, and a file: URI each leave nothing to hide, so
		// the screen finishes at once.
		for (Uri uri : new Uri[] { Uri.parse("content://shared/null"), Uri.parse("content://shared/nodata"), Uri.fromFile(image("DCIM/a.jpg", 4, 4)) }) {
			assertTrue(share(uri).isFinishing());
		}
	}

	@Test
	public void aFileThatCannotBeMovedStaysWithoutASidecar() throws Exception {
		mediaStore();
		Robolectric.setupContentProvider(SharedRows.class, "shared");
		File photo = image("DCIM/a.jpg", 4, 4);
		// /dev/shm is another filesystem, as a second card is, so the rename fails.
		File other = new File(Files.createTempDirectory(Paths.get("/dev/shm"), "card").toFile(), "b.jpg");
		try {
			Files.write(other.toPath(), "b".getBytes());
			hide(share(uriOf(photo), new Uri.Builder().scheme("content").authority("shared").appendPath(other.getPath()).build()));
			assertTrue(file(STORE + "a.j").exists());
			// The file that could not be moved keeps its place, gets no sidecar, and raises a
			// write-failure toast, while the other file is still hidden.
			assertTrue(other.exists());
			assertFalse(file(STORE + ".thumbnails/b.jsg").exists());
			assertEquals(LockerTest.string(R.string.file_write_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			other.delete();
			other.getParentFile().delete();
		}
	}

	@Test
	public void backOnTheDialogClosesWithoutMovingAnything() throws Exception {
		mediaStore();
		File photo = image("DCIM/a.jpg", 4, 4);
		GalleryOrg org = share(uriOf(photo));
		// Back on the dialog closes the screen and moves no file.
		ShadowDialog.getShownDialogs().get(0).onBackPressed();
		idle();
		assertTrue(org.isFinishing());
		assertTrue(photo.exists());
	}
}
