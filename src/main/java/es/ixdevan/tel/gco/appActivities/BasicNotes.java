/*
 * Collects a notebook name, a note title and a note count, and validates them together in
 * checkData. On success it either lists notebooks or, above 200 notes, shows a confirmation
 * dialog. It uses the same login check, error marking and vibration as the advanced screen, with
 * the session, dialogs and preferences it inherits.
 */
package es.ixdevan.tel.gco.appActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.ixdevan.tel.gco.ANB_Creator.R;

public class BasicNotes extends ParentActivity{
	
	private EditText mEditTextNotebookName;
	private EditText mEditTextNoteTitle;
	private EditText mEditTextNumber; 
	private boolean vibrationPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_notes);
	
		this.mEditTextNotebookName = findViewById(R.id.text_notebookName);
		this.mEditTextNoteTitle = findViewById(R.id.text_noteTitle);
		this.mEditTextNumber = findViewById(R.id.numberOfNotes);
		
		// The create button is kept in the shared field so checkData can lock it during validation
		// and unlock it on failure.
		this.mBtnCreateNotes=findViewById(R.id.create_button);
		
	}
  
	/**
	 * Disables the create button until login is needed or validation fails. All fields are
	 * checked so every error is flagged at once.
	 */
	public void checkData(View view) {
  		mBtnCreateNotes.setClickable(false);
  		dataError = false;
  		
  		// Without login the settings screen opens and the button is unlocked; no field is read.
  		if (!mEvernoteSession.isLoggedIn()) {
  			  Toast toast=Toast.makeText(getApplicationContext(), R.string.error_requires_login, Toast.LENGTH_LONG);
  			  toast.setGravity(Gravity.CENTER, 0, 0);
  			  toast.show();
  			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
  			mBtnCreateNotes.setClickable(true);
  		    }else {
  				  
  		    notebookName = mEditTextNotebookName.getText().toString();
  			noteTitle = mEditTextNoteTitle.getText().toString();
  			String sNumber = mEditTextNumber.getText().toString();		
  			//Check data format
  			//Trim string
  				notebookName = notebookName.trim();
  				if(TextUtils.isEmpty(notebookName)){
  					showDataError(mEditTextNotebookName, getResources().getString(R.string.empty_content_error));		
  					dataError = true;
  				}else{
  					mEditTextNotebookName.setError(null);
  				}
  				// Both names are trimmed before the empty check, so "  " counts as empty, and the
  				// trimmed values stay in the fields used later.
  				noteTitle = noteTitle.trim();
  				if(TextUtils.isEmpty(noteTitle)){
  					showDataError(mEditTextNoteTitle,getResources().getString(R.string.empty_content_error));
  					dataError = true;
  				}else{				
  					mEditTextNoteTitle.setError(null);		
  				}
  				if(TextUtils.isEmpty(sNumber)){
  					showDataError(mEditTextNumber, getResources().getString(R.string.empty_content_error));
  					dataError = true;
  				}else{
  					try{
  						numberOfNotes=Integer.parseInt(sNumber);
  					}catch(NumberFormatException e){
  						// Out of int range or not a number
  						numberOfNotes=0;
  					}
  					// Accepted counts are 1 to 1000; e.g. "0" or "abc" give an invalid-number
  					// error, "1001" gives a too-large error, and "250" passes and leads to the
  					// confirmation dialog.
  					if(numberOfNotes<1){
  						showDataError(mEditTextNumber, getResources().getString(R.string.invalid_number_error));
  						dataError = true;
  					}
  					else if(numberOfNotes>1000){
  						showDataError(mEditTextNumber,getResources().getString(R.string.number_too_large_error));			
  						dataError = true;
  					}else{
  						mEditTextNumber.setError(null);
  					}
  				}	
  				// On any error the button is unlocked and a 100 ms vibration follows unless the
  				// preference is off.
  				if(dataError){
  					mBtnCreateNotes.setClickable(true);
  					vibrationPref = sharedPref.getBoolean("pref_vibration", true);
  					if(vibrationPref){
  						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  						v.vibrate(100);
  					}
  				}else{			
  					if (numberOfNotes > 200) {
  						alertDialogNumNotes.show();
  					} else {
  						listNotebooks();
  					}   			
  			    }
  		    }	
	}		

}
