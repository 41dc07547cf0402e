/*
 * Gives the note screens a shared base: onCreate opens the Evernote session, the preferences, the
 * app folder path and two dialogs that later steps reuse. A creation runs listNotebooks, which
 * finds or makes the named notebook, then createNotes, which builds the titles and the body and
 * hands them to a background NotesCreation task shown by a CreationProgress dialog. Every path
 * that ends a creation without finishing it makes mBtnCreateNotes clickable again. checkFileName
 * and saveText write typed text into the app folder, and every read and write uses the encoding
 * chosen in the settings.
 */
package es.ixdevan.tel.gco.appActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evernote.client.android.AsyncNoteStoreClient;
import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import es.ixdevan.tel.gco.ANB_Creator.R;
import es.ixdevan.tel.gco.logic.CreationProgress;
import es.ixdevan.tel.gco.logic.NoteName;
import es.ixdevan.tel.gco.logic.TagsFormatter;

/**
 * Base of the screens: the Evernote session, the preferences, the app's folder, and the creation
 * of the notes and the saving of texts that the screens start.
 */
public class ParentActivity extends Activity {

	/**
	 * Tests read this same constant, so they reach the service the screens use.
	 */
	public static final EvernoteSession.EvernoteService EVERNOTE_SERVICE =
			EvernoteSession.EvernoteService.SANDBOX;
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

	// The running creation, which cancelNotesCreation stops.
	private static NotesCreation notesCreation;

	protected EvernoteSession mEvernoteSession;
	protected SharedPreferences sharedPref;
	protected Context context = this;
	protected Button mBtnCreateNotes;
	protected boolean dataError;
	protected String notebookName;
	protected String noteTitle;
	protected String text;
	protected int numberOfNotes;
	protected String fileName;
	protected String textIntroduced;
	// The app's folder below getExternalFilesDir(null).
	protected String appDirectory = "/ANB_Creator";
	/**
	 * Full path of the app folder, set in onCreate; checkFileName depends on it, so it is valid
	 * only after onCreate.
	 */
	protected String samplesFolder;
	protected Uri templateUri;
	protected Uri defFileUri;
	protected boolean bTemplate;
	protected boolean bDefinitionFile;
	protected AlertDialog alertDialogNumNotes;
	protected AlertDialog.Builder alertDialogBuilderFileName;
	protected AlertDialog alertDialogNameFile;

