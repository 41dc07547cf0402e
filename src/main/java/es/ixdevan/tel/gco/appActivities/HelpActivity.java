/*
 * Shows the help screen and appends the samplesFolder value, in italics, to two of its text views.
 * It also keeps the scroll view's position across recreation.
 */
package es.ixdevan.tel.gco.appActivities;

import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import es.ixdevan.tel.gco.ANB_Creator.R;

/**
 * Activity that shows a brief summary of help
 *
 */
public class HelpActivity extends ParentActivity {

	ScrollView sView = null;
	private TextView textView02 = null;
	private TextView textView04 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		textView02 = findViewById(R.id.TextView02);
		textView04 = findViewById(R.id.TextView04);

		// The leading &nbsp; keeps a space before the italic folder name once Html.fromHtml
		// renders it; the two views differ only in the trailing punctuation.
		String text = "&nbsp;<i>" + samplesFolder + "</i>";
		textView02.append(Html.fromHtml(text + ".<br/>"));
		textView04.append(Html.fromHtml(text + ")<br/>"));

		sView = findViewById(R.id.scrollViewParent);
	}

	@Override
	// Method to saveInstanceState()
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The position is saved as an [x, y] array, which is the form onRestoreInstanceState reads
		// back.
		savedInstanceState.putIntArray("ARTICLE_SCROLL_POSITION", 
				new int[] { sView.getScrollX(), sView.getScrollY() });
		savedInstanceState.putInt("sViewX", sView.getScrollX());
		savedInstanceState.putInt("sViewY", sView.getScrollY());
	}

	@Override
	// Method to restoreInstanceState()
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int[] position = savedInstanceState.getIntArray("ARTICLE_SCROLL_POSITION");
		if(position != null){
			// The scroll is posted to the view's queue so it runs after layout; a scroll made
			// before the content is measured would have nothing to move through.
			sView.post(new Runnable() {
				public void run() {
					sView.scrollTo(position[0], position[1]);
				} 
			});
		}
	}
}
