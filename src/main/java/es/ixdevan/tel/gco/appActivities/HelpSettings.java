package es.ixdevan.tel.gco.appActivities;

import android.app.Activity;
import android.os.Bundle;

import es.ixdevan.tel.gco.ANB_Creator.R;

/**
 * Activity that shows a brief summary of settings help
 *
 */
public class HelpSettings extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows only the static settings-help layout.
		setContentView(R.layout.help_settings);
	}
}
