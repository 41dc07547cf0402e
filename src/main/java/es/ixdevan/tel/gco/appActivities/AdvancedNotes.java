/*
 * Collects a notebook name, a group definition file and a note style (basic, or elegant with typed
 * text or a chosen template file) before note creation starts. File pickers started from the
 * buttons return through onActivityResult, which checks that the display name ends in "txt",
 * records the Uri and switches which buttons are visible. checkData validates every field and
 * recounts the non-blank lines of the definition file as the note count. It then either shows a
 * confirmation dialog above 200 notes or lists notebooks. The chosen Uris, the template flag and
 * the count survive recreation through onSaveInstanceState and onRestoreInstanceState, which also
 * reapply the visibility rules.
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
import android.widget.RadioButton;
import android.widget.Toast;

import es.ixdevan.tel.gco.ANB_Creator.R;
import es.ixdevan.tel.gco.logic.PathsSolver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdvancedNotes extends ParentActivity{

	private Button mBtnDefFile;
	private RadioButton mRadioBtnElegant;
	private RadioButton mRadioBtnBasic;
	private EditText mEditTextNotebookName;
	private EditText mEditTextNoteText;
	private EditText mEditTextDefinitionFile;
	private Button mBtnViewDefFile;
	private Button mBtnSaveText;
	private Button mBtnSelectTemplate;
	private Button mBtnViewTemplate;
	/**
	 * Read from the "pref_vibration" preference, default true, each time validation fails.
	 */
	private boolean vibrationPref;
	final Context context = this;
	/**
	 * Request code for template picks; definition-file picks use the literal 2, and
	 * onActivityResult switches on these to tell the two apart.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_notes);
		this.mEditTextNotebookName = findViewById(R.id.text_notebookName);
		this.mEditTextDefinitionFile = findViewById(R.id.text_groupDefFile);
		this.mBtnDefFile = findViewById(R.id.selDefFile_button);
		this.mBtnViewDefFile = findViewById(R.id.viewDefFile_button);
		this.mBtnSaveText = findViewById(R.id.saveText_button);
		this.mBtnViewTemplate = findViewById(R.id.viewTemplate_button);
		this.mBtnSelectTemplate = findViewById(R.id.selTemplate_button);
		this.mEditTextNoteText = findViewById(R.id.text_noteText);
		this.mRadioBtnBasic = findViewById(R.id.RadioButtonBasic);
		this.mRadioBtnElegant = findViewById(R.id.RadioButtonElegant);	
		this.mBtnCreateNotes=findViewById(R.id.create_button);
		// Only the definition-file field and its picker start visible; the view button appears
		// once a file is picked, and the elegant-style controls appear once that radio button is
		// checked.
		this.mBtnViewDefFile.setVisibility(View.GONE);
		this.mBtnSaveText.setVisibility(View.GONE);
		this.mBtnViewTemplate.setVisibility(View.GONE);
		this.mEditTextNoteText.setVisibility(View.GONE);
		this.mBtnSelectTemplate.setVisibility(View.GONE);
		mEditTextNoteText.addTextChangedListener(new TextWatcher() {						
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The save button is offered only for typed elegant text; e.g. clearing the text
				// to length 0 hides it again even with elegant checked.
				if(s.length()!=0 && mRadioBtnElegant.isChecked()){
					mBtnSaveText.setVisibility(View.VISIBLE);
				}else{
					mBtnSaveText.setVisibility(View.GONE);

				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.mBtnDefFile.setOnClickListener( new Button.OnClickListener() {
			
			@SuppressLint("NewApi")
			public void onClick(View v) {	
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				Uri folderUri;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {			
					// The starting location is the app folder under the app-specific external
					// directory, or under the shared external storage root on older releases.
					folderUri = Uri.parse(context.getExternalFilesDir(null).getPath()+appDirectory);
				}else {
					folderUri = Uri.parse(Environment.getExternalStorageDirectory().getPath()+appDirectory);
				}
				intent.setDataAndType(folderUri, "text/plain");
		      // Request code 2 routes the result to the definition-file branch of
		      // onActivityResult.
		      startActivityForResult(Intent.createChooser(intent, "Open folder"), 2);}
		});		
		
		this.mBtnViewDefFile.setOnClickListener( new Button.OnClickListener(){

			public void onClick(View v) {
				// defFileUri stays null until a .txt definition file is picked or restored, so the
				// button reports the missing file instead of opening an editor.
				if(defFileUri!=null){
					Intent intent = new Intent(Intent.ACTION_EDIT);
					// The content Uri is turned into a path string by PathsSolver, and that string
					// is parsed back into a Uri for the ACTION_EDIT intent.
					String path = PathsSolver.getPath(AdvancedNotes.this, defFileUri);
					Uri uri = Uri.parse(path);
					intent.setDataAndType(uri, "text/plain");	   
					startActivity(intent);
				}
				else{
					Toast.makeText(getApplicationContext(),R.string.empty_group_def_file_error,Toast.LENGTH_LONG).show();
				}
			}	
		});		
		mBtnSaveText.setOnClickListener( new Button.OnClickListener(){
			@SuppressLint({ "InflateParams", "NewApi" })
			public void onClick(View view){
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
				View promptView = layoutInflaterAndroid.inflate(R.layout.file_name_dialog, null);
				final EditText fileNameEditText = promptView.findViewById(R.id.fileName);
				// The builder is shared and reused on every tap; setView replaces the previous
				// prompt view, so the new EditText is the one read on OK.
				alertDialogBuilderFileName.setView(promptView);
				// On FROYO and later the OK button gets a null listener and is rewired after show,
				// because the default button handling dismisses the dialog; this way a bad name
				// leaves the dialog open for another try.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
					alertDialogBuilderFileName.setPositiveButton(R.string.ok, null);
					alertDialogNameFile=alertDialogBuilderFileName.create();
	                alertDialogNameFile.setOnShowListener(new DialogInterface.OnShowListener() {
	                    @Override
	                    public void onShow(DialogInterface dialog) {
	                        Button b = alertDialogNameFile.getButton(DialogInterface.BUTTON_POSITIVE);
	                        b.setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View view) {
									fileName=fileNameEditText.getText().toString();
									// Everything after the last dot must be exactly "txt":
									// "notes.txt" passes; "notes" has no dot, so lastIndexOf gives
									// -1, the whole name is compared and it fails; "notes.TXT"
									// fails because the match is case-sensitive.
									if(!fileName.substring(fileName.lastIndexOf(".")+1).equals("txt")){
										Toast.makeText(getApplicationContext(),R.string.invalid_extension,Toast.LENGTH_LONG).show();
									}else{
										// fileName and textIntroduced are set before
										// checkFileName, which takes no arguments and works from
										// these fields.
										textIntroduced= mEditTextNoteText.getText().toString();
										checkFileName();
									}
	                            }
	                        });
	                    }
	                });
				}else{				
					// On older releases the plain listener runs and the dialog closes even when
					// the extension is rejected.
					alertDialogBuilderFileName.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								fileName=fileNameEditText.getText().toString();
								if(!fileName.substring(fileName.lastIndexOf(".")+1).equals("txt")){
									Toast.makeText(getApplicationContext(),R.string.invalid_extension,Toast.LENGTH_LONG).show();
								}else{
									textIntroduced = mEditTextNoteText.getText().toString();
									checkFileName();
								}
							}
						});
					alertDialogNameFile=alertDialogBuilderFileName.create();
				}
                alertDialogNameFile.show();
			}
		});		
	mBtnSelectTemplate.setOnClickListener( new Button.OnClickListener() {
			
			@SuppressLint("NewApi")
			public void onClick(View v) {	
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				Uri folderUri;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {			
					folderUri = Uri.parse(context.getExternalFilesDir(null).getPath()+appDirectory);
				}
				else {
					folderUri = Uri.parse(Environment.getExternalStorageDirectory().getPath()+appDirectory);
				}
				intent.setDataAndType(folderUri, "text/plain");
			// The result lands in the template branch of onActivityResult.
			startActivityForResult(Intent.createChooser(intent, "Open folder"), PICKFILE_RESULT_CODE);}
		});		
	
		mBtnViewTemplate.setOnClickListener( new Button.OnClickListener() {		
	
			public void onClick(View v) {
				// bTemplate is set only after a .txt template was accepted or restored, so
				// templateUri is expected to hold that pick here.
				if(bTemplate){
					Intent intent = new Intent(Intent.ACTION_EDIT);
					String path = PathsSolver.getPath(AdvancedNotes.this, templateUri);
					Uri uri = Uri.parse(path);
					intent.setDataAndType(uri, "text/plain");	   
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(),R.string.empty_template_file_error,Toast.LENGTH_LONG).show();
					}
				}		
		});				

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Handles clicks on both style radio buttons by id, showing the template and text controls
	 * only for the elegant style.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		
		// Check which radio button was clicked
		switch(view.getId()) {
		case R.id.RadioButtonBasic:
			if (checked){
				this.mEditTextNoteText.setVisibility(View.GONE);
				this.mBtnSaveText.setVisibility(View.GONE);
				this.mBtnSelectTemplate.setVisibility(View.GONE);
				this.mBtnViewTemplate.setVisibility(View.GONE);
				}
			break;
		case R.id.RadioButtonElegant:
			if (checked) {
				this.mEditTextNoteText.setVisibility(View.VISIBLE);
				this.mBtnSelectTemplate.setVisibility(View.VISIBLE);
				// A chosen template takes the place of typed text, so the text field stays
				// disabled and only the template can be viewed; without a template, save appears
				// only when some text is present.
				if(bTemplate){
					this.mEditTextNoteText.setEnabled(false);
					this.mBtnSaveText.setVisibility(View.GONE);
					this.mBtnViewTemplate.setVisibility(View.VISIBLE);
				}else{
					this.mBtnViewTemplate.setVisibility(View.GONE);
					if(this.mEditTextNoteText.getText().toString().equals("")){
						this.mBtnSaveText.setVisibility(View.GONE);
					}else{
						this.mBtnSaveText.setVisibility(View.VISIBLE);
					}
				}			
			}
			break;
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {

		    // Both branches read the picked file's display name through a content resolver query
		    // to check the extension, since a content Uri need not end with the file name.
		    case PICKFILE_RESULT_CODE:
		        if(resultCode==RESULT_OK){
		            try 
		            { Uri pickedUri = data.getData();
		            	Cursor returnCursor = getContentResolver().query(pickedUri, null, null, null, null);
		            	 int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		            	 returnCursor.moveToFirst();
		            	 String templateName=returnCursor.getString(nameIndex);
		            	 returnCursor.close();
		            	if(!templateName.substring(templateName.lastIndexOf(".")+1).equals("txt")){
		            		Toast.makeText(getApplicationContext(),R.string.invalid_format,Toast.LENGTH_LONG).show();
		            	}else{
		            		Toast.makeText(getApplicationContext(), getString(R.string.template_selected)+" "+templateName, Toast.LENGTH_LONG).show();
		            		// The text field is filled with the template notice, so it is
		            		// non-empty and checkData's empty-text check for the elegant style
		            		// passes; disabling the field keeps that notice from being edited.
		            		mEditTextNoteText.setText(getString(R.string.template_selected)+" "+templateName);
		            		mEditTextNoteText.setEnabled(false);
		            		mBtnSaveText.setVisibility(View.GONE);
		            		mBtnViewTemplate.setVisibility(View.VISIBLE);
		            		templateUri = pickedUri;
		            		bTemplate = true;
		            	}          
		            }catch(Exception e){
		            	Toast.makeText(this, R.string.err_getting_file, Toast.LENGTH_LONG).show();
		            	e.printStackTrace();
		            	
		            }		        	
		        }	
		        break;
		        
		    case 2:
		        if(resultCode==RESULT_OK){
		            try   {
		                //the selected file
		                Uri pickedUri = data.getData();
		                Cursor returnCursor = getContentResolver().query(pickedUri, null, null, null, null);
		            	 int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		            	 returnCursor.moveToFirst();
		            	 String defFileName = returnCursor.getString(nameIndex);
		            	 returnCursor.close();
		            	 if(!defFileName.substring(defFileName.lastIndexOf(".")+1).equals("txt")){
		            	 	Toast.makeText(getApplicationContext(),R.string.invalid_format,Toast.LENGTH_LONG).show();
		            	 }else {
		            		// countLines closes this stream when it finishes, so the stream is not
		            		// closed here.
		            		InputStream in = getContentResolver().openInputStream(pickedUri);
		            		defFileUri = pickedUri;
							// The count shown here is only a preview; checkData counts again from
							// defFileUri before notes are created.
							numberOfNotes=countLines(in,getApplicationContext());
							Toast.makeText(getApplicationContext(), getString(R.string.lines)+" "+numberOfNotes, Toast.LENGTH_LONG).show();
							mEditTextDefinitionFile.setText(defFileName);
							mBtnViewDefFile.setVisibility(View.VISIBLE);
							bDefinitionFile = true;
		            	 }
		            	
		                
		            }catch(FileNotFoundException e){
		            	Toast.makeText(getApplicationContext(), R.string.err_getting_file, Toast.LENGTH_LONG).show();
		            	e.printStackTrace();	            	
		            }catch(Exception e){
		            	Toast.makeText(this, R.string.err_getting_file, Toast.LENGTH_LONG).show();
		            	e.printStackTrace();
		            	
		            }
		        }	
		        break;
		    }
	}

	/**
	 * Validates the form for the create action; the note text is read up front so the elegant
	 * style can require it.
	 */
	public void checkData( final View view) {
  		// Blocks repeated taps while validating. It is re-enabled when login is needed or data fails.
  		mBtnCreateNotes.setClickable(false);
  		dataError = false;	
  		// Without a logged-in session no field is checked; the settings screen opens and the
  		// button is unlocked so the user can retry after logging in.
  		if (!mEvernoteSession.isLoggedIn()) {
  			  Toast toast=Toast.makeText(getApplicationContext(), R.string.error_requires_login, Toast.LENGTH_LONG);
  			  toast.setGravity(Gravity.CENTER, 0, 0);
  			  toast.show();
  			  startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
  			  mBtnCreateNotes.setClickable(true);
  		    } else {
  		    	notebookName = mEditTextNotebookName.getText().toString();
  		    	text = mEditTextNoteText.getText().toString();			 
  		    	notebookName = notebookName.trim();	
  		    	if(TextUtils.isEmpty(notebookName)){
  		    		showDataError(mEditTextNotebookName,getResources().getString(R.string.empty_content_error));
  		    		dataError = true;
  		    	}else{
  					mEditTextNotebookName.setError(null);
  				}
  		    	// Each check sets or clears its own error while dataError accumulates, so one pass
  		    	// flags every problem at once.
  		    	if(defFileUri==null) {
  		    		showDataError(mEditTextDefinitionFile,getResources().getString(R.string.empty_group_def_file_error));
  		    		Toast.makeText(getApplicationContext(), R.string.empty_group_def_file_error, Toast.LENGTH_LONG).show();  		    		
  		    		dataError = true;
  		    	}else{
  		    		mEditTextDefinitionFile.setError(null);
  		    	}
  		    	// When neither style is chosen both radio buttons are marked, since they share the
  		    	// one requirement.
  		    	if(!mRadioBtnBasic.isChecked() && !mRadioBtnElegant.isChecked()){
  		    		mRadioBtnBasic.setError(getResources().getString(R.string.empty_style_error));
  		    		mRadioBtnElegant.setError(getResources().getString(R.string.empty_style_error));  
  		    		Toast.makeText(getApplicationContext(), R.string.empty_style_error, Toast.LENGTH_LONG).show();
  		    		dataError = true;
  		    	}else{
  		    		mRadioBtnBasic.setError(null);
  		    		mRadioBtnElegant.setError(null);
  		    	}
  		    	if(mRadioBtnElegant.isChecked() && TextUtils.isEmpty(text)){
  		    		showDataError(mEditTextNoteText,getResources().getString(R.string.empty_text_error));
  		    		dataError = true;
  		    	}else{
  		    		mEditTextNoteText.setError(null);		
  		    	}
  		    		
  		    	// The file is counted again so numberOfNotes matches its current non-blank lines;
  		    	// the allowed range is 1 to 1000, e.g. an all-blank file gives 0 and is rejected,
  		    	// and 1001 lines is too many.
  		    	if(defFileUri!=null) {
  		    			try {
  							InputStream in = getContentResolver().openInputStream(defFileUri);
  							numberOfNotes=countLines(in,getApplicationContext());
  							if(numberOfNotes<1){
  								showDataError(mEditTextDefinitionFile,getResources().getString(R.string.invalid_number_error));
  								dataError = true;
  							}
  							else if(numberOfNotes>1000){
  								showDataError(mEditTextDefinitionFile,getResources().getString(R.string.number_too_large_error));
  								dataError = true;
  							}else{
  								mEditTextDefinitionFile.setError(null);
  							}
  						}catch (FileNotFoundException e) {
  						    Toast.makeText(getApplicationContext(), R.string.err_getting_file, Toast.LENGTH_LONG).show();
  				            e.printStackTrace();
  				            dataError = true;
  						}		
  				} 	
  				 							
  				// On any error the button becomes clickable again and the device vibrates for 100
  				// ms unless the vibration preference is off.
  				if(dataError){				
  					mBtnCreateNotes.setClickable(true);
  					vibrationPref = sharedPref.getBoolean("pref_vibration", true);
  					if(vibrationPref){
  						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  						v.vibrate(100);
  					}
  				}else{			
  					// From 201 to 1000 notes a confirmation dialog comes first; e.g. 150 lines
  					// calls listNotebooks directly, while 250 shows alertDialogNumNotes.
  					if (numberOfNotes > 200) {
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
	  // Uris are stored as strings, null when nothing was picked, so the restore side can tell an
	  // unset Uri from a chosen one.
	  String sURItemplate=null;
	  if(templateUri!=null)
		  sURItemplate=templateUri.toString();
	  savedInstanceState.putString("URI Template", sURItemplate);
	  savedInstanceState.putBoolean("Selected Template", bTemplate);	 
	  String sURIdef=null;
	  if(defFileUri!=null)
		  sURIdef=defFileUri.toString();
	  savedInstanceState.putString("URI group definition",sURIdef);
	  // bDefinitionFile is not saved; onRestoreInstanceState derives it from whether a definition
	  // Uri string was stored.
	  savedInstanceState.putInt("Number of notes",numberOfNotes);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  // The super call restores the views' own state, including the checked radio button and the
	  // typed text, so the checks below read the restored values.
	  super.onRestoreInstanceState(savedInstanceState);
	  String sURItemplate = savedInstanceState.getString("URI Template");
	  if(sURItemplate!=null)
		  templateUri=Uri.parse(sURItemplate);
	  bTemplate = savedInstanceState.getBoolean("Selected Template");	
	  // Same visibility rules as the elegant branch of onRadioButtonClicked, reapplied because
	  // onCreate hid all these controls.
	  if(mRadioBtnElegant.isChecked()){
			this.mEditTextNoteText.setVisibility(View.VISIBLE);
			this.mBtnSelectTemplate.setVisibility(View.VISIBLE);
			if(bTemplate){
				this.mEditTextNoteText.setEnabled(false);
				this.mBtnViewTemplate.setVisibility(View.VISIBLE);
				this.mBtnSaveText.setVisibility(View.GONE);
			}else{
				this.mBtnViewTemplate.setVisibility(View.GONE);				
				if(this.mEditTextNoteText.getText().toString().equals("")){
					this.mBtnSaveText.setVisibility(View.GONE);
				}else{
					this.mBtnSaveText.setVisibility(View.VISIBLE);
				}
			}			
		}
	  String sURIdef = savedInstanceState.getString("URI group definition");
	  if(sURIdef!=null){
		  defFileUri=Uri.parse(sURIdef);
		  bDefinitionFile=true;
		  this.mBtnViewDefFile.setVisibility(View.VISIBLE);
	  }
	  // A missing key reads as 0, and checkData replaces the value anyway by recounting.
	  numberOfNotes = savedInstanceState.getInt("Number of notes");
	}
	
	// Counts the non-blank lines of an input stream
	private int countLines(InputStream file, Context context) {
		// Reads with the platform default charset and closes the stream in every case, so callers
		// must not reuse it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(file));
		boolean isEmpty = true;
		String line;
		int cnt = 0;
		try {
			while ((line = reader.readLine()) != null) {
				// Tabs are stripped and the rest trimmed, so a line of only spaces and tabs is
				// skipped; e.g. the lines "a", "", " \t", "b" count 2.
				if (!line.replace("\t", "").trim().equals("")) {
					isEmpty = false;
					cnt++;
				}
			}
		} catch (IOException e) {
			// A read failure stops the loop and, after a toast, the count reached so far is
			// returned.
			Toast.makeText(context, R.string.error_IOException, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			try {
				file.close();
			} catch (IOException e) {
				Toast.makeText(context, R.string.error_IOException, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		if (cnt == 0 && !isEmpty) {
			cnt = 1;
		}
		return cnt;
	}
	
}
