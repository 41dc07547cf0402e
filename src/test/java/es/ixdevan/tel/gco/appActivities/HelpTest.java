/*
 * Checks that the help texts show the app folder path and that the scroll position survives
 * recreating the activity.
 */
package es.ixdevan.tel.gco.appActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import es.ixdevan.tel.gco.ANB_Creator.R;

/** Help shows the app's folder and keeps its scroll across a rotation. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void showsFolderAndKeepsScroll() {
		ActivityController<HelpActivity> controller =
				Robolectric.buildActivity(HelpActivity.class).setup();
		HelpActivity help = controller.get();
		// The same path ParentActivity builds from getExternalFilesDir(null) and appDirectory.
		String folder = help.getExternalFilesDir(null).getPath() + "/ANB_Creator";
		assertTrue(((TextView) help.findViewById(R.id.TextView02)).getText().toString()
				.contains(folder + "."));
		assertTrue(((TextView) help.findViewById(R.id.TextView04)).getText().toString()
				.contains(folder + ")"));

		ScrollView scroll = help.findViewById(R.id.scrollViewParent);
		scroll.scrollTo(0, 120);
		// The position is read back before recreation, so the later check compares against a value
		// that was actually set.
		assertEquals(120, scroll.getScrollY());

		help = controller.recreate().get();
		// Idling the looper lets the restored scroll position be applied before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(120, ((ScrollView) help.findViewById(R.id.scrollViewParent)).getScrollY());
	}
}
