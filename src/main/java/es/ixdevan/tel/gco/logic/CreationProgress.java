/*
 * Shows a modal progress dialog while a given number of notes is created, then turns it into a
 * completion dialog. The dialog sits in a static field that every instance shares, so each new
 * instance replaces it. open() must run before updateProgress(). Until the total is reached, the
 * neutral button cancels creation through ParentActivity. Once the total is reached, that button
 * accepts, closes the dialog and finishes the activity.
 */
package es.ixdevan.tel.gco.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import es.ixdevan.tel.gco.ANB_Creator.R;
import es.ixdevan.tel.gco.appActivities.ParentActivity;

public class CreationProgress {
	public static ProgressDialog progress;
	Context context;
	Activity activity;
	int iNumberOfNotes;

	public CreationProgress(Activity activ, int number){
		this.context = activ;
		progress = new ProgressDialog(context);  
		activity = activ;
		iNumberOfNotes = number;
	}
	
	public void open(){

		progress.setMessage(activity.getResources().getString(R.string.creating_notes));
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		// Starts indeterminate. The UI thread then switches it to a bar whose max is
		// iNumberOfNotes.
		progress.setIndeterminate(true);
		// Back and outside touches cannot close the dialog, so only the neutral button ends it.
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ParentActivity.cancelNotesCreation();
				Toast.makeText(context, R.string.creation_canceled, Toast.LENGTH_LONG).show();
				activity.showDialog(0);
			}
		});
		progress.show(); 

		activity.runOnUiThread(new Runnable() {
			public void run() {
				progress.setIndeterminate(false);
				progress.setMax(iNumberOfNotes);
			}
		});
	}

	/**
	 * Only values[0] is read, so an empty call throws.
	 */
	public void updateProgress(Integer... values){

		progress.setProgress(values[0]);
		// The first value must equal the total exactly; with 5 notes, only updateProgress(5)
		// switches the dialog to its completed state.
		if (iNumberOfNotes == values[0]) {
			activity.runOnUiThread(new Runnable(){
				public void run() {
					// A View listener replaces the dialog's own button handling, so the cancel
					// action stops and the dialog no longer closes by itself; that is why it is
					// dismissed explicitly.
					progress.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									progress.dismiss();
									((Activity)context).finish();
								}
							});
					progress.getButton(DialogInterface.BUTTON_NEUTRAL).setText(activity.getResources().getString(R.string.accept));
					progress.setMessage(activity.getResources().getString(R.string.creation_complete));
				}
			});
		}
	}
}
