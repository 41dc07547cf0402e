/*
 * Shows the preferences screen, keeping the vibration, padding and encoding summaries in step with
 * their stored values, and turns one preference into an Evernote login or logout button. onCreate
 * loads defaults, registers this activity as the change listener and sets the initial summaries.
 * onSharedPreferenceChanged then repeats the same summary logic for whichever of the three keys
 * changed. The account button acts on the session state read when the screen was created, and
 * closes the activity after acting.
 */
package es.ixdevan.tel.gco.appActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;

import es.ixdevan.tel.gco.ANB_Creator.R;

/**
 * Activity that shows different Key-Value settings options to
 * change application behaviour
 * 
 */
public class SettingsActivity extends PreferenceActivity 
					implements SharedPreferences.OnSharedPreferenceChangeListener{

	SharedPreferences sharedPref = null;

	Preference vibrationPref;
	Preference paddingPref;
	Preference encodingPref;
	ParentActivity parentActivity;
	protected EvernoteSession mEvernoteSession;
	boolean isLogged;

	// Keys for each preference
	public static final String KEY_PREF_VIBRATION = "pref_vibration";
	public static final String KEY_PREF_PADDING = "pref_padding";
	public static final String KEY_PREF_ENCODING = "pref_encoding";

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With readAgain false, defaults from the preferences resource are written only if
		// defaults have not been applied before, so stored user choices are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		addPreferencesFromResource(R.xml.preferences);

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);	

		vibrationPref = findPreference(KEY_PREF_VIBRATION);
		// The fallback of true matches the one ElegantNotes uses when it reads pref_vibration.
		boolean isVibrationOn = sharedPref.getBoolean(KEY_PREF_VIBRATION, true);
		if(isVibrationOn) {
			vibrationPref.setSummary(getResources().getString(R.string.pref_summary_vibration_on));
		} else {
			vibrationPref.setSummary(getResources().getString(R.string.pref_summary_vibration_off));
		}

		paddingPref = findPreference(KEY_PREF_PADDING);
		boolean isPaddingOn = sharedPref.getBoolean(KEY_PREF_PADDING, true);
		if(isPaddingOn) {
			paddingPref.setSummary(getResources().getString(R.string.pref_summary_padding_on));
		} else {
			paddingPref.setSummary(getResources().getString(R.string.pref_summary_padding_off));
		}

		encodingPref = findPreference(KEY_PREF_ENCODING);
		// The encoding summary shows the stored value itself, falling back to UTF-8 when none is
		// stored.
		encodingPref.setSummary(sharedPref.getString(KEY_PREF_ENCODING, "UTF-8"));

		Preference button = findPreference("evernoteAccount");
		mEvernoteSession = EvernoteSession.getInstance(this, "YOUR_CONSUMER_KEY", 
				"YOUR_CONSUMER_SECRET", ParentActivity.EVERNOTE_SERVICE, true);

		// If the preferences resource has no evernoteAccount entry, the whole login button setup
		// is skipped.
		if (button != null) {
			// isLogged is read once here, and the click handler below chooses between login and
			// logout from this snapshot. finish closes the screen after either action, so it is
			// built with the new state when next opened.
			isLogged = mEvernoteSession.isLoggedIn();
			if(!isLogged) {
				button.setTitle(R.string.label_login);
				button.setSummary(R.string.label_summary_login);
			} else {
				button.setTitle(R.string.label_logout);
				button.setSummary(R.string.label_summary_logout);
			}
			button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {               
				public boolean onPreferenceClick(Preference pref) {
					if(!isLogged) {
						mEvernoteSession.authenticate(getApplicationContext());
						finish();
					} else {
						try {
							mEvernoteSession.logOut(getApplicationContext());
							finish();
						} catch (InvalidAuthenticationException e) {
							Toast.makeText(getApplicationContext(), R.string.error_not_logged, 
									Toast.LENGTH_LONG).show();
							Log.e("Assessment Notebook Creator", "Tried to call logout with not logged in", e);
						}
					}
					return true;
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help_settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item opens the settings help, yet every item is reported as handled
		// because true is returned regardless.
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, HelpSettings.class));
			break;
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Keys other than the three handled ones are ignored. Any exception while updating a
		// summary is shown in a toast and logged, and is not rethrown.
		try {
			if (key.equals(KEY_PREF_VIBRATION)) {
				boolean isVibrationOn = sharedPref.getBoolean(KEY_PREF_VIBRATION, true);
				if(isVibrationOn) {
					vibrationPref.setSummary(getResources().getString(R.string.pref_summary_vibration_on));
				} else {
					vibrationPref.setSummary(getResources().getString(R.string.pref_summary_vibration_off));
				}
			} else if (key.equals(KEY_PREF_PADDING)) {
				boolean isPaddingOn = sharedPref.getBoolean(KEY_PREF_PADDING, true);
				if(isPaddingOn) {
					paddingPref.setSummary(getResources().getString(R.string.pref_summary_padding_on));
				} else {
					paddingPref.setSummary(getResources().getString(R.string.pref_summary_padding_off));
				}
			} else if (key.equals(KEY_PREF_ENCODING)) {
				encodingPref.setSummary(sharedPref.getString(KEY_PREF_ENCODING, "UTF-8"));
			} 
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, R.string.error_updating_preferences, Toast.LENGTH_LONG);
			toast.show();
			Log.e("ERROR onSharedPreferenceChanged", e.toString(), e);
		}
	}
}
