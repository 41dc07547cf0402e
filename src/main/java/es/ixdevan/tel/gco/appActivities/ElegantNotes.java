/*
 * Collects a notebook name, a note title, a note count and either typed text or a picked
 * plain-text template, checks them and starts note creation. Typing into the text field reveals
 * the save button, whose dialog asks for a .txt file name and hands the text to checkFileName.
 * Picking a template through the system chooser instead locks the text field, hides the save
 * button and shows the view button. The template Uri and the bTemplate flag are shared by the
 * picker result, the view button and the instance-state methods, which save and restore both so
 * the locked layout survives recreation. checkData requires an Evernote login, then checks every
 * field before calling listNotebooks or showing a confirmation dialog.
 */
package es.ixdevan.tel.gco.appActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.ixdevan.tel.gco.ANB_Creator.R;
import es.ixdevan.tel.gco.logic.PathsSolver;

/**
 * Activity of the <bold>elegant</bold> method for creating notes
 * 
 */
public class ElegantNotes extends ParentActivity {

	/**
	 * Request code passed to startActivityForResult by the template picker and matched in
	 * onActivityResult; results with any other code are ignored there.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	private EditText mEditTextNotebookName;
	private EditText mEditTextNoteTitle;
	private EditText mEditTextNumber;
	private EditText mEditTextNoteText;
	private Button mBtnSaveText;
	private Button mBtnViewTemplate;
	private Button mBtnSelectTemplate;
	private boolean vibrationPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.elegant_notes);

		mEditTextNotebookName = findViewById(R.id.text_notebookName);
		mEditTextNoteTitle = findViewById(R.id.text_noteTitle);
		mEditTextNumber = findViewById(R.id.numberOfNotes);
		mEditTextNoteText = findViewById(R.id.text_noteText);
		mBtnSaveText = findViewById(R.id.saveText_button);
		mBtnViewTemplate = findViewById(R.id.viewTemplate_button);
		mBtnSelectTemplate = findViewById(R.id.selTemplate_button);
		// Stored in an inherited field; checkData turns its clickability off while validating and
		// back on only when validation stops early.
		mBtnCreateNotes = findViewById(R.id.create_button);

		//Not show buttons by default
		mBtnSaveText.setVisibility(View.GONE);
		// The view button becomes visible only once a template has been picked or restored, so its
		// click handler normally runs with bTemplate set.
		mBtnViewTemplate.setVisibility(View.GONE);

		mEditTextNoteText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void afterTextChanged(Editable s) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start,
				int before, int count) {
				// Shows the save button only while the field holds at least one character, and
				// hides it again when the field is emptied. The picker result also sets this
				// field's text, which triggers this listener, so that code hides the button again
				// afterwards.
				if(s.length() != 0) {
					mBtnSaveText.setVisibility(View.VISIBLE);
				} else {
					mBtnSaveText.setVisibility(View.GONE);
				}
			}
		});

		mBtnSaveText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint({"InflateParams", "NewApi"})
			public void onClick(View v) {
				LayoutInflater layoutInflater= LayoutInflater.from(context);
				View fileNameView = layoutInflater.inflate(R.layout.file_name_dialog, null);					
				final EditText fileNameEditText = fileNameView.findViewById(R.id.fileName);
								// Configuration of file name dialog builder
				alertDialogBuilderFileName.setView(fileNameView);

				// On FROYO and later, the positive button is given a null listener and its click
				// handler is replaced once the dialog is shown, so a rejected name leaves the
				// dialog open. The older branch uses the builder's listener, after which the
				// dialog closes whatever the outcome.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					alertDialogBuilderFileName.setPositiveButton(R.string.ok, null);
					alertDialogNameFile = alertDialogBuilderFileName.create();
					alertDialogNameFile.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							Button positiveClickButton = alertDialogNameFile.getButton(DialogInterface.BUTTON_POSITIVE);
							positiveClickButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View vWrite) {
									fileName = fileNameEditText.getText().toString();
									// Compares the text after the last dot, case-sensitively.
									// "notes.txt" yields "txt" and passes, and "notes.TXT" fails.
									// For "notes", lastIndexOf returns -1, so the whole name is
									// compared and fails.
									if(!fileName.substring(fileName.lastIndexOf(".")+1).equals("txt")) {
										Toast.makeText(getApplicationContext(), R.string.invalid_extension, 
												Toast.LENGTH_LONG).show();
									} else {
										// The note text is captured only after the name is
										// accepted, for checkFileName to use.
										textIntroduced = mEditTextNoteText.getText().toString();
										checkFileName();
									}
								}
							});
						}
					});
				} else {
					alertDialogBuilderFileName.setPositiveButton(R.string.ok, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							fileName = fileNameEditText.getText().toString();
							if(!fileName.substring(fileName.lastIndexOf(".")+1).equals("txt")) {
								Toast.makeText(getApplicationContext(), R.string.invalid_extension, 
										Toast.LENGTH_LONG).show();
							} else {
								textIntroduced = mEditTextNoteText.getText().toString();
								checkFileName();
							}
						}
					});

					alertDialogNameFile = alertDialogBuilderFileName.create();
				}
				alertDialogNameFile.show();
			}
		});

		mBtnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent chooseFile;
				Uri folderUri;

				chooseFile = new Intent(Intent.ACTION_GET_CONTENT);

				// Initial folder: app-specific external directory when available, otherwise external storage root
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folderUri = Uri.parse(context.getExternalFilesDir(null).getPath() + 
							appDirectory);
				} else {
					folderUri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + 
							appDirectory);
				}

				chooseFile.setDataAndType(folderUri, "text/plain");
				startActivityForResult(Intent.createChooser(chooseFile, "Open folder"), PICKFILE_RESULT_CODE);				
			}
		});

		mBtnViewTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bTemplate) {
					Intent intent = new Intent(Intent.ACTION_EDIT);
					String path;
					Uri uri;

					// The stored content Uri is turned into a path by PathsSolver and parsed back
					// into a Uri. An ACTION_EDIT intent then passes it with the text/plain type to
					// an app that can edit it.
					path = PathsSolver.getPath(ElegantNotes.this, templateUri);
					uri = Uri.parse(path);
					intent.setDataAndType(uri, "text/plain");

					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.empty_template_file_error, 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// sharedPref is read in checkData when validation fails, so it must be set here before any
		// creation attempt.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	}


	/**
	 * Method that is called when we return from the file chooser.
	 * Stores the selected template file if it is a text file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case PICKFILE_RESULT_CODE:
			if(resultCode==RESULT_OK){
				String templateName;
				try {
					// A missing Uri, a failed query or an unreadable name column throws into the
					// catch below, which only shows an error toast.
					Uri pickedUri = data.getData();

					Cursor returnCursor = getContentResolver().query(pickedUri
							, null, null, null, null);
					// Takes the file name from the display-name column of the provider's first
					// row, because the content Uri itself need not contain it.
					int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					returnCursor.moveToFirst();
					templateName= returnCursor.getString(nameIndex);					
					returnCursor.close();

					// Same extension rule as the save dialog: only names whose last dot is
					// followed by lowercase "txt" are accepted.
					if(!templateName.substring(templateName.lastIndexOf(".")+1).equals("txt")) {
						Toast.makeText(getApplicationContext(), R.string.invalid_format,
								Toast.LENGTH_LONG).show();						
					} else {
						Toast.makeText(getApplicationContext(), 
								getString(R.string.template_selected) + " " + templateName,
								Toast.LENGTH_LONG).show();
						// Putting this label into the text field also makes the non-empty text
						// check in checkData pass when a template is used instead of typed text.
						mEditTextNoteText.setText(getString(R.string.template_selected) 
								+ " " + templateName);
						mEditTextNoteText.setEnabled(false);
						mBtnSaveText.setVisibility(View.GONE);
						mBtnViewTemplate.setVisibility(View.VISIBLE);
						// templateUri is replaced only after the name check passes, so a rejected
						// pick keeps any earlier template.
						templateUri = pickedUri;
						bTemplate = true;
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.err_getting_file, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Data checks
	 * 
	 * @param view
	 */
	public void checkData(View view) {
		// The button stays disabled during validation and is re-enabled here only when login is
		// needed or the data fails.
		mBtnCreateNotes.setClickable(false);

		// Reset on each call. Each check below can only set it, so every field is validated and
		// each failing one gets its own error mark.
		dataError = false;

		/* Check that we're logged into Evernote */
		if (!mEvernoteSession.isLoggedIn()) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.error_requires_login, 
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			mBtnCreateNotes.setClickable(true);
		} else {
			notebookName = mEditTextNotebookName.getText().toString();
			noteTitle = mEditTextNoteTitle.getText().toString();
			String sNumber = mEditTextNumber.getText().toString();
			text = mEditTextNoteText.getText().toString();

			/* notebookName, Blank space validation */	
			notebookName = notebookName.trim();
			if(TextUtils.isEmpty(notebookName)) {
				showDataError(mEditTextNotebookName, getResources().getString(R.string.empty_content_error));
				dataError = true;
			} else {
				mEditTextNotebookName.setError(null);
			}

			/* noteTitle, Blank space validation */
			noteTitle = noteTitle.trim();
			if(TextUtils.isEmpty(noteTitle)) {
				showDataError(mEditTextNoteTitle, getResources().getString(R.string.empty_content_error));
				dataError = true;
			} else {
				mEditTextNoteTitle.setError(null);
			}

			/* text, Blank space validation */
			if(TextUtils.isEmpty(text)) {
				showDataError(mEditTextNoteText, getResources().getString(R.string.empty_content_error));
				dataError = true;
			} else {
				mEditTextNoteText.setError(null);
			}

			/* numberOfNotes, Blank space validation */
			if(TextUtils.isEmpty(sNumber)) {
				showDataError(mEditTextNumber, getResources().getString(R.string.empty_content_error));
				dataError = true;
			} else {
				try {
					// Non-numeric input, or a value beyond int range, becomes 0 and so reports the
					// invalid-number error rather than the too-large one. For example, "abc" gives
					// 0, "1500" gives the too-large error and "250" is accepted.
					numberOfNotes = Integer.parseInt(sNumber);
				} catch (NumberFormatException e) {
					// Out of int range or not a number
					numberOfNotes = 0;
				}
				/* numberOfNotes range validation */
				if(numberOfNotes < 1) {
					showDataError(mEditTextNumber, getResources().getString(R.string.invalid_number_error));
					dataError = true;
				} else if(numberOfNotes > 1000) {
					showDataError(mEditTextNumber, getResources().getString(R.string.number_too_large_error));
					dataError = true;
				} else {
					mEditTextNumber.setError(null);
				}
			}

			// On failure, the button is re-enabled and the device vibrates for 100 ms unless
			// pref_vibration is off; that setting defaults to on when absent.
			if(dataError) {	
				mBtnCreateNotes.setClickable(true);
				vibrationPref = sharedPref.getBoolean("pref_vibration", true);
				if(vibrationPref) {
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(100);
				}
			} else {
				// Ask for confirmation before creating a large number of notes
				if(numberOfNotes > 200){
					// With 250 notes this confirmation is shown, while 50 goes straight to
					// listNotebooks. On both paths the create button is left unclickable.
					alertDialogNumNotes.show();
				} else {
					listNotebooks();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// When no template is set, null is stored, and onRestoreInstanceState then skips parsing.
		String sURI = null;
		if (templateUri != null) {
			sURI = templateUri.toString();
		}
		// These keys must match the ones read in onRestoreInstanceState.
		savedInstanceState.putString("URI Template", sURI);
		savedInstanceState.putBoolean("Selected Template", bTemplate);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String sURI = savedInstanceState.getString("URI Template");
		if(sURI != null) {
			templateUri = Uri.parse(sURI);
		}
		bTemplate = savedInstanceState.getBoolean("Selected Template");
		// Reapplies the locked layout that a picker result sets: the text field stays disabled and
		// the view button visible after recreation.
		if(bTemplate) {
			mEditTextNoteText.setEnabled(false);
			mBtnSaveText.setVisibility(View.GONE);
			mBtnViewTemplate.setVisibility(View.VISIBLE);			
		}
	}
}
