/*
 * Caches folder-list thumbnails in a table indexed by row and slot, using ImageDownloader's static
 * decoders. makeBitmap must run first: it sizes one row per entry of imagenames, each with
 * MAX_VIEW_THUMBNAILS slots. download then fills each slot lazily and reuses it on later redraws.
 */
package com.zalritra.secretgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Thumbnails for the folder list's rows, kept by row and slot so that a redrawn row is not
 * decoded again. The row tables are those that ThumbnailsActivity.MakeThumbnailLists builds.
 */
public class ListImageDownloader {

	private Bitmap[][] bitmaps;

	public void makeBitmap(Context context, String[][] imagenames, String[][] filenames, String[][] images, String[][] hides) {
		// Only the number of rows in imagenames is used here, and a row index passed to download
		// must be below it.
		bitmaps = new Bitmap[imagenames.length][ThumbnailsActivity.MAX_VIEW_THUMBNAILS];
	}

	/**
	 * A hidden row ("true") names a hidden file; a media row names the file and, in filename, its
	 * MediaStore id, with image "false" for a video. A row with no file shows none.
	 */
	public void download(int position, int slot, String imagename, String filename, ImageView imageView, Context context, String image, String hide) {
		// An empty name returns before the view is touched, so the ImageView keeps whatever it
		// showed before.
		if (imagename.equals("")) return;
		if (bitmaps[position][slot] == null) {
			if (hide.equals("true")) bitmaps[position][slot] = ImageDownloader.decodeHidden(imagename);
			else bitmaps[position][slot] = ImageDownloader.mediaThumbnail(context, Long.parseLong(filename), image.equals("false"));
		}
		imageView.setImageBitmap(bitmaps[position][slot]);
	}
}
