// Stand-in for Android's media provider, which the host here (Robolectric) lacks. It answers
// MediaStore queries on images and videos, and on one row's URI (.../media/ID), with the columns
// _id and _data, by walking primary external storage. Only tests and the start register it, with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); it is not in the manifest.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalritra.secretgallery.ThumbnailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };

    /** Each path keeps the id it was first given. */
    private final HashMap<String, Long> ids = new HashMap<String, Long>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Paths look like external/images/media or external/video/media, then an optional id. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        ArrayList<File> files = new ArrayList<File>();
        walk(Environment.getExternalStorageDirectory(), segments.get(1).equals("video"), files);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (File file : files) {
            long id = idOf(file.getPath());
            if (segments.size() > 3 && id != Long.parseLong(segments.get(3))) continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                row.add(column.equals(MediaStore.MediaColumns._ID) ? (Object) id
                        : column.equals(MediaStore.MediaColumns.DATA) ? file.getPath() : null);
            }
        }
        return cursor;
    }

    private void walk(File dir, boolean video, ArrayList<File> files) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File file : list) {
            if (file.isDirectory()) walk(file, video, files);
            else if (ThumbnailsActivity.isMediaFile(file.getName()) && ThumbnailsActivity.isMovieFile(file.getName()) == video) files.add(file);
        }
    }

    private synchronized long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike Android's provider; insert, delete and update below also
        // change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
