/*
 * Checks that the keywords extra given in the starting intent ends up as the first child of the
 * drawer.
 */
package com.garrivo.garrivo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDataDisplayTest {
	@Test
	public void showsTheKeywordsItWasStartedWith() {
		Intent intent = new Intent().putExtra("keywords", "Square Hospital");
		SearchDataDisplay activity = Robolectric.buildActivity(SearchDataDisplay.class, intent).setup().get();
		// Child 0 is the index SearchDataDisplay adds its TextView at, so the cast holds.
		assertEquals("Square Hospital", ((TextView) activity.drawer.getChildAt(0)).getText().toString());
	}
}
