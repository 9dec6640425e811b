/*
 * Robolectric tests drive DoctorsDetails against a local HTTP server that is started once for the
 * class on a free port, with its address put in the system property garrivo.server before any
 * activity is built. Each test opens the activity for a doctor id, waits for its loading dialog to
 * close, and then checks views, list rows and the intents the activity starts. await polls a
 * condition and runs queued main-thread work between polls, so results that background fetches
 * post to the main thread get applied.
 */
package com.garrivo.garrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicListingServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorsDetailsTest {
	/**
	 * Shared by every test and stopped only in stopServer, so a test that changes its contexts
	 * must undo that.
	 */
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClinicListingServer.start(0);
		// The bound port is read back, so the URL matches whichever free port port 0 was given.
		System.setProperty("garrivo.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Tries up to 500 times with 10 ms sleeps, about 5 s in all, and idles the main looper each
	 * time so work posted from other threads, such as a decoded photo, runs. The final assertTrue
	 * fails the test if the condition never held.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** DoctorsDetails for this doctor, once its details have loaded. */
	static DoctorsDetails open(int doctorsId) throws Exception {
		Intent intent = new Intent().putExtra("doctors_id", doctorsId);
		DoctorsDetails activity = Robolectric.buildActivity(DoctorsDetails.class, intent).setup().get();
		// Assumes the activity shows a dialog while loading; if none was shown, getLatestDialog
		// gives null and the condition throws.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static Intent started(Activity activity) {
		// Each call takes the oldest started intent not yet taken and gives null when none is
		// left, which is what the assertNull after Enter relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertSearch(Intent intent, String keywords) {
		assertEquals(SearchDataDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals(keywords, intent.getStringExtra("keywords"));
	}

	@Test
	public void showsTheDoctorsDetailsPhotoAndBanner() throws Exception {
		DoctorsDetails activity = open(1);
		View page = activity.getWindow().getDecorView();
		assertEquals("Dr. Anisur Rahman", text(page, R.id.docname));
		assertEquals("Professor of Cardiology", text(page, R.id.designation));
		assertEquals("Square Hospital", text(page, R.id.hospitalname));
		assertEquals("Cardiology", text(page, R.id.specialty));
		assertEquals("Specialist", text(page, R.id.garrivoService));
		assertEquals("Advertisement", text(page, R.id.adView));
		ImageView photo = activity.findViewById(R.id.doctorphoto);
		// The photo arrives after a background fetch, so this waits until the ImageView holds a
		// bitmap of the expected width; a drawable that is not a BitmapDrawable would make the
		// cast throw.
		await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void listsOnlyThisDoctorsChambers() throws Exception {
		ListView list = open(2).findViewById(R.id.chember_list);
		// The server sends only the named doctor's chambers, so this count covers that doctor
		// alone.
		assertEquals(2, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, and row 0 is checked at the end
		// to confirm the order.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Chevron Clinic", text(row, R.id.chemname));
		assertEquals("01811000004", text(row, R.id.ccelphone));
		assertEquals("031-2550012", text(row, R.id.ctelephone));
		assertEquals("Thu 10am-1pm", text(row, R.id.visidtime));
		assertEquals("O.R. Nizam Road, Chattogram", text(row, R.id.caddress));
		assertEquals("City Care Hospital", text(list.getAdapter().getView(0, null, list), R.id.chemname));
	}

	@Test
	public void tappingAChamberDialsItsCellPhone() throws Exception {
		DoctorsDetails activity = open(1);
		ListView list = activity.findViewById(R.id.chember_list);
		// Position 1 is the second chamber, and the null view means the click handler must find
		// the chamber by position.
		list.performItemClick(null, 1, 1);
		Intent dial = started(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01711000002", dial.getDataString());
	}

	@Test
	public void suggestsHospitalsAndSearchesTheTappedOne() throws Exception {
		DoctorsDetails activity = open(1);
		AutoCompleteTextView box = activity.findViewById(R.id.search_box);
		// Suggestions load in the background, so this waits for the adapter to exist and to hold
		// all three hospitals before anything is typed.
		await(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
		box.setText("S");
		// AutoCompleteTextView filters off the main thread, so the narrowed count also needs
		// waiting for.
		await(() -> box.getAdapter().getCount() == 1);
		// Calls the listener directly with null views and position 0, the only suggestion left, so
		// the listener has to get the hospital from the adapter.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertSearch(started(activity), "Square Hospital");
	}

	@Test
	public void fetchesHospitalSuggestionsOffTheMainThread() throws Exception {
		Thread main = Thread.currentThread();
		AtomicReference<Boolean> onMain = new AtomicReference<>();
		// HttpServer sends a request to the context with the longest matching path prefix, so this
		// overrides the stub's "/" handler for this path only.
		server.createContext("/android/hospital_list.php", exchange -> {
			// Runs on the server's thread and inspects the test thread's stack while the request
			// is being served; finding autocompleteMethod there would mean the main thread is
			// blocked in the fetch.
			onMain.set(Arrays.stream(main.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("autocompleteMethod")));
			// A 404 with no body (-1) keeps the result independent of how the app parses
			// suggestions.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		try {
			open(1);
			await(() -> onMain.get() != null);
		} finally {
			// Removing the override in finally gives later tests the normal hospital list back.
			server.removeContext("/android/hospital_list.php");
		}
		assertFalse(onMain.get());
	}

	@Test
	public void searchesTheTypedTextOncePerEnterAndFromTheIcon() throws Exception {
		DoctorsDetails activity = open(1);
		AutoCompleteTextView box = activity.findViewById(R.id.search_box);
		box.setText("heart");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both the down and up events of Enter are sent, and exactly one search must follow, as
		// the assertNull checks.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertSearch(started(activity), "heart");
		assertNull(started(activity));
		activity.findViewById(R.id.searchIcon).performClick();
		assertSearch(started(activity), "heart");
	}

	@Test
	public void voiceSearchFillsTheBoxOrToastsNoMatch() throws Exception {
		DoctorsDetails activity = open(1);
		AutoCompleteTextView box = activity.findViewById(R.id.search_box);
		View speak = activity.findViewById(R.id.ib_speak);
		// Disabling the button first shows that the typing below enables it again.
		speak.setEnabled(false);
		box.setText("x");
		assertTrue(speak.isEnabled());
		speak.performClick();
		Intent recognise = started(activity);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
		// No match with null data must give the toast and leave the typed text alone.
		shadowOf(activity).receiveResult(recognise, RecognizerIntent.RESULT_NO_MATCH, null);
		assertEquals("No Match", ShadowToast.getTextOfLatestToast());
		assertEquals("x", box.getText().toString());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("kidney", "kid")));
		shadowOf(activity).receiveResult(recognise, Activity.RESULT_OK, heard);
		// Of several results, the first one fills the box.
		assertEquals("kidney", box.getText().toString());
	}
}
