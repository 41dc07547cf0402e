/*
 * Runs MainActivity under Robolectric and checks that each of its three list rows, and its
 * settings and help menu items, starts the expected activity. Each started activity is then built
 * from that same intent, to show that the screen also sets up.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import es.ixdevan.tel.gco.ANB_Creator.R;

/** The launcher opens the three note screens, Settings and Help. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensEachScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = main.findViewById(R.id.list);
		// Exactly three rows are expected, one for each note screen in the array below, so row i
		// must open screens[i].
		assertEquals(3, list.getAdapter().getCount());

		Class<?>[] screens = { BasicNotes.class, ElegantNotes.class, AdvancedNotes.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			// getNextStartedActivity takes intents off the queue in order, so each click is
			// checked before the next one is made. That keeps every intent paired with the click
			// that started it.
			open(main, screens[i]);
		}
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		open(main, SettingsActivity.class);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		open(main, HelpActivity.class);
	}

	private static void open(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume. asSubclass fails with a
		// ClassCastException if the class passed in is not an Activity.
		assertNotNull(Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get());
	}
}
