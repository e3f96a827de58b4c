/*
 * Caches grid-cell thumbnails in an array indexed by cell position. makeBitmap or makeStrBitmap
 * must run first to size the array. download then fills a slot the first time its cell is drawn
 * and reuses it afterwards. Hidden files are decoded by decodeHidden, and media files are fetched
 * from MediaStore by mediaThumbnail. Both helpers are static so that ListImageDownloader can share
 * them. In media mode, download looks up the file at the position in the list stored by
 * makeStrBitmap to choose between video and image thumbnails.
 */
package com.zalritra.secretgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Thumbnails for the folder grid's cells, kept by position so that a redrawn cell is not decoded
 * again. In hidden mode the key is the hidden file's path; otherwise it is the MediaStore id of
 * the file at that position.
 */
public class ImageDownloader {

	/** Longest side, in pixels, that a hidden image is scaled down towards. */
	private static final int THUMBNAIL_SIZE = 96;

	private Bitmap[] bitmaps;
	private ArrayList<gridpicture.imageStr> files;

	public void makeBitmap(boolean hide, boolean imagefile, int count, ArrayList<String> hiddenfiles, ArrayList<String> ids) {
		// Each call replaces the whole array, discarding earlier cached bitmaps. count must exceed
		// every position later passed to download.
		bitmaps = new Bitmap[count];
	}

	public void makeStrBitmap(boolean hide, boolean imagefile, int count, ArrayList<gridpicture.imageStr> files) {
		bitmaps = new Bitmap[count];
		this.files = files;
	}

	public void download(boolean hide, int position, String key, ImageView imageView, Context context) {
		// A decode that returned null leaves the slot null, so that cell is tried again on its
		// next draw.
		if (bitmaps[position] == null) {
			if (hide) bitmaps[position] = decodeHidden(key);
			else bitmaps[position] = mediaThumbnail(context, Long.parseLong(key), ThumbnailsActivity.isMovieFile(files.get(position).imageData));
		}
		imageView.setImageBitmap(bitmaps[position]);
	}

	/**
	 * A hidden image (.j, .jp, .p, .g or .b) is decoded from the file itself, scaled down; a hidden
	 * video shows the thumbnail that the hide code wrote in the folder's .thumbnails under the same
	 * name. Either gives null when there is nothing to decode.
	 */
	static Bitmap decodeHidden(String path) {
		String name = path.toLowerCase();
		// Any other suffix is taken as a hidden video, whose picture lives in a sidecar file. For
		// example, "/s/mine/v.m" reads "/s/mine/.thumbnails/v.m".
		if (!(name.endsWith(".j") || name.endsWith(".jp") || name.endsWith(".p") || name.endsWith(".g") || name.endsWith(".b"))) {
			int last = path.lastIndexOf("/");
			return BitmapFactory.decodeFile(path.substring(0, last) + "/.thumbnails/" + path.substring(last + 1));
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels, so the sample size
		// can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// The sample size is the longer side divided by 96 with integer division, so a 1000x600
		// image gives 10. An image under 192 px on its longer side, such as 4x4, gives 0, which is
		// raised to 1 (full size).
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		return BitmapFactory.decodeFile(path, options);
	}

	/** The MediaStore micro thumbnail of a media file, by its id. */
	static Bitmap mediaThumbnail(Context context, long id, boolean video) {
		ContentResolver cr = context.getContentResolver();
		// Video and image thumbnails come from different MediaStore tables, so the flag must match
		// the file's type or the id is looked up in the wrong one.
		if (video) return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}
}
