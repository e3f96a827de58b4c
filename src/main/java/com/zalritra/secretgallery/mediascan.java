/*
 * Gathers two sets of paths into one list and hands them to the system scanner in a single call.
 * The first set is every media file found by walking primary external storage. The second is every
 * path that MediaStore's image and video tables still list but that no longer exists on disk.
 * onCreate does all of this synchronously, then sets result 100 and finishes. The system scanner
 * keeps working after this screen has closed.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks the system to scan the media files under primary storage, and the paths that MediaStore
 * still lists whose files are gone, then finishes with result 100 so that the screens below
 * close as well.
 */
public class mediascan extends Activity {

	/**
	 * Filled by both the directory walk and the MediaStore passes, then turned into an array for
	 * one scan request.
	 */
	ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMediaFiles(Environment.getExternalStorageDirectory());
		addGoneFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		addGoneFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		// Null MIME types and a null callback mean the scanner infers types and nothing here waits
		// for completion.
		MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[paths.size()]), null, null);
		setResult(100);
		finish();
	}

	private void addMediaFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory or a non-directory, which ends that
		// branch of the walk.
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) addMediaFiles(file);
			else if (ThumbnailsActivity.isMediaFile(file.getName())) paths.add(file.getPath());
		}
	}

	private void addGoneFiles(Uri uri) {
		// Only the _data column is requested, so column 0 is the file path.
		Cursor cur = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cur == null) return;
		while (cur.moveToNext()) {
			String path = cur.getString(0);
			// Rows with no path are skipped. A path whose file has gone is rescanned, so the
			// system can drop its stale entry.
			if (path != null && !new File(path).exists()) paths.add(path);
		}
		cur.close();
	}
}
