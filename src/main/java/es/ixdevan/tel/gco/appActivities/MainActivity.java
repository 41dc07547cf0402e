/*
 * Shows a list whose entries come from a string array and starts the screen at the same position
 * in SCREENS when one is tapped. The options menu opens the settings or the help screen.
 */
package es.ixdevan.tel.gco.appActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.ixdevan.tel.gco.ANB_Creator.R;

/**
 * Launcher: lists the three ways of creating notes and opens the chosen one.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	// In the order of the esdk__main_list entries.
	private static final Class<?>[] SCREENS = { BasicNotes.class, ElegantNotes.class,
			AdvancedNotes.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ListView list = findViewById(R.id.list);
		// The adapter shows the array's strings as one-line rows, so a row's position matches the
		// array index that onItemClick uses.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.esdk__main_list)));
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's position indexes SCREENS directly, so the array resource and SCREENS
		// must keep the same length and order.
		startActivity(new Intent(this, SCREENS[position]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		}
		// Returning true above marks the item handled; any other item falls to the default
		// handling.
		return super.onOptionsItemSelected(item);
	}
}
