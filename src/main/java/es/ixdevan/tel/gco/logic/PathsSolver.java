/*
 * Resolves a picked file's Uri into a path string, querying the content provider's data column
 * when the Uri is not a file Uri.
 */
package es.ixdevan.tel.gco.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked file into the path handed to a viewer.
 */
public class PathsSolver {

	/**
	 * A file Uri gives its path, a content Uri the file path its provider reports. A provider that
	 * reports none keeps the Uri itself, which the viewer can still open.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			// getColumnIndex gives -1 when the provider has no data column, and moveToFirst fails
			// on an empty result; either way path stays null.
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		return path != null ? path : uri.toString();
	}
}