	// The answer No to a question before a creation.
	private final DialogInterface.OnClickListener giveBackCreateButton =
			new DialogInterface.OnClickListener() {
				// Makes the create button clickable again so the user can change the fields and
				// retry; both the too-many-notes and the notebook-exists questions use it.
				public void onClick(DialogInterface dialog, int which) {
					mBtnCreateNotes.setClickable(true);
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEvernoteSession = EvernoteSession.getInstance(this, CONSUMER_KEY, CONSUMER_SECRET,
				EVERNOTE_SERVICE, true);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// appDirectory starts with a slash, so plain concatenation gives a subfolder of the app's
		// external files folder.
		samplesFolder = getExternalFilesDir(null).getPath() + appDirectory;

		// Built once and reused: Yes goes on to listNotebooks and No gives the button back, and
		// since it is not cancelable one of the two always runs.
		alertDialogNumNotes = new AlertDialog.Builder(this)
				.setMessage(R.string.alert_number_too_large)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listNotebooks();
					}
				})
				.setNegativeButton(R.string.no, giveBackCreateButton)
				.create();

		// Holds only the title, the message and a Cancel button that just closes the dialog.
		alertDialogBuilderFileName = new AlertDialog.Builder(this)
				.setTitle(R.string.save_text_title)
				.setMessage(R.string.file_name_text)
				.setNegativeButton(R.string.cancel, null);
	}

	protected void showDataError(EditText editText, String message) {
		editText.setError(message);
	}

	/**
	 * Looks for the notebook by name: an existing one is used if the user agrees, else it is
	 * created. Then the notes are created in it.
	 */
	protected void listNotebooks() {
		// failure names the step under way and is moved forward before each step, so the single
		// catch reports the step that threw: creating the client, listing notebooks or creating
		// the notebook.
		int failure = R.string.error_creating_notestore;
		try {
			final AsyncNoteStoreClient noteStore =
					mEvernoteSession.getClientFactory().createNoteStoreClient();
			failure = R.string.error_listing_notebooks;
			for (final Notebook notebook : noteStore.listNotebooks()) {
				// Names are compared exactly, case included; the first match ends the search, and
				// the creation then waits for the dialog's Yes.
				if (notebook.getName().equals(notebookName)) {
					new AlertDialog.Builder(this)
							.setMessage(R.string.alert_notebook_exists)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									createNotes(noteStore, notebook.getGuid());
								}
							})
							.setNegativeButton(R.string.no, giveBackCreateButton)
							.show();
					return;
				}
			}
			failure = R.string.error_creating_notebook;
			Notebook notebook = new Notebook();
			notebook.setName(notebookName);
			// Reached only when no notebook has the name; the new notebook's guid receives the
			// notes.
			createNotes(noteStore, noteStore.createNotebook(notebook).getGuid());
		} catch (Exception e) {
			// Reports the step held in failure, plus Evernote's reason when one is known, and
			// gives the button back through showCreationError.
			showCreationError(failure, e);
		}
	}

	/**
	 * Static like notesCreation, so it can be called without holding the screen; it does nothing
	 * when no creation has started.
	 */
	public static void cancelNotesCreation() {
		if (notesCreation != null) {
			// cancel(false) does not interrupt the note being sent; doInBackground checks
			// isCancelled before each note, so the loop ends after the current one and onCancelled
			// runs instead of onPostExecute.
			notesCreation.cancel(false);
		}
	}

	/** Dialog 0, the only one: a creation was canceled. */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.creation_canceled_label)
				.setMessage(R.string.creation_canceled_text)
				.setPositiveButton(R.string.accept, null)
				.create();
	}

	/** Saves textIntroduced as fileName in the app's folder, asking before overwriting. */
	protected void checkFileName() {
		final File file = new File(samplesFolder, fileName);
		// An existing file is replaced only after Yes; No leaves both the file and the name dialog
		// as they are.
		if (file.exists()) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.alert_file_exists)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							saveText(file);
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
		} else {
			saveText(file);
		}
	}

	private void saveText(File file) {
		try {
			// Creates the app folder on the first save; when the folder already exists, mkdirs
			// just returns false.
			file.getParentFile().mkdirs();
			// An unknown charset name in the settings throws UnsupportedEncodingException, which
			// is an IOException, so it ends in the catch below.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding());
			try {
				writer.write(textIntroduced);
			} finally {
				writer.close();
			}
			Toast.makeText(this, R.string.text_saved, Toast.LENGTH_LONG).show();
			// The name dialog is dismissed only after a successful save, so after a failure it
			// stays open for another attempt.
			alertDialogNameFile.dismiss();
		} catch (IOException e) {
			Toast.makeText(this, R.string.err_saving_file, Toast.LENGTH_LONG).show();
			Log.e("Assessment Notebook Creator", "Saving " + file, e);
		}
	}

	private String encoding() {
		return sharedPref.getString(SettingsActivity.KEY_PREF_ENCODING, "UTF-8");
	}

	private String readText(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			// The whole file is collected as bytes before decoding, so a multi-byte character
			// split between two 4096-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString(encoding());
		} finally {
			in.close();
		}
	}

	/**
	 * Titles: one per non-blank line of the definition file, else the numbered note title. Body:
	 * the template's or the typed text for the Elegant style, else empty.
	 */
	private void createNotes(AsyncNoteStoreClient noteStore, String notebookGuid) {
		List<String> titles = new ArrayList<String>();
		String body = "";
		try {
			if (defFileUri != null) {
				// Splits on both \n and \r\n; trimming drops blank and whitespace-only lines and
				// edge spaces, so "Ann\n\n \t\nBob\r\n Carl \n" gives Ann, Bob and Carl.
				for (String line : readText(defFileUri).split("\r?\n")) {
					if (line.trim().length() > 0) {
						titles.add(line.trim());
					}
				}
			} else {
				// Without a definition file, NoteName numbers noteTitle from 1 to numberOfNotes,
				// padded unless the setting turns padding off.
				boolean padding = sharedPref.getBoolean(SettingsActivity.KEY_PREF_PADDING, true);
				for (int i = 1; i <= numberOfNotes; i++) {
					titles.add(NoteName.setNoteName(numberOfNotes, i, noteTitle, padding));
				}
			}
			// Only the Elegant screen, or the Advanced screen with its Elegant style checked, gets
			// a body; other notes keep an empty en-note element.
			if (this instanceof ElegantNotes || (this instanceof AdvancedNotes
					&& ((RadioButton) findViewById(R.id.RadioButtonElegant)).isChecked())) {
				body = TagsFormatter.formatTags(bTemplate ? readText(templateUri) : text);
			}
		} catch (IOException e) {
			// A file that cannot be read stops the creation before any progress dialog or task
			// exists, and the button is given back.
			Toast.makeText(this, R.string.err_getting_file, Toast.LENGTH_LONG).show();
			mBtnCreateNotes.setClickable(true);
			return;
		}
		CreationProgress creationProgress = new CreationProgress(this, titles.size());
		creationProgress.open();
		// Kept in the static field so cancelNotesCreation can reach it; a later creation replaces
		// it.
		notesCreation = new NotesCreation(noteStore, notebookGuid, titles,
				ENML_HEADER + "<en-note>" + body + "</en-note>", creationProgress);
		notesCreation.execute();
	}

	/** Shows what failed, followed by the reason Evernote gave when there is a string for it. */
	private void showCreationError(int failure, Exception e) {
		// 0 means no reason string; getIdentifier also returns 0 when there is no string named
		// error_ plus the error code, so an unknown code adds nothing.
		int reason = 0;
		if (e instanceof EDAMUserException) {
			reason = getResources().getIdentifier("error_" + ((EDAMUserException) e).getErrorCode(),
					"string", getPackageName());
		} else if (e instanceof EDAMNotFoundException) {
			reason = R.string.error_EDAMNotFoundException;
		} else if (e instanceof EDAMSystemException) {
			reason = R.string.error_EDAMSystemException;
		} else if (e instanceof TTransportException) {
			reason = R.string.error_TTransport;
		}
		String message = getString(failure);
		if (reason != 0) {
			message += " " + getString(reason);
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		Log.e("Assessment Notebook Creator", message, e);
		mBtnCreateNotes.setClickable(true);
	}

	/** Creates the notes one by one in the background, stopping after the note under way when canceled. */
	private class NotesCreation extends AsyncTask<Void, Integer, Exception> {
		private final AsyncNoteStoreClient noteStore;
		private final String notebookGuid;
		private final List<String> titles;
		private final String content;
		private final CreationProgress creationProgress;

		NotesCreation(AsyncNoteStoreClient noteStore, String notebookGuid, List<String> titles,
				String content, CreationProgress creationProgress) {
			this.noteStore = noteStore;
			this.notebookGuid = notebookGuid;
			this.titles = titles;
			this.content = content;
			this.creationProgress = creationProgress;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			// Each round creates one note synchronously on the background thread, and the cancel
			// check runs only between notes.
			for (int i = 0; i < titles.size() && !isCancelled(); i++) {
				Note note = new Note();
				note.setTitle(titles.get(i));
				note.setNotebookGuid(notebookGuid);
				note.setContent(content);
				try {
					noteStore.createNote(note);
				} catch (Exception e) {
					// The first failing note ends the loop and its exception becomes the result;
					// notes created before it stay in the notebook.
					return e;
				}
				// Reports how many notes are done, for example 12 after the last of twelve, and
				// CreationProgress receives it on the main thread.
				publishProgress(i + 1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			creationProgress.updateProgress(values);
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (e != null) {
				CreationProgress.progress.dismiss();
				showCreationError(R.string.err_creating_note, e);
			}
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread after a cancel, in place of onPostExecute, and gives the
			// create button back.
			mBtnCreateNotes.setClickable(true);
		}
	}
}
