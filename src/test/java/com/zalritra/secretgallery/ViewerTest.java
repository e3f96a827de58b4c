/*
 * Robolectric tests of what a tap on a grid cell opens: the image viewer GHGalleryTest or the
 * video player ViewVideo. Each test writes JPEGs and videos under storage paths, opens a folder's
 * grid through the Screens helpers, taps a cell and starts the activity from the intent the tap
 * sent. photo builds a JPEG with EXIF tags, tap opens the viewer, shown reads its bitmap and swipe
 * sends one down-up drag. The assertions check the intent extras, the bitmap's size, the menu
 * actions and the details dialog.
 */
package com.zalritra.secretgallery;

import static com.zalritra.secretgallery.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/** A JPEG with the given EXIF orientation, date and camera model. */
	static File photo(String path, int width, int height, String orientation) throws Exception {
		File file = file(path);
		// Creates parent folders such as DCIM/Camera so the JPEG can be written; the result is
		// ignored, so folders that already exist do no harm.
		file.getParentFile().mkdirs();
		// ImageIO writes a real JPEG of this size, all black, so ExifInterface can open it and the
		// viewer has a width and height to report.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:01:02 03:04:05");
		exif.setAttribute(ExifInterface.TAG_MODEL, "Camera X");
		// The date and model are always the same, so the details test can match them exactly.
		exif.saveAttributes();
		return file;
	}

	static GHGalleryTest tap(gridpicture grid, int position) {
		grid(grid).performItemClick(null, position, position);
		// The intent from the click, taken by next, goes to start, which builds the activity it
		// names.
		return start(GHGalleryTest.class, next(grid));
	}

	static Bitmap shown(GHGalleryTest viewer) {
		return ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv)).getDrawable()).getBitmap();
	}

	static boolean swipe(GHGalleryTest viewer, float fromX, float toX) {
		viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Down at fromX, then up at toX 10 ms later, both at y 100; the tests read the up event's
		// result as whether the image changed.
		return viewer.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void viewerOpensAtTheTappedImageAmongImagesAndSwipesWithinTheEnds() throws Exception {
		mediaStore();
		// With this setting, the idlist comes out in name order: a, c, e.
		setting("sortmethod", "3");
		photo(STORE + "a.j", 8, 4, "1");
		video(STORE + "b.m");
		photo(STORE + "c.j", 8, 4, "6");
		video(STORE + "d.m");
		photo(STORE + "e.j", 8, 4, "1");
		// Grid cell 2 is c.j, but the videos b and d are left out of the list, so c is entry 1 of
		// three.
		GHGalleryTest viewer = tap(open(folderList(), LockerTest.string(R.string.default_folder)), 2);
		assertArrayEquals(new String[] { file(STORE + "a.j").getPath(), file(STORE + "c.j").getPath(), file(STORE + "e.j").getPath() },
				viewer.getIntent().getStringArrayExtra("idlist"));
		assertEquals(1, viewer.getIntent().getIntExtra("position", -1));
		// c.j is stored 8x4 with EXIF orientation 6, a quarter turn, so it is shown 4 wide and 8
		// high.
		assertEquals(4, shown(viewer).getWidth());
		assertEquals(8, shown(viewer).getHeight());

		// From c: a 10 px drag changes nothing; a leftward drag goes to e (8 wide, orientation 1);
		// at the last image another fails; two rightward drags reach a, and a third fails at the
		// first.
		assertFalse(swipe(viewer, 300, 290));
		assertTrue(swipe(viewer, 300, 100));
		assertEquals(8, shown(viewer).getWidth());
		assertFalse(swipe(viewer, 300, 100));
		assertTrue(swipe(viewer, 100, 300));
		assertTrue(swipe(viewer, 100, 300));
		assertFalse(swipe(viewer, 100, 300));
	}

	@Test
	public void rotateMenuTurnsTheImageAQuarterEachTime() throws Exception {
		mediaStore();
		photo("DCIM/Camera/p.jpg", 8, 4, "1").setLastModified(1000);
		video("DCIM/Camera/v.mp4");
		// The video is not in the list, so the photo in cell 1 is entry 0.
		GHGalleryTest viewer = tap(open(folderList(), "Camera"), 1);
		assertEquals(0, viewer.getIntent().getIntExtra("position", -1));
		assertEquals(8, shown(viewer).getWidth());
		// Each quarter turn swaps width and height: 8 to 4, back to 8, then a left turn gives 4.
		shadowOf(viewer).clickMenuItem(GHGalleryTest.ID_ROTATE_RIGHT);
		assertEquals(4, shown(viewer).getWidth());
		shadowOf(viewer).clickMenuItem(GHGalleryTest.ID_ROTATE_RIGHT);
		assertEquals(8, shown(viewer).getWidth());
		shadowOf(viewer).clickMenuItem(GHGalleryTest.ID_ROTATE_LEFT);
		assertEquals(4, shown(viewer).getWidth());
	}

	@Test
	public void detailsShowNameOriginSizeResolutionDateAndDevice() throws Exception {
		mediaStore();
		File hidden = photo(STORE + "c.j", 8, 4, "1");
		// The .jsg file beside the stored c.j holds the original path that the dialog shows as the
		// origin, and the dialog gives the name as c.jpg.
		write(STORE + ".thumbnails/c.jsg", "/sdcard/DCIM/c.jpg");
		GHGalleryTest viewer = tap(open(folderList(), LockerTest.string(R.string.default_folder)), 0);
		shadowOf(viewer).clickMenuItem(GHGalleryTest.ID_SHOW_INFORMATION);
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details.contains(LockerTest.string(R.string.filename) + " : c.jpg"));
		assertTrue(details.contains("<" + LockerTest.string(R.string.hiddenfile) + ">"));
		assertTrue(details.contains(LockerTest.string(R.string.orgfilepath) + " : /sdcard/DCIM/c.jpg"));
		// The size is printed with no space before "bytes".
		assertTrue(details.contains(hidden.length() + "bytes"));
		assertTrue(details.contains(LockerTest.string(R.string.resolution) + " : 8x4"));
		assertTrue(details.contains(LockerTest.string(R.string.date) + " : 2026:01:02 03:04:05"));
		assertTrue(details.contains(LockerTest.string(R.string.device) + " : Camera X"));
	}

	@Test
	public void videoPlaysTheTappedFileAndClosesAtItsEnd() throws Exception {
		mediaStore();
		File clip = video("Movies/clip.mp4");
		gridpicture grid = open(folderList(), "Movies");
		grid(grid).performItemClick(null, 0, 0);
		Intent intent = next(grid);
		// A video cell goes to ViewVideo rather than to the image viewer.
		assertEquals(ViewVideo.class.getName(), intent.getComponent().getClassName());
		ViewVideo player = start(ViewVideo.class, intent);
		// The VideoView is the first child of the content frame.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		// Firing the completion callback by hand, with no player, must finish the activity.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
