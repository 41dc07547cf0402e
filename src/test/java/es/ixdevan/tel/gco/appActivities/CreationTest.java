/*
 * Robolectric tests that fill in the note screens, press their create button and read back,
 * through the same note store, the notebooks and notes that resulted. Helpers type into fields,
 * answer the latest alert, and idle the main looper until the creation shows its Accept button or
 * gives the create button back. Each test logs in first and uses its own notebook names, since
 * notes are looked up by notebook name.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.evernote.client.android.AsyncNoteStoreClient;
import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.ixdevan.tel.gco.ANB_Creator.R;
import es.ixdevan.tel.gco.logic.CreationProgress;

/** Notes created through the note store, and the checks before it. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {

	private static final String EMPTY = "<en-note></en-note>";

	private EvernoteSession session;
	private AsyncNoteStoreClient store;

	@Before
	public void logIn() throws Exception {
		// Built with ParentActivity.EVERNOTE_SERVICE so the tests reach the same service as the
		// screens; some tests log out to check that login is required.
		session = EvernoteSession.getInstance(null, null, null, ParentActivity.EVERNOTE_SERVICE, true);
		session.authenticate(null);
		store = session.getClientFactory().createNoteStoreClient();
	}

	private List<Note> notes(String notebookName) throws Exception {
		for (Notebook notebook : store.listNotebooks()) {
			if (notebook.getName().equals(notebookName)) {
				NoteFilter filter = new NoteFilter();
				filter.setNotebookGuid(notebook.getGuid());
				// Reads up to 2000 notes from the start of the notebook; a name with no notebook
				// gives an empty list.
				return store.findNotes(filter, 0, 2000).getNotes();
			}
		}
		return new ArrayList<Note>();
	}

	private List<String> titles(String notebookName) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Note note : notes(notebookName)) {
			titles.add(note.getTitle());
		}
		return titles;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static <T extends ParentActivity> T basicOrElegant(Class<T> screen, String notebook,
			String title, String number) {
		T activity = Robolectric.setupActivity(screen);
		type(activity, R.id.text_notebookName, notebook);
		type(activity, R.id.text_noteTitle, title);
		type(activity, R.id.numberOfNotes, number);
		return activity;
	}

	private static void click(ParentActivity screen) {
		screen.mBtnCreateNotes.performClick();
		// Idling the main looper runs what the click posted, such as dialogs and task callbacks.
		ShadowLooper.idleMainLooper();
	}

	private static void create(ParentActivity screen) throws InterruptedException {
		click(screen);
		await(screen);
	}

	private static void await(ParentActivity screen) throws InterruptedException {
		// The creation ends with the Accept button, or gives the create button back.
		for (int i = 0; i < 500 && !screen.mBtnCreateNotes.isClickable() && !accepting(screen); i++) {
			// At most 500 rounds of 10 ms, about five seconds, each followed by running the main
			// looper so the background task's results are delivered.
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private static boolean accepting(Context context) {
		// The progress dialog's neutral button reading Accept marks a finished creation.
		return CreationProgress.progress != null && context.getString(R.string.accept).equals(
				CreationProgress.progress.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	private static void answer(int button) {
		// Acts on the most recent alert dialog, which is the question the last click raised.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void basicNotesFillTheNotebookAndAcceptFinishes() throws Exception {
		BasicNotes basic = basicOrElegant(BasicNotes.class, "Maths", "Exam", "12");
		create(basic);

		List<String> expected = new ArrayList<String>();
		// Twelve notes get two-digit titles, Exam01 to Exam12.
		for (int i = 1; i <= 12; i++) {
			expected.add(String.format("Exam%02d", i));
		}
		assertEquals(expected, titles("Maths"));
		// A Basic note has an empty en-note body after the XML header.
		assertTrue(notes("Maths").get(0).getContent().endsWith(EMPTY));
		assertTrue(accepting(basic));
		assertEquals(12, CreationProgress.progress.getProgress());
		CreationProgress.progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Pressing Accept finishes the screen.
		assertTrue(basic.isFinishing());
	}

	@Test
	public void basicChecksEveryFieldAtOnceAndLoginFirst() throws Exception {
		// Robolectric's shadow of this service records how long the screens vibrated.
		Vibrator vibrator = (Vibrator) Robolectric.setupActivity(BasicNotes.class)
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A blank notebook name, an empty title and zero notes are all flagged in the same
		// attempt.
		BasicNotes basic = basicOrElegant(BasicNotes.class, "  ", "", "0");
		PreferenceManager.getDefaultSharedPreferences(basic).edit()
				.putBoolean("pref_vibration", false).commit();
		create(basic);
		assertEquals(basic.getString(R.string.empty_content_error),
				((EditText) basic.findViewById(R.id.text_notebookName)).getError());
		assertEquals(basic.getString(R.string.empty_content_error),
				((EditText) basic.findViewById(R.id.text_noteTitle)).getError());
		assertEquals(basic.getString(R.string.invalid_number_error),
				((EditText) basic.findViewById(R.id.numberOfNotes)).getError());
		// With vibration off in the preferences, the errors cause no vibration.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		PreferenceManager.getDefaultSharedPreferences(basic).edit()
				.putBoolean("pref_vibration", true).commit();
		type(basic, R.id.text_notebookName, "Physics");
		type(basic, R.id.text_noteTitle, "Exam");
		// 1001 is a valid number but over the limit, and once vibration is on the error vibrates
		// for 100 ms.
		type(basic, R.id.numberOfNotes, "1001");
		create(basic);
		assertNull(((EditText) basic.findViewById(R.id.text_notebookName)).getError());
		assertEquals(basic.getString(R.string.number_too_large_error),
				((EditText) basic.findViewById(R.id.numberOfNotes)).getError());
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		// Logged out, a valid form is refused with a toast, the button stays usable, the settings
		// screen is started and nothing is created.
		session.logOut(null);
		type(basic, R.id.numberOfNotes, "3");
		click(basic);
		assertEquals(basic.getString(R.string.error_requires_login), ShadowToast.getTextOfLatestToast());
		assertTrue(basic.mBtnCreateNotes.isClickable());
		Intent settings = shadowOf(basic).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(titles("Physics").isEmpty());
	}

	/** No to the question before the creation gives the button back; asked again, Yes creates. */
	private void answerNoThenYes(BasicNotes basic, int question, String notebook) throws Exception {
		// The first click asks the question, and No must leave the notebook without notes.
		click(basic);
		assertEquals(basic.getString(question), latestAlert());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(basic.mBtnCreateNotes.isClickable());
		assertTrue(titles(notebook).isEmpty());

		click(basic);
		answer(DialogInterface.BUTTON_POSITIVE);
		await(basic);
	}

	@Test
	public void moreThan200NotesAsksFirst() throws Exception {
		// 201 notes passes the 200-note question threshold, and the titles get three-digit
		// numbers.
		BasicNotes basic = basicOrElegant(BasicNotes.class, "Big", "T", "201");
		answerNoThenYes(basic, R.string.alert_number_too_large, "Big");
		List<String> titles = titles("Big");
		assertEquals(201, titles.size());
		assertEquals(Arrays.asList("T001", "T010", "T201"),
				Arrays.asList(titles.get(0), titles.get(9), titles.get(200)));
	}

	@Test
	public void existingNotebookIsUsedOnlyWhenTheUserAgrees() throws Exception {
		Notebook shared = new Notebook();
		shared.setName("Shared");
		// Made beforehand so the screen finds an existing notebook with that name.
		store.createNotebook(shared);

		BasicNotes basic = basicOrElegant(BasicNotes.class, "Shared", "Q", "2");
		answerNoThenYes(basic, R.string.alert_notebook_exists, "Shared");
		assertEquals(Arrays.asList("Q1", "Q2"), titles("Shared"));
		int named = 0;
		for (Notebook notebook : store.listNotebooks()) {
			named += notebook.getName().equals("Shared") ? 1 : 0;
		}
		// Exactly one notebook is named Shared, so agreeing reused it instead of creating another.
		assertEquals(1, named);
	}

	@Test
	public void cancelStopsAfterTheCurrentNote() throws Exception {
		BasicNotes basic = basicOrElegant(BasicNotes.class, "Halted", "H", "50");
		// The store is held, so the background creation waits in its first note.
		synchronized (store) {
			// While the monitor is held, the Cancel press on the progress dialog's neutral button
			// is handled before the first note can finish.
			click(basic);
			CreationProgress.progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
		}
		await(basic);
		// Cancel stops after the note under way, so at most one note exists.
		assertTrue(titles("Halted").size() <= 1);
		assertEquals(basic.getString(R.string.creation_canceled), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the canceled-creation dialog from onCreateDialog.
		AlertDialog canceled = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(canceled.isShowing());
		assertEquals(basic.getString(R.string.creation_canceled_label),
				shadowOf(canceled).getTitle().toString());
		assertEquals(basic.getString(R.string.creation_canceled_text),
				shadowOf(canceled).getMessage().toString());
	}

	@Test
	public void elegantNotesHoldTheTextOrTheTemplate() throws Exception {
		// 99999999999 is beyond the int range, so it counts as an invalid number rather than a
		// too-large one.
		ElegantNotes elegant = basicOrElegant(ElegantNotes.class, "Letters", "L", "99999999999");
		type(elegant, R.id.text_noteText, "<B class=\"X\">Dear</B> Student");
		click(elegant);
		assertEquals(elegant.getString(R.string.invalid_number_error),
				((EditText) elegant.findViewById(R.id.numberOfNotes)).getError());
		type(elegant, R.id.numberOfNotes, "2");
		create(elegant);
		assertEquals(Arrays.asList("L1", "L2"), titles("Letters"));
		// The tag is lowercased, its attribute value included, while the text outside it keeps its
		// case.
		assertTrue(notes("Letters").get(1).getContent()
				.endsWith("<en-note><b class=\"x\">Dear</b> Student</en-note>"));

		elegant = basicOrElegant(ElegantNotes.class, "Templates", "T", "1");
		// With ISO-8859-1 chosen, the template's bytes are decoded in that charset, so the ñ
		// survives.
		PreferenceManager.getDefaultSharedPreferences(elegant).edit()
				.putString("pref_encoding", "ISO-8859-1").commit();
		PickedFiles.pick(elegant, R.id.selTemplate_button, PickedFiles.pick("model.txt",
				"<P>Año</P>".getBytes(StandardCharsets.ISO_8859_1)));
		create(elegant);
		assertTrue(notes("Templates").get(0).getContent().endsWith("<en-note><p>Año</p></en-note>"));
	}

	@Test
	public void advancedNotesFollowTheDefinitionFileAndStyle() throws Exception {
		AdvancedNotes advanced = Robolectric.setupActivity(AdvancedNotes.class);
		type(advanced, R.id.text_notebookName, "Groups");
		session.logOut(null);
		click(advanced);
		// Logged out, the click hands the button back at once.
		assertTrue(advanced.mBtnCreateNotes.isClickable());
		session.authenticate(null);
		create(advanced);
		// Logged in but with no style chosen, the creation is refused and no notebook is filled.
		assertEquals(advanced.getString(R.string.empty_style_error), ShadowToast.getTextOfLatestToast());
		assertTrue(titles("Groups").isEmpty());

		PickedFiles.pick(advanced, R.id.selDefFile_button, PickedFiles.pick("groups.txt",
				"Ann\n\n \t\nBob\r\n Carl \n".getBytes(StandardCharsets.UTF_8)));
		// Blank and whitespace-only lines are not counted, which leaves three.
		assertEquals(advanced.getString(R.string.lines) + " 3", ShadowToast.getTextOfLatestToast());
		advanced.findViewById(R.id.RadioButtonBasic).performClick();
		create(advanced);
		assertEquals(Arrays.asList("Ann", "Bob", "Carl"), titles("Groups"));
		// With the Basic style, the third note's body is empty.
		assertTrue(notes("Groups").get(2).getContent().endsWith(EMPTY));

		type(advanced, R.id.text_notebookName, "Groups styled");
		advanced.findViewById(R.id.RadioButtonElegant).performClick();
		type(advanced, R.id.text_noteText, "Welcome");
		create(advanced);
		assertEquals(Arrays.asList("Ann", "Bob", "Carl"), titles("Groups styled"));
		// With the Elegant style, each note named from the definition file carries the typed text.
		assertTrue(notes("Groups styled").get(0).getContent().endsWith("<en-note>Welcome</en-note>"));
	}

	@Test
	public void refusedNoteShowsItsError() throws Exception {
		// The store refuses this 300-character title, so the first note fails with
		// BAD_DATA_FORMAT.
		char[] longTitle = new char[300];
		Arrays.fill(longTitle, 'x');
		BasicNotes basic = basicOrElegant(BasicNotes.class, "Refused", new String(longTitle), "3");
		create(basic);
		// The toast joins the failed step and the reason with a space.
		assertEquals(basic.getString(R.string.err_creating_note) + " "
				+ basic.getString(R.string.error_BAD_DATA_FORMAT), ShadowToast.getTextOfLatestToast());
		// The progress dialog is closed and, since the first note failed, the notebook holds no
		// notes.
		assertFalse(CreationProgress.progress.isShowing());
		assertTrue(titles("Refused").isEmpty());
	}
}
