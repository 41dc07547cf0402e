/*
 * Tests SettingsActivity against the in-memory EvernoteSession. The account item's title and
 * summary must follow the login state, and clicking it must log in or out and finish the screen.
 * Logging out while already logged out must show an error toast instead. Other checks cover the
 * summaries of vibration, padding and encoding as their values change, and the menu item that
 * opens HelpSettings.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evernote.client.android.EvernoteSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import es.ixdevan.tel.gco.ANB_Creator.R;

/** The Evernote account item and the preferences of Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static EvernoteSession session() {
		// getInstance returns one shared session, so login state carries over from test to test
		// unless a test resets it.
		return EvernoteSession.getInstance(null, null, null, ParentActivity.EVERNOTE_SERVICE, true);
	}

	private static Preference account(SettingsActivity settings) {
		return settings.findPreference("evernoteAccount");
	}

	private static void click(Preference preference) {
		// Calls the listener directly rather than clicking through the preference list. If no
		// listener is set, this fails with a NullPointerException.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void accountItemLogsInAndOut() throws Exception {
		// Ensures a logged-out start. Calling logOut while logged out throws, so it is only called
		// when a session is logged in.
		if (session().isLoggedIn()) {
			session().logOut(null);
		}
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(settings.getString(R.string.label_login), account(settings).getTitle());
		assertEquals(settings.getString(R.string.label_summary_login), account(settings).getSummary());
		click(account(settings));
		assertEquals(true, session().isLoggedIn());
		assertEquals(true, settings.isFinishing());

		// A fresh activity is needed because the title and summary reflect the login state as it
		// was when the screen was set up.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(settings.getString(R.string.label_logout), account(settings).getTitle());
		assertEquals(settings.getString(R.string.label_summary_logout), account(settings).getSummary());
		click(account(settings));
		assertEquals(false, session().isLoggedIn());
		assertEquals(true, settings.isFinishing());
	}

	@Test
	public void logoutWhenNotLoggedInShowsError() throws Exception {
		// Logging in before setup makes the item show logout. Logging out afterwards, behind the
		// screen's back, makes the click reach the path where logOut throws, and the test expects
		// a toast and a screen that stays open.
		session().authenticate(null);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		session().logOut(null);
		click(account(settings));
		assertEquals(settings.getString(R.string.error_not_logged), ShadowToast.getTextOfLatestToast());
		assertEquals(false, settings.isFinishing());
	}

	@Test
	public void summariesFollowEachChangeAndMenuOpensHelp() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		CheckBoxPreference vibration = (CheckBoxPreference) settings.findPreference("pref_vibration");
		CheckBoxPreference padding = (CheckBoxPreference) settings.findPreference("pref_padding");
		ListPreference encoding = (ListPreference) settings.findPreference("pref_encoding");
		// Defaults on first setup: vibration and padding checked, and UTF-8 encoding.
		assertEquals(settings.getString(R.string.pref_summary_vibration_on), vibration.getSummary());
		assertEquals(settings.getString(R.string.pref_summary_padding_on), padding.getSummary());
		assertEquals("UTF-8", encoding.getSummary());

		// The values are set directly rather than by clicks, and the summaries must still follow
		// each change.
		vibration.setChecked(false);
		padding.setChecked(false);
		encoding.setValue("ISO-8859-1");
		assertEquals(settings.getString(R.string.pref_summary_vibration_off), vibration.getSummary());
		assertEquals(settings.getString(R.string.pref_summary_padding_off), padding.getSummary());
		assertEquals("ISO-8859-1", encoding.getSummary());

		// Turning vibration back on checks that the summary follows the change in both directions,
		// not only once.
		vibration.setChecked(true);
		assertEquals(settings.getString(R.string.pref_summary_vibration_on), vibration.getSummary());

		// On this screen, the menu item with the settings id is the one expected to open
		// HelpSettings.
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpSettings.class.getName(), help.getComponent().getClassName());
		// There is no assertion here: the test passes as long as HelpSettings sets up from that
		// intent without throwing.
		Robolectric.buildActivity(HelpSettings.class, help).setup();
	}
}
