/*
 * Robolectric tests of the file handling shared by the Elegant and Advanced screens. They cover
 * saving typed text through the file-name dialog, the overwrite question, and picking, rejecting
 * and viewing template and definition files, including after the screen is recreated. Files are
 * picked through PickedFiles and read back as UTF-8.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.ixdevan.tel.gco.ANB_Creator.R;

/** Typed text saved as a file, and the picked files taken and viewed. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	private static void saveAs(ParentActivity screen, String name) {
		// Opens the file-name dialog, types the name and presses its positive button, idling the
		// looper after each press so the dialogs appear.
		screen.findViewById(R.id.saveText_button).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) screen.alertDialogNameFile.findViewById(R.id.fileName)).setText(name);
		screen.alertDialogNameFile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String read(File file) throws Exception {
		// Decoded as UTF-8, the encoding the screens use when no preference is stored.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void typedTextIsSavedInTheAppFolder() throws Exception {
		ElegantNotes elegant = Robolectric.setupActivity(ElegantNotes.class);
		EditText text = elegant.findViewById(R.id.text_noteText);
		text.setText("Name: ____");
		assertEquals(View.VISIBLE, elegant.findViewById(R.id.saveText_button).getVisibility());

		saveAs(elegant, "exam.TXT");
		// An upper-case extension is refused, and the dialog stays open for another name.
		assertEquals(elegant.getString(R.string.invalid_extension), ShadowToast.getTextOfLatestToast());
		assertTrue(elegant.alertDialogNameFile.isShowing());

		saveAs(elegant, "exam.txt");
		// Saved under ANB_Creator inside the app's external files folder, the folder that
		// checkFileName builds.
		File saved = new File(elegant.getExternalFilesDir(null), "ANB_Creator/exam.txt");
		assertEquals("Name: ____", read(saved));
		assertEquals(elegant.getString(R.string.text_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(elegant.alertDialogNameFile.isShowing());

		AdvancedNotes advanced = Robolectric.setupActivity(AdvancedNotes.class);
		advanced.findViewById(R.id.RadioButtonElegant).performClick();
		((EditText) advanced.findViewById(R.id.text_noteText)).setText("Surname: ____");
		// The same name from another screen, so the overwrite question appears and the file keeps
		// its old text until Yes.
		saveAs(advanced, "exam.txt");
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(advanced.getString(R.string.alert_file_exists),
				shadowOf(overwrite).getMessage().toString());
		assertEquals("Name: ____", read(saved));
		overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Surname: ____", read(saved));
	}

	private static void assertViewOpensEditor(Activity screen, int button, Uri file) {
		screen.findViewById(button).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		// Viewing starts an edit action on the picked file's Uri.
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(file, edit.getData());
	}

	@Test
	public void pickedFilesAreTakenAndViewedAcrossRotation() throws Exception {
		ActivityController<ElegantNotes> controller =
				Robolectric.buildActivity(ElegantNotes.class).setup();
		ElegantNotes elegant = controller.get();
		Uri pdf = PickedFiles.pick("model.pdf", new byte[0]);
		// A .pdf is refused with invalid_format and nothing is kept, so viewing reports that there
		// is no template.
		PickedFiles.pick(elegant, R.id.selTemplate_button, pdf);
		assertEquals(elegant.getString(R.string.invalid_format), ShadowToast.getTextOfLatestToast());
		elegant.findViewById(R.id.viewTemplate_button).performClick();
		assertEquals(elegant.getString(R.string.empty_template_file_error),
				ShadowToast.getTextOfLatestToast());

		Uri template = PickedFiles.pick("model.txt", "<p>x</p>".getBytes(StandardCharsets.UTF_8));
		PickedFiles.pick(elegant, R.id.selTemplate_button, template);
		EditText text = elegant.findViewById(R.id.text_noteText);
		// A taken template replaces the text box content with its name and disables typing.
		assertEquals(elegant.getString(R.string.template_selected) + " model.txt", text.getText().toString());
		assertFalse(text.isEnabled());
		// Recreating the screen keeps the chosen template, and a pdf picked afterwards is refused
		// while the template stays.
		elegant = controller.recreate().get();
		assertEquals(View.VISIBLE, elegant.findViewById(R.id.viewTemplate_button).getVisibility());
		PickedFiles.pick(elegant, R.id.selTemplate_button, pdf);
		assertViewOpensEditor(elegant, R.id.viewTemplate_button, template);

		ActivityController<AdvancedNotes> advancedController =
				Robolectric.buildActivity(AdvancedNotes.class).setup();
		AdvancedNotes advanced = advancedController.get();
		PickedFiles.pick(advanced, R.id.selDefFile_button, pdf);
		// A refused definition file leaves nothing to view.
		advanced.findViewById(R.id.viewDefFile_button).performClick();
		assertEquals(advanced.getString(R.string.empty_group_def_file_error),
				ShadowToast.getTextOfLatestToast());
		PickedFiles.pick(advanced, R.id.selTemplate_button, template);
		// On the Advanced screen too, a later pdf pick leaves the earlier template in place.
		PickedFiles.pick(advanced, R.id.selTemplate_button, pdf);
		assertViewOpensEditor(advanced, R.id.viewTemplate_button, template);
		Uri groups = PickedFiles.pick("groups.txt", "A\nB\nC\n".getBytes(StandardCharsets.UTF_8));
		PickedFiles.pick(advanced, R.id.selDefFile_button, groups);
		// Picking a definition file reports its line count and shows its name.
		assertEquals(advanced.getString(R.string.lines) + " 3", ShadowToast.getTextOfLatestToast());
		assertEquals("groups.txt",
				((EditText) advanced.findViewById(R.id.text_groupDefFile)).getText().toString());
		advanced = advancedController.recreate().get();
		// The definition file also survives recreation.
		assertViewOpensEditor(advanced, R.id.viewDefFile_button, groups);
	}
}
