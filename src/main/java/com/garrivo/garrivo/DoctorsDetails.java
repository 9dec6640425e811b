/*
 * Shows one doctor's profile and that doctor's list of chambers, both loaded from a server, along
 * with a hospital search box that opens SearchDataDisplay. onCreate starts MyTask. Its
 * doInBackground reads the doctor id from the launching intent, fetches doctors_details.php and
 * fills the profile string fields and six parallel chamber lists. Its onPostExecute then fills the
 * views and starts a thread for autocompleteMethod, which loads hospital names as suggestions for
 * the search box. MyAdapter reads the parallel lists by position, and voiceSearch wires the box,
 * the search icon and the speech button, whose result returns through onActivityResult.
 */
package com.garrivo.garrivo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivo.garrivo.ImageLoader.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorsDetails extends GarrivoNavigation
{
	/**
	 * Created and shown in MyTask.onPreExecute and dismissed at the end of onPostExecute, so it
	 * blocks the screen for the whole fetch.
	 */
	private ProgressDialog progressDialog;
	private MyTask task;
	/**
	 * Profile values written on the background thread in doInBackground and read on the main
	 * thread in onPostExecute; they remain null when the fetch or parse fails.
	 */
	public String doctorType;
	public String doctorsname;
	public String bmdcnum;
	public String designation;
	public String specialty;
	public String hospitalname;
	public String userphoto;
	public String degree;
	public String country;
	public String district;
	public String location;
	public String religion;
	public Context context;

	ListView mListView;
	/**
	 * Ties the speech request in startVoiceRecognitionActivity to its answer in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1234;
	private MyAdapter chemberAdapter;

	/**
	 * Shared by doInBackground and autocompleteMethod, each of which replaces it; the second only
	 * runs after the first has finished, because it is started from onPostExecute.
	 */
	JSONArray jsonArray = new JSONArray();
	JSONArray jChemberArray = new JSONArray();
	/**
	 * Hospital names for the suggestions; autocompleteMethod appends to it and nothing clears it.
	 */
	private ArrayList<String> autoTitle = new ArrayList<String>();
	/**
	 * Six parallel lists, one entry per chamber, where index i in each describes the same chamber;
	 * MyAdapter takes its row count from mArrayName.
	 */
	private ArrayList<Integer> mArrayListId = new ArrayList<Integer>();
	private ArrayList<String> mArrayName = new ArrayList<String>();
	private ArrayList<String> mArrayAddress = new ArrayList<String>();
	private ArrayList<String> mArrayCelphone = new ArrayList<String>();
	private ArrayList<String> mArrayTele = new ArrayList<String>();
	private ArrayList<String> mArrayVisiting = new ArrayList<String>();

	AutoCompleteTextView word;
	ImageButton bt_voiceinput;
	ImageButton search_icon;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View contentView = inflater.inflate(R.layout.activity_doctors_details, null, false);
		// The inflated page is inserted as the drawer's first child, at index 0.
		drawer.addView(contentView, 0);
			
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		// Enables StrictMode's default checks, which report disk and network work done on the main
		// thread; both fetches here run on other threads.
		StrictMode.enableDefaults();
		// The task is started before mListView and chemberAdapter are assigned below. onPostExecute
		// runs on the main thread only after onCreate returns, so both are set by the time it uses
		// them.
		this.task = new MyTask();
        this.task.execute();
		// List view Start
		mListView = (ListView) findViewById(R.id.chember_list);
		chemberAdapter = new MyAdapter(this, R.layout.chemberlist);
		//ad
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);	
		// voiceSearch looks up these three views itself before wiring them, so the assignments
		// below repeat its lookups.
		voiceSearch();
		bt_voiceinput = (ImageButton) findViewById(R.id.ib_speak);			
		search_icon = (ImageButton) findViewById(R.id.searchIcon);
		word 		= (AutoCompleteTextView) findViewById(R.id.search_box);
    }
	// The server's address; the system property garrivo.server points the app elsewhere.
	static String server() {
		// Falls back to the given default address when the property is unset.
		return System.getProperty("garrivo.server", "http://clinic-listing.example");
	}
	//call user number-------------------------------------
	private void dialContactPhone(final String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call
		// itself.
		startActivity(new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel", phoneNumber, null)));
	}
	private void showToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	// Auto complete definition
	public void autocompleteMethod() {
		// Runs the network request on the calling thread, so it must not be called on the main
		// thread; onPostExecute calls it from a new thread.
		DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
		HttpPost httppost = new HttpPost(server() + "/android/hospital_list.php");
		httppost.setHeader("Content-type", "application/json");
		InputStream inputStream = null;
		String result = null;
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			// json is UTF-8 by default
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Rejoins the lines with newlines; JSON parsing is unaffected by them.
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.e("Log...Tag", "Error in http connection " + e.toString());
		}
		// Releases the connection whether or not the read succeeded.
		httpclient.getConnectionManager().shutdown();
		try {
			// When the request failed, result is still null, so this throws; the catch below logs
			// it and the box gets no suggestions.
			JSONObject jsonObject = new JSONObject(result);
			// Set JSON Array
			jsonArray = jsonObject.getJSONArray("result");
			final AutoCompleteTextView textAuto = (AutoCompleteTextView) findViewById(R.id.search_box);
			// One holder object is reused for every row; only its name ends up in autoTitle.
			MobileAutocomplete resultRow = new MobileAutocomplete();
			// Retrive JSON Objects
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				// Retrive JSON Objects
				resultRow.ItemidAuto = json.getInt("hid");
				resultRow.nameAuto = json.getString("hospital_name");
				autoTitle.add(resultRow.nameAuto);
				
			}
			// Built on the background thread over autoTitle, then attached to the box on the main
			// thread below.
			final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_dropdown_item,autoTitle);
			// The list is fetched off the main thread; the search box is set up on it.
			runOnUiThread(new Runnable() {
				public void run() {
					// Suggestions appear after the first typed character.
					textAuto.setThreshold(1);
					textAuto.setAdapter(dataAdapter);
					textAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// getItem works on the adapter's filtered list, so position matches
							// the suggestion that was tapped, not its place in autoTitle.
							String itemCon = dataAdapter.getItem(position);
							Intent intent = new Intent(DoctorsDetails.this, SearchDataDisplay.class);
							intent.putExtra("keywords", itemCon);
							startActivity(intent);
						}
					});
				}
			});		
		} catch (Exception e) {
			Log.e("Log...Tag", "Error paring data" + e.toString());
		}
	}
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak the word");
		startActivityForResult(intent, REQUEST_CODE);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the speech request is handled; other request codes fall through without calling
		// super.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Put the first recognized phrase into the search box
				ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The recognizer ranks its matches, so index 0 is its best guess.
				if (!textMatchList.isEmpty()) {
					word.setText(textMatchList.get(0));
				}
			} else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
				showToastMessage("Network Error");
			} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
				showToastMessage("No Match");
			} else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
				showToastMessage("Server Error");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void voiceSearch() {
		final AutoCompleteTextView autoComText 	=(AutoCompleteTextView) findViewById(R.id.search_box);
		bt_voiceinput = (ImageButton) findViewById(R.id.ib_speak);
		search_icon   = (ImageButton) findViewById(R.id.searchIcon);
		word = (AutoCompleteTextView) findViewById(R.id.search_box);
		word.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Matching only ACTION_DOWN starts one search per Enter press instead of one for
				// the press and another for the release.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
					final String itemCon = autoComText.getText().toString();
					Intent intent = new Intent(DoctorsDetails.this, SearchDataDisplay.class);
					intent.putExtra("keywords", itemCon);
					startActivity(intent);
				}
				// Returning false lets the box still process the key itself.
				return false;
			}
		});
		search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String itemCon = autoComText.getText().toString();
				Intent intent = new Intent(DoctorsDetails.this, SearchDataDisplay.class);
				intent.putExtra("keywords", itemCon);
				startActivity(intent);
			}
		});
		bt_voiceinput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		});
		word.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-enables the speech button on any edit; nothing in this class disables it.
				bt_voiceinput.setEnabled(true);
			}
		});
	}
	/**
	 * Loads the profile and chambers off the main thread, then binds them to the views on the main
	 * thread in onPostExecute.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

			progressDialog = new ProgressDialog(DoctorsDetails.this);
			progressDialog.setMessage("Loading Please Wait...");
			progressDialog.setIcon(R.drawable.loader);
			progressDialog.show();
			// The dialog cannot be dismissed by the user, so it stays until onPostExecute
			// dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			
        }
        @Override
        protected Void doInBackground(Void... params) {
			Intent intentSid = getIntent();
			// Defaults to 0 when the launching intent carries no doctors_id.
			final int doctorsId = intentSid.getIntExtra("doctors_id", 0);
			DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
			// The id goes in the query string; the POST itself has no body.
			HttpPost httppost = new HttpPost(server() + "/android/doctors_details.php?doctors_id=" + doctorsId);
			httppost.setHeader("Content-type", "application/json");
			InputStream inputStream = null;
			String result = null;
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				// json is UTF-8 by default
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();
			} catch (Exception e) {
				Log.e("Log...Tag", "Error in http connection " + e.toString());
			}
			httpclient.getConnectionManager().shutdown();
			try {
				Log.e("Log...Tag", "Error in convering result");
				// Create JSON object
				
				JSONObject jsonObject = new JSONObject(result.toString());
					
				// Set JSON Array
				jsonArray = jsonObject.getJSONArray("result");
				
				// Retrive JSON Objects
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
				
					// Retrive JSON Objects
					doctorsname        = json.getString("fullname");
					bmdcnum            = json.getString("bmdcNumber");
					designation        = json.getString("currentPosition");
					specialty          = json.getString("Speciality");
					hospitalname       = json.getString("hospitalName");
					degree			   = json.getString("degree");
					userphoto		   = json.getString("photo");
					country			   = json.getString("country");
					district		   = json.getString("district");
					location		   = json.getString("location");
					religion		   = json.getString("religion");
					doctorType		   = json.getString("doctorType");
					userphoto          = json.getString("photo");
				
				}
				// this is chember data fetching
				JSONObject jsonChemberObject = new JSONObject(result.toString());
				jChemberArray = jsonChemberObject.getJSONArray("chember_result");
				// Retrive JSON Objects
				
				for (int j = 0; j < jChemberArray.length(); j++) {
					// Create json object
					JSONObject jsonch = jChemberArray.getJSONObject(j);
					final ChemberClass resultRow = new ChemberClass();
					// Retrive JSON Objects
					resultRow.Itemid = jsonch.getInt("id");
					resultRow.cname = jsonch.getString("cname");
					resultRow.caddress = jsonch.getString("caddress");
					resultRow.ctelephone = jsonch.getString("ctelephone");
					resultRow.celphone = jsonch.getString("ccellphone");
					resultRow.visitingdtime = jsonch.getString("visitingdt");
					
					// These adds run only after every getString for this chamber has succeeded, so
					// a bad entry stops the loop without leaving the six lists of unequal length.
					mArrayListId.add(resultRow.Itemid);
					mArrayName.add(resultRow.cname);
					mArrayAddress.add(resultRow.caddress);
					mArrayTele.add(resultRow.ctelephone);
					mArrayCelphone.add(resultRow.celphone);
					mArrayVisiting.add(resultRow.visitingdtime);
				}
			} catch (Exception e) {
				Log.e("Log...Tag", "Error paring data" + e.toString());
			}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
			// The hospital suggestions are fetched only after the doctor details have loaded, on a
			// thread of their own, so that the main thread does not wait on the network.
			new Thread(new Runnable() {
				public void run() {
					autocompleteMethod();
				}
			}).start();
			// set list view
			mListView.setAdapter(chemberAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dials the cell phone number of the tapped chamber, which shares its index
					// with the row.
					dialContactPhone(mArrayCelphone.get(position));
				}
			});
			
			// find detail views
			TextView docname = (TextView) findViewById(R.id.docname);
			TextView desig = (TextView) findViewById(R.id.designation);
			TextView hosname = (TextView) findViewById(R.id.hospitalname);
			TextView dspecialty = (TextView) findViewById(R.id.specialty);				
			TextView docservice = (TextView) findViewById(R.id.garrivoService);							
			ImageView docphotos = (ImageView) findViewById(R.id.doctorphoto);
			// profile pic code; userphoto stays null when the details could not be fetched or the id is unknown
			if (userphoto != null) {
				// The photo value is the file name appended under the server's upload folder.
				String strURL = server() + "/asset/uploads/" + userphoto.toString();
				int loader = R.drawable.default_images;
				ImageLoader imgLoader = new ImageLoader(getBaseContext());
				imgLoader.DisplayImage(strURL, loader,docphotos);
			}
			
			docname.setText(doctorsname);
			desig.setText(designation);
			docservice.setText(doctorType);
			hosname.setText(hospitalname);
			dspecialty.setText(specialty);					
			// Dismissed last, after every view has been filled.
			progressDialog.dismiss();
			
			
        }
    }
	/**
	 * The ArrayAdapter's own item list is never filled; getCount and getView are overridden to
	 * read the activity's parallel lists instead.
	 */
	class MyAdapter extends ArrayAdapter<ChemberClass> {
		LayoutInflater inflater;
		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// Rows come from mArrayName; the other five lists must be at least as long for getView
			// not to fail.
			return mArrayName.size();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and with a null parent the row's root layout
			// parameters come from the list.
			View view = inflater.inflate(R.layout.chemberlist, null);
			TextView chemnameText = (TextView) view.findViewById(R.id.chemname);
			TextView celphoneText = (TextView) view.findViewById(R.id.ccelphone);
			TextView ctelephoneText = (TextView) view.findViewById(R.id.ctelephone);
			TextView visitingText = (TextView) view.findViewById(R.id.visidtime);
			TextView caddressText = (TextView) view.findViewById(R.id.caddress);
			
			chemnameText.setText(mArrayName.get(position).toString());
			celphoneText.setText(mArrayCelphone.get(position).toString());
			ctelephoneText.setText(mArrayTele.get(position).toString());
			visitingText.setText(mArrayVisiting.get(position).toString());
			caddressText.setText(mArrayAddress.get(position).toString());
			
			return view;
		}

	}

	/**
	 * Holds one chamber's values during parsing before they are copied into the parallel lists.
	 */
	class ChemberClass {
        public int Itemid;
        public String cname;
		public String caddress;
		public String ctelephone;
        public String celphone;
		public String visitingdtime;
		
    }
	/**
	 * Holds one suggestion's id and name during parsing; only the name is kept.
	 */
	class MobileAutocomplete {
        public int ItemidAuto;
        public String nameAuto;
    }
}
