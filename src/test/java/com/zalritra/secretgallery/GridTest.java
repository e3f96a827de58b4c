/*
 * Robolectric tests of gridpicture, the grid that lists one folder's files. The grid hides media
 * files into a hidden folder, restores hidden files to a media folder, deletes files, and sorts.
 * The helpers read the cell labels in adapter order, build a Camera folder with known modification
 * times, and check every cell. They also pick the target from the list dialog and fill in the
 * new-folder dialog. The tests check shortened extensions and sidecars, name-clash prefixes, sort
 * orders stored in "sortmethod", selection-mode rules, and moves between internal storage and an
 * external card.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

	static String[] names(gridpicture grid) {
		String[] names = new String[grid(grid).getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) names[i] = ((TextView) cell(grid, i).findViewById(R.id.categorytext)).getText().toString();
		return names;
	}

	/**
	 * Modification times run from 1000 for b.jpg to 4000 for clip.mp4, so newest-first order is
	 * clip, c, A, b.
	 */
	static void camera() throws Exception {
		mediaStore();
		image("DCIM/Camera/b.jpg", 4, 4).setLastModified(1000);
		image("DCIM/Camera/A.png", 4, 4).setLastModified(2000);
		image("DCIM/Camera/c.jpg", 4, 4).setLastModified(3000);
		video("DCIM/Camera/clip.mp4").setLastModified(4000);
	}

	@Test
	public void tappedFolderShowsItsFilesNewestFirst() throws Exception {
		camera();
		gridpicture grid = open(folderList(), "Camera");
		assertArrayEquals(new String[] { "clip", "c", "A", "b" }, names(grid));
		// Only the video cell shows the play mark. Checkboxes stay hidden until selection mode
		// starts.
		assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.categoryimageplay).getVisibility());
		assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.categoryimageplay).getVisibility());
		assertTrue(((ImageView) cell(grid, 1).findViewById(R.id.categoryimage)).getDrawable() != null);
		assertEquals(View.GONE, check(grid, 1).getVisibility());
	}

	@Test
	public void hideMovesCheckedFilesIntoTheHiddenStore() throws Exception {
		camera();
		ThumbnailsActivity list = folderList();
		gridpicture grid = open(list, "Camera");
		grid.findViewById(R.id.button).performClick();
		// Pressing the button with nothing checked only shows the no-file toast.
		assertEquals(LockerTest.string(R.string.no_file), ShadowToast.getTextOfLatestToast());

		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_ALL);
		grid.findViewById(R.id.button).performClick();
		choose(LockerTest.string(R.string.default_folder));
		waitFinished(grid);

		File hidden = file(STORE + "c.j");
		assertTrue(hidden.exists());
		assertFalse(file("DCIM/Camera/c.jpg").exists());
		assertEquals(file("DCIM/Camera/c.jpg").getPath(), read(file(STORE + ".thumbnails/c.jsg")));
		assertTrue(file(STORE + "clip.m").exists());
		assertTrue(file(STORE + ".thumbnails/clip.m").exists());
		// After hiding, the grid finishes with RESULT_OK and broadcasts MEDIA_MOUNTED. The folder
		// list then answers that result with a wait toast and closes.
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(grid.getApplication()).getBroadcastIntents().get(0).getAction());

		shadowOf(list).receiveResult(grid.getIntent(), Activity.RESULT_OK, null);
		assertEquals(LockerTest.string(R.string.wait_mediascan), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}

	@Test
	public void sortMenuStoresEachOrderAndResortsBothGrids() throws Exception {
		camera();
		// The hidden files share their write time, so their date order is not fixed. The test
		// therefore takes the shown order, and its reverse, as the date expectations.
		for (String name : new String[] { "b.j", "A.p", "c.j" }) image(STORE + name, 4, 4);
		ThumbnailsActivity list = folderList();
		gridpicture media = open(list, "Camera");
		gridpicture hidden = open(list, LockerTest.string(R.string.default_folder));
		String[] listed = names(hidden);
		String[] reversed = listed.clone();
		java.util.Collections.reverse(java.util.Arrays.asList(reversed));
		// Rows are indexed 2 * order, plus 0 for the media grid or 1 for the hidden grid. For
		// example, order 1 on the hidden grid reads expected[3], the reversed list. Orders 2 and 3
		// are by name, descending then ascending.
		String[][] expected = {
			{ "clip", "c", "A", "b" }, listed,
			{ "b", "A", "c", "clip" }, reversed,
			{ "clip", "c", "b", "A" }, { "c", "b", "A" },
			{ "A", "b", "c", "clip" }, { "A", "b", "c" } };
		// Orders are tried from 3 down to 0, and each choice is stored as its index string under
		// "sortmethod".
		for (int order = 3; order >= 0; order--) {
			for (gridpicture grid : new gridpicture[] { media, hidden }) {
				shadowOf(grid).clickMenuItem(gridpicture.ID_SORT);
				choose(LockerTest.string(new int[] { R.string.sort1, R.string.sort2, R.string.sort3, R.string.sort4 }[order]));
				press(OK);
				assertArrayEquals(expected[2 * order + (grid == media ? 0 : 1)], names(grid));
			}
			assertEquals(Integer.toString(order), android.preference.PreferenceManager.getDefaultSharedPreferences(list).getString("sortmethod", ""));
		}
	}

	@Test
	public void longPressAndSelectMenuToggleTheCheckboxes() throws Exception {
		camera();
		gridpicture grid = open(folderList(), "Camera");
		// A long click on the grid enters selection mode and shows the checkboxes.
		grid(grid).performLongClick();
		assertEquals(View.VISIBLE, check(grid, 0).getVisibility());
		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_ALL);
		for (int i = 0; i < 4; i++) assertTrue(check(grid, i).isChecked());
		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_NONE);
		for (int i = 0; i < 4; i++) assertFalse(check(grid, i).isChecked());
		check(grid, 2).performClick();
		assertTrue(check(grid, 2).isChecked());
		shadowOf(grid).clickMenuItem(gridpicture.ID_SORT);
		choose(LockerTest.string(R.string.sort2));
		// Re-sorting clears every check.
		press(OK);
		for (int i = 0; i < 4; i++) assertFalse(check(grid, i).isChecked());
		check(grid, 2).performClick();
		// Select-one leaves selection mode, hiding the checkboxes and dropping the check made just
		// before. The button then finds nothing checked.
		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_ONE);
		assertEquals(View.GONE, check(grid, 0).getVisibility());
		grid.findViewById(R.id.button).performClick();
		assertEquals(LockerTest.string(R.string.no_file), ShadowToast.getTextOfLatestToast());
	}

	static void hideAll(gridpicture grid, String target) {
		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_ALL);
		grid.findViewById(R.id.button).performClick();
		choose(target);
	}

	static void newFolder(String name) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.newfolder)).setText(name);
		dialog.findViewById(R.id.newfolderok).performClick();
	}

	@Test
	public void hideIntoANewFolderNeedsAName() throws Exception {
		camera();
		gridpicture grid = open(folderList(), "Camera");
		hideAll(grid, LockerTest.string(R.string.hide_newfolder));
		// An empty name is refused with a toast. The second call then names the folder "trip", and
		// the files go there with their sidecars.
		newFolder("");
		assertEquals(LockerTest.string(R.string.inputfoldername), ShadowToast.getTextOfLatestToast());
		newFolder("trip");
		waitFinished(grid);
		assertTrue(file(STORE + "trip/b.j").exists());
		assertTrue(file(STORE + "trip/.thumbnails/b.jsg").exists());
	}

	@Test
	public void restorePutsHiddenFilesBackWithTheirExtension() throws Exception {
		camera();
		image(STORE + "d.j", 4, 4);
		// The sidecar records /old/d.jpg, yet the file is restored into the chosen Camera folder.
		// Its sidecar and the video's picture are removed.
		write(STORE + ".thumbnails/d.jsg", "/old/d.jpg");
		video(STORE + "v.m");
		image(STORE + ".thumbnails/v.m", 4, 4);
		ThumbnailsActivity list = folderList();
		gridpicture grid = open(list, LockerTest.string(R.string.default_folder));
		assertEquals(LockerTest.string(R.string.restore), ((TextView) grid.findViewById(R.id.button)).getText().toString());
		hideAll(grid, "Camera");
		waitFinished(grid);
		assertTrue(file("DCIM/Camera/d.jpg").exists());
		assertTrue(file("DCIM/Camera/v.mp4").exists());
		assertFalse(file(STORE + "d.j").exists());
		assertFalse(file(STORE + ".thumbnails/d.jsg").exists());
		assertFalse(file(STORE + ".thumbnails/v.m").exists());

		image(STORE + "e.j", 4, 4);
		grid = open(folderList(), LockerTest.string(R.string.default_folder));
		// Restoring into a new folder creates it under DCIM, as DCIM/back shows.
		hideAll(grid, LockerTest.string(R.string.restore_newfolder));
		newFolder("back");
		waitFinished(grid);
		assertTrue(file("DCIM/back/e.jpg").exists());
	}

	@Test
	public void deleteRemovesCheckedFilesAndThumbnailsAfterTheWarning() throws Exception {
		mediaStore();
		video(STORE + "v.m");
		image(STORE + ".thumbnails/v.m", 4, 4);
		image(STORE + "keep.j", 4, 4);
		gridpicture grid = open(folderList(), LockerTest.string(R.string.default_folder));
		grid(grid).performLongClick();
		// The order of the two hidden files is not fixed, so the video's cell is found by its
		// label.
		int position = names(grid)[0].equals("v") ? 0 : 1;
		check(grid, position).performClick();
		shadowOf(grid).clickMenuItem(gridpicture.ID_DELETE_FILE);
		press(OK);
		waitFinished(grid);
		assertFalse(file(STORE + "v.m").exists());
		assertFalse(file(STORE + ".thumbnails/v.m").exists());
		assertTrue(file(STORE + "keep.j").exists());
	}

	@Test
	public void crossoverHideOffersTheOtherCardAndCopiesThere() throws Exception {
		mediaStore();
		image("DCIM/Camera/a.jpg", 4, 4);
		image("external_sd/DCIM/e.jpg", 4, 4);
		file("external_sd/" + STORE).mkdirs();
		String external = LockerTest.string(R.string.default_folder) + "(External SD)";
		gridpicture grid = open(folderList(), "Camera");
		shadowOf(grid).clickMenuItem(gridpicture.ID_SELECT_ALL);
		grid.findViewById(R.id.button).performClick();
		// Without "crossoverhide", the external card's default folder is not offered as a target.
		assertFalse(java.util.Arrays.asList(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(external));

		setting("crossoverhide", true);
		grid = open(folderList(), "Camera");
		hideAll(grid, external);
		waitFinished(grid);
		assertTrue(file("external_sd/" + STORE + "a.j").exists());
		// The sidecar on the external card records the original internal path.
		assertEquals(file("DCIM/Camera/a.jpg").getPath(), read(file("external_sd/" + STORE + ".thumbnails/a.jsg")));
		assertFalse(file("DCIM/Camera/a.jpg").exists());

		// Camera is empty after the hide, so a new file is written to list it again as a restore
		// target.
		image("DCIM/Camera/other.jpg", 4, 4);
		grid = open(folderList(), LockerTest.string(R.string.default_folder) + "(external_sd)");
		hideAll(grid, "Camera");
		waitFinished(grid);
		assertTrue(file("DCIM/Camera/a.jpg").exists());
		assertFalse(file("external_sd/" + STORE + "a.j").exists());
	}

	@Test
	public void everyMediaExtensionIsShortenedThenRestored() throws Exception {
		mediaStore();
		// Each pair is an original extension and its shortened form. Each file's content is its
		// own original extension, so the assertions can tell the files apart after renaming.
		String[][] extensions = { { "jpg", "j" }, { "jpeg", "jp" }, { "png", "p" }, { "gif", "g" }, { "bmp", "b" },
			{ "wmv", "w" }, { "asf", "a" }, { "avi", "av" }, { "mp4", "m" }, { "3gp", "3" }, { "skm", "s" },
			{ "3gpp", "3g" }, { "3gpp2", "3gp" }, { "k3g", "k" }, { "flv", "f" }, { "divx", "di" } };
		for (String[] extension : extensions) write("DCIM/All/f." + extension[0], extension[0]);
		gridpicture grid = open(folderList(), "All");
		hideAll(grid, LockerTest.string(R.string.default_folder));
		waitFinished(grid);
		for (String[] extension : extensions) assertEquals(extension[0], read(file(STORE + "f." + extension[1])));

		// keep.jpg keeps the All folder non-empty after its files were hidden, so it is still
		// offered for the restore.
		write("DCIM/All/keep.jpg", "keep");
		grid = open(folderList(), LockerTest.string(R.string.default_folder));
		hideAll(grid, "All");
		waitFinished(grid);
		for (String[] extension : extensions) assertEquals(extension[0], read(file("DCIM/All/f." + extension[0])));
	}

	@Test
	public void nameClashesGetTheSgPrefix() throws Exception {
		camera();
		write(STORE + "b.j", "older hidden b");
		write(STORE + "SG_b.j", "older hidden SG_b");
		gridpicture grid = open(folderList(), "Camera");
		hideAll(grid, LockerTest.string(R.string.default_folder));
		waitFinished(grid);
		// b.j and SG_b.j are both taken, so Camera's b is hidden as SG_SG_b.j and the older SG_b.j
		// is untouched.
		assertEquals("older hidden SG_b", read(file(STORE + "SG_b.j")));
		assertEquals(file("DCIM/Camera/b.jpg").getPath(), read(file(STORE + ".thumbnails/SG_SG_b.jsg")));

		image("DCIM/Camera/b.jpg", 4, 4);
		write(STORE + "b.j", "hidden b");
		write("DCIM/Camera/SG_b.jpg", "public SG_b");
		image("DCIM/Camera/x.jpg", 4, 4);
		grid = open(folderList(), LockerTest.string(R.string.default_folder));
		grid(grid).performLongClick();
		check(grid, java.util.Arrays.asList(names(grid)).indexOf("b")).performClick();
		grid.findViewById(R.id.button).performClick();
		choose("Camera");
		waitFinished(grid);
		assertEquals("public SG_b", read(file("DCIM/Camera/SG_b.jpg")));
		// Restoring b.j into Camera, where b.jpg and SG_b.jpg already exist, gives SG_SG_b.jpg.
		// The existing public SG_b.jpg is kept.
		assertEquals("hidden b", read(file("DCIM/Camera/SG_SG_b.jpg")));
	}
}
