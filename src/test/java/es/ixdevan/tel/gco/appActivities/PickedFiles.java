/*
 * Plays the file picker for screen tests. pick(name, content) writes a file into a temp folder and
 * returns a content Uri that names it. pick(screen, button, uri) taps a button and feeds that Uri
 * back as the picker's result. The provider then serves the file's display name through query and
 * its bytes through openFile, both found by the Uri's last path segment.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The file picker's side of the tests: a provider of its own that serves files by name. */
public class PickedFiles extends ContentProvider {

	private static final String AUTHORITY = "es.ixdevan.tel.gco.test.files";
	/**
	 * Static, so every provider instance and every pick shares one folder. Nothing here deletes
	 * it.
	 */
	private static File folder;

	/** Writes the file and gives the content Uri that a picker would hand back for it. */
	static Uri pick(String name, byte[] content) throws IOException {
		// Registers the provider on every call, so each test's content resolver can reach this
		// authority no matter which test called first.
		Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
		if (folder == null) {
			// createTempFile reserves a unique name. Deleting that file and calling mkdirs turns
			// the name into a directory.
			folder = File.createTempFile("picked", "");
			folder.delete();
			folder.mkdirs();
		}
		// Picking the same name again overwrites the earlier content, because the Uri only carries
		// the name.
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		out.write(content);
		out.close();
		return Uri.parse("content://" + AUTHORITY + "/" + name);
	}

	/** Taps the screen's pick button and hands the file back as the picker's result. */
	static void pick(Activity screen, int button, Uri file) {
		screen.findViewById(button).performClick();
		// The click has to start an activity first, because receiveResult replies to that started
		// intent. A button that starts nothing leaves no intent to answer.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(file));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The projection, selection and order are ignored. The cursor always holds a single row
		// with only the display name, which is the last segment of the Uri.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
		cursor.addRow(new Object[] { uri.getLastPathSegment() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// If no file of that name was written, this throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri is reported as plain text, whatever its content.
		return "text/plain";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
