/*
 * Builds its one TextView on top of the base activity's drawer.
 */
package com.garrivo.garrivo;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The search screen. Shows the "keywords" it was started with.
 */
public class SearchDataDisplay extends GarrivoNavigation
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView keywords = new TextView(this);
		keywords.setText(getIntent().getStringExtra("keywords"));
		// Index 0 makes it the DrawerLayout's first child, which that layout treats as the main
		// content rather than a drawer.
		drawer.addView(keywords, 0);
	}
}
