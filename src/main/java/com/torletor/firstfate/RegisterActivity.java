/*
 * Collects sign-up details on one screen, checks them locally, and posts a "register" request
 * through ApiClient on a background task. Country names and codes come from a "get_country" call
 * that fills the shared ShareState lists once. Later visits reuse those lists, and the spinner
 * reads the same list, so one position indexes both a name and a code. The username icon sends an
 * inherited request whose reply comes back in onResponse, and the terms checkbox shows the
 * about-app text, cached or fetched. Each AsyncTask shows the progress dialog before its work and
 * dismisses it on the UI thread afterwards; a successful registration finishes every listed
 * activity and opens the login screen.
 */
package com.torletor.firstfate;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.AboutAppDialog;
import app.dialog.DialogClickListener;
import untils.ApiClient;
import untils.BaseActivity;
import untils.SnackbarHelper;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	EditText firstNameField;
	EditText lastNameField;
	EditText usernameField;
	EditText emailField;
	EditText passwordField;
	EditText confirmField;
	Spinner countrySpinner;
	RelativeLayout registerLayout;
	RelativeLayout cancelLayout;
	ImageView otherImage, usernameCheckView;
	TextView femaleText, maleText, otherText;

	/**
	 * Starts empty and is set to "male", "female" or "other" by the gender labels, or from the
	 * "gender" intent extra; it is sent to the server as is.
	 */
	String gender = "";
	/**
	 * Stays null until the spinner reports a selection, and the blank first entry sets it to "";
	 * validateAndRegister's TextUtils.isEmpty check rejects both.
	 */
	String country;
	
	CheckBox termsCheckBox;

	ArrayList<String> countryNames = new ArrayList<String>();
	ArrayAdapter<String> countryAdapter;

	/**
	 * Static, so each onCreate reassigns it and every instance shares the one reference.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Taken from ShareState.countryCodes at the same spinner position that sets country.
	 */
	String countryCode;

	/**
	 * Created once in onCreate and reused by all three AsyncTasks, which show it in onPreExecute
	 * and dismiss it in onPostExecute.
	 */
	ProgressDialog progressDialog;

	TextView bottomText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_register);
		
		// Adds this activity to the list that showSuccessDialog walks to finish every screen of
		// the flow.
		activityList.add(this);

		progressDialog = createProgressDialog(this);

		sharedPreferences = getSharedPreferences(
				getResources().getString(R.string.app_name),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		firstNameField = (EditText) findViewById(R.id.edittext_firstname);
		lastNameField = (EditText) findViewById(R.id.edittext_lastname);
		usernameField = (EditText) findViewById(R.id.edittext_username);
		emailField = (EditText) findViewById(R.id.edittext_email);
		confirmField = (EditText) findViewById(R.id.edittext_confirm);
		passwordField = (EditText) findViewById(R.id.edittext_password);
		registerLayout = (RelativeLayout) findViewById(R.id.lay_register);
		cancelLayout = (RelativeLayout) findViewById(R.id.lay_cancel);

		femaleText = (TextView) findViewById(R.id.text_female);
		maleText = (TextView) findViewById(R.id.text_male);
		otherText = (TextView) findViewById(R.id.text_other);

		ImageView femaleImage = (ImageView) findViewById(R.id.image_female);
		ImageView maleImage = (ImageView) findViewById(R.id.image_male);
		otherImage = (ImageView) findViewById(R.id.image_other);

		usernameCheckView = (ImageView) findViewById(R.id.imageView10);
		countrySpinner = (Spinner) findViewById(R.id.spinner_country);
		bottomText = (TextView) findViewById(R.id.bottext);
		
		bottomText.setClickable(true);
		bottomText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens RegisterNewActivity and finishes this screen, so Back does not return to
				// it.
				Intent intent = new Intent(
						RegisterActivity.this,
						RegisterNewActivity.class);
				startActivity(intent);
				finish();
			}
		});
		termsCheckBox = (CheckBox)findViewById(R.id.ch_app);
		
		termsCheckBox.setOnClickListener(this);
		femaleText.setOnClickListener(this);
		maleText.setOnClickListener(this);
		otherText.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		usernameCheckView.setOnClickListener(this);

		// Runs before the intent prefill below; the prefill does not touch the spinner, so the
		// country is still picked by hand.
		loadCountries();
		
		Intent intent = this.getIntent();
		// When started with extras, the fields are prefilled. Both password fields take the same
		// "password" extra, so the later match check passes without retyping, and the link to
		// RegisterNewActivity is hidden.
		if(intent.getExtras() != null)
		{
			gender = intent.getStringExtra("gender");
			usernameField.setText(intent.getStringExtra("username"));
			firstNameField.setText(intent.getStringExtra("first"));
			lastNameField.setText(intent.getStringExtra("last"));
			emailField.setText(intent.getStringExtra("email"));
			confirmField.setText(intent.getStringExtra("password"));
			passwordField.setText(intent.getStringExtra("password"));
			bottomText.setVisibility(View.GONE);
			findViewById(R.id.newv).setVisibility(View.GONE);
			// Restyles the gender labels to match the gender passed in, since no label click has
			// happened yet.
			highlightGender();
		}
	}

	/**
	 * The length check uses the raw text, but the request sends the name trimmed and lowercased.
	 * The reply arrives in onResponse.
	 */
	private void checkUsername()
	{
		try
		{
			// requestJson is an inherited field; onResponse reads its "method" entry to tell which
			// reply it is handling.
			requestJson = ApiClient.createRequest();
			String name = usernameField.getText().toString();

			// Counts raw characters, so "ab c" has length 4 and passes this check.
			if (name.length() < 4)
				SnackbarHelper.showMessage(this, "Username must be atleast 4 alphanumeric characters..");
			else
			{
				requestJson.put("method", "get_user_name");
				requestJson.put("user_name", usernameField.getText().toString().trim().toLowerCase());
				// Clears the previous match or mismatch background before the new reply sets one.
				usernameField.setBackgroundColor(Color.TRANSPARENT);
				// The call returns before the reply; onResponse applies the result later.
				this.sendRequest();
			}
		} catch (Exception e)
		{

		}

	}

	private void loadCountries()
	{
		// The lists live in ShareState, so they are fetched at most once while they stay filled; a
		// size of 0 means nothing has been added yet.
		if (ShareState.countryNames.size() == 0)
		{
			if (isNetworkAvailable(this))
				new CountryListTask().execute();
			else
				showNetworkError(this);
		} 
		else
			setupCountrySpinner();
	}

	/**
	 * Hides the keyboard once for each text field, because any of them may hold focus.
	 */
	private void hideKeyboards()
	{
		hideKeyboard(this, firstNameField);
		hideKeyboard(this, lastNameField);
		hideKeyboard(this, usernameField);
		hideKeyboard(this, passwordField);
		hideKeyboard(this, confirmField);
		hideKeyboard(this, emailField);
	}

	/**
	 * Runs on CountryListTask's background thread. It returns the server's "result" string, or
	 * null when the request or any parse step throws, and a null result makes CountryListTask
	 * finish the activity.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String fetchCountries()
	{
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		org.json.JSONObject response = new org.json.JSONObject();

		try
		{

			jsonObject.put("method", "get_country");

			String reply = ApiClient.sendRequest(jsonObject);
			response = new org.json.JSONObject(reply.trim());

			try {
				if (response.getString("result").equalsIgnoreCase("OK"))
				{
					String country_list = response.getString("country_list");
					// The country list comes as a string that itself holds a JSON array, so it is
					// parsed a second time.
					JSONArray jsonArray = new JSONArray(country_list);
					
					// empty first entry so that no country is preselected
					ShareState.countryCodes.add("");
					ShareState.countryNames.add("");
					// Codes and names are appended in lockstep, so index i matches in both lists.
					// With two countries from the server, each list holds 3 entries, and index 0
					// is the blank one.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						ShareState.countryCodes.add(obj.getString("country_code"));
						ShareState.countryNames.add(obj.getString("country_name"));
					}
					
					// The categories are stored in ShareState.categories as well; this class does
					// not read them.
					String category_list = response.getString("category_list");
					jsonArray = new JSONArray(category_list);
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						ShareState.categories.add(obj.getString("category_name"));
					}
				}
				// Returned even when it is not "OK", so CountryListTask can tell a refused request
				// from a failed one (null).
				return response.getString("result");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setupCountrySpinner() 
	{
		// The adapter wraps ShareState.countryNames itself, so spinner positions line up with
		// ShareState.countryCodes.
		countryAdapter = new ArrayAdapter<String>(RegisterActivity.this,
				android.R.layout.simple_spinner_item,
				ShareState.countryNames);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 yields "" for both the name and the code, which validation treats as
				// no country chosen.
				country = ShareState.countryNames.get(position);
				countryCode = ShareState.countryCodes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported; no field is checked
	 * until the terms checkbox is ticked.
	 */
	private void validateAndRegister()
	{
		if(!termsCheckBox.isChecked())
			SnackbarHelper.showMessage(this, "Please, check Terms and Conditions and Privacy Policy.");
		else
		{
			if (firstNameField.getText().length() == 0)
				firstNameField.setError(getResources().getString(R.string.enter_firstname));
			else if (lastNameField.getText().length() == 0)
				lastNameField.setError(getResources().getString(R.string.enter_lastname));
			else if (usernameField.getText().toString().length() < 4)
				usernameField.setError(getResources().getString(R.string.enter_username));
			else if (emailField.getText().length() == 0)
			{
				emailField.setError(getResources().getString(R.string.enter_email));
				emailField.requestFocus();
			}
			else if (!emailField.getText().toString().matches(emailPattern))
			{
				emailField.setError("Please verify your mail id");
				emailField.requestFocus();
			}
			else if (passwordField.getText().length() == 0)
			{
				passwordField.setError(getResources().getString(R.string.enter_pwd));
				passwordField.requestFocus();
			} 
			else if (passwordField.getText().toString().trim().length() < 6)
			{
				passwordField.setError(getResources().getString(R.string.enter_more_pwd));
				passwordField.requestFocus();
			}
			else if (confirmField.getText().length() == 0)
			{
				confirmField.setError(getResources().getString(R.string.enter_confirm));
				confirmField.requestFocus();
			}
			else if (TextUtils.isEmpty(country))
			{
				showMessage(RegisterActivity.this, getResources().getString(R.string.enter_country));
			}
			else if (!confirmField.getText().toString().trim().equals(passwordField.getText().toString().trim()))
			{
				passwordField.setError(getResources().getString(R.string.enter_match));
				// Created on the UI thread, so the delayed setText calls run there too.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						passwordField.setText("");
						confirmField.setText("");
					}
				}, 1000);
			}
			else
			{
				// Reached only when every check above has passed.
				if (isNetworkAvailable(getApplicationContext()))
					new RegisterTask().execute();
				else
					showNetworkError(this);
			}
		}
	}
	
	/**
	 * Called after an inherited sendRequest completes, and acts only when the last request was
	 * "get_user_name".
	 */
	@Override
	public void onResponse()
	{
		super.onResponse();

		try
		{
			if(requestJson.get("method").toString().equals("get_user_name"))
			{
				String result = responseJson.get("result").toString();
				// Compares case-sensitively, unlike the equalsIgnoreCase checks in the tasks.
				if(result.equals("OK"))
					usernameField.setBackgroundResource(R.drawable.edittext_back_yes);
				else
				{
					SnackbarHelper.showMessage(this, responseJson.getString("message"));
					usernameField.setBackgroundResource(R.drawable.edittext_back);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs registerUser off the UI thread and handles the reply on it, behind the progress dialog.
	 */
	class RegisterTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) 
		{
			return RegisterActivity.this.registerUser();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (RegisterActivity.this.progressDialog.isShowing())
				RegisterActivity.this.progressDialog.dismiss();

			org.json.JSONObject jsonObject;
			try {
				// registerUser returns "{}" when the request fails. getString("result") then
				// throws a JSONException, which is caught, so only the dialog dismissal takes
				// effect.
				jsonObject = new org.json.JSONObject(result);
				if (jsonObject.getString("result").equalsIgnoreCase("OK"))
				{
					RegisterActivity.this.showSuccessDialog();
				}
				else
				{
					if (RegisterActivity.this.progressDialog.isShowing())
						RegisterActivity.this.progressDialog.dismiss();
					
					// On a refused registration every text field is cleared and the spinner
					// returns to the blank entry; gender and the terms checkbox keep their state.
					showMessage(RegisterActivity.this, jsonObject.getString("message"));
					usernameField.setText("");
					lastNameField.setText("");
					passwordField.setText("");
					firstNameField.setText("");
					emailField.setText("");
					confirmField.setText("");
					countrySpinner.setSelection(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RegisterActivity.this.progressDialog.show();
		}
	}

	/**
	 * Fetches the about-app text when ShareState has none cached, then shows it in the terms
	 * dialog.
	 */
	class AboutAppTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) {
			return RegisterActivity.this.fetchAboutApp();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			RegisterActivity.this.progressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("result").equalsIgnoreCase("OK"))
				{
					// Caching the text lets the next onTermsClicked call show the dialog without
					// another request.
					ShareState.aboutApp = jsonObject.getString("about_app");
					
					final AboutAppDialog dialog = new AboutAppDialog(RegisterActivity.this, jsonObject.getString("about_app"));
					dialog.setCancelable(false);
					dialog.setListener(new DialogClickListener() {
						@Override
						public void onViewClick(View view)
						{
							if (view.getId() == R.id.lay_cancel)
								dialog.dismiss();
						}
					});
					dialog.setTitleText("First Fate Terms And Conditions and Privacy Policy");
					dialog.show();
				}
				else if (jsonObject.getString("result").equalsIgnoreCase("ERR"))
				{
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RegisterActivity.this.progressDialog.show();
		}
	}

	/**
	 * Fills the shared country lists in the background, then binds the spinner on the UI thread.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	class CountryListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return RegisterActivity.this.fetchCountries();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			if (RegisterActivity.this.progressDialog.isShowing())
				RegisterActivity.this.progressDialog.dismiss();
			
			try
			{
				// A null result throws here, and the catch finishes the activity. A non-"OK"
				// result leaves the spinner without an adapter.
				if (result.equalsIgnoreCase("OK"))
					RegisterActivity.this.setupCountrySpinner();
			} catch (NullPointerException ex)
			{
				ex.printStackTrace();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RegisterActivity.this.progressDialog.show();
		}
	}

	public void showSuccessDialog()
	{
		// The dialog is not cancelable, so the only way out is the button. That button finishes
		// every activity in activityList, including this one added in onCreate, which leaves the
		// login screen on top.
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.success));
		builder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(
						RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				for (int i = 0; i < activityList.size(); i++)
					activityList.get(i).finish();
			}
		});
		builder.setMessage(getResources().getString(R.string.success_registor));
		builder.show();
	}

	/**
	 * Although declared after the methods, it is initialised when the instance is built, before
	 * onCreate runs.
	 */
	String emailPattern = "[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

	/**
	 * Builds the request from trimmed field text and sends the country name, with an empty
	 * birthday and empty device ids. The username is trimmed but not lowercased here, unlike in
	 * checkUsername. Returns the reply re-serialised, or "{}" when the request or parse throws.
	 */
	public String registerUser()
	{
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		org.json.JSONObject response = new org.json.JSONObject();

		try
		{
			jsonObject.put("method", "register");
			jsonObject.put("user_name", usernameField.getText().toString().trim());
			jsonObject.put("user_first_name", firstNameField.getText().toString().trim());
			jsonObject.put("user_last_name", lastNameField.getText().toString().trim());
			jsonObject.put("user_pass", passwordField.getText().toString().trim());
			jsonObject.put("user_email", emailField.getText().toString().trim());
			jsonObject.put("user_gender", gender);
			jsonObject.put("country", country);
			jsonObject.put("user_birthday", "");
			
			jsonObject.put("android_device_id","");
			jsonObject.put("iphone_device_id", "");

			String reply = ApiClient.sendRequest(jsonObject);

			response = new org.json.JSONObject(reply.trim());
			return response.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response.toString();
	}

	/**
	 * Same shape as registerUser for "get_about_app": returns the reply re-serialised, or "{}"
	 * when the request or parse throws.
	 */
	public String fetchAboutApp()
	{
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		org.json.JSONObject response = new org.json.JSONObject();

		try
		{
			getSharedPreferences(
					getResources().getString(R.string.app_name),
					MODE_PRIVATE);
			jsonObject.put("method", "get_about_app");

			String reply = ApiClient.sendRequest(jsonObject);
			response = new org.json.JSONObject(reply.trim());
			
			return response.toString();

		} catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return response.toString();
	}

	/**
	 * Applies the same styling as the gender cases in onClick, without changing gender; any other
	 * value matches no case and leaves the labels as they are.
	 */
	public void highlightGender() {
		switch (gender) {
		case "male":
			femaleText.setTextColor(Color.WHITE);
			maleText.setTextColor(Color.WHITE);
			maleText.setBackgroundColor(Color.parseColor("#0175A2"));
			femaleText.setBackground(null);
			otherImage.setColorFilter(Color.WHITE);
			otherText.setTextColor(Color.WHITE);
			otherText.setBackground(null);

			break;

		case "female":
			femaleText.setBackgroundColor(Color.parseColor("#0175A2"));
			femaleText.setTextColor(Color.WHITE);
			maleText.setTextColor(Color.WHITE);
			maleText.setBackground(null);
			otherImage.setColorFilter(Color.WHITE);
			otherText.setTextColor(Color.WHITE);
			otherText.setBackground(null);

			break;

		case "other":
			maleText.setTextColor(Color.WHITE);
			maleText.setBackground(null);
			femaleText.setTextColor(Color.WHITE);
			femaleText.setBackground(null);

			otherImage.setColorFilter(Color.parseColor("#0175A2"));
			otherText.setTextColor(Color.WHITE);
			otherText.setBackgroundColor(Color.parseColor("#0175A2"));

			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs from the checkbox click, which also toggles its checked state, so one tap both ticks
	 * the box and opens the terms.
	 */
	public void onTermsClicked()
	{
		// Non-empty cached text is shown at once; otherwise it is fetched when the network is
		// available.
		if (!ShareState.aboutApp.equals(""))
			showTermsDialog();
		else
		{
			if (isNetworkAvailable(this))
				new AboutAppTask().execute();
			else
				showNetworkError(this);
		}
	}

	private void showTermsDialog()
	{
		// The dialog cannot be cancelled, so only its view with id lay_cancel dismisses it.
		final AboutAppDialog dialog = new AboutAppDialog(RegisterActivity.this, ShareState.aboutApp);
		dialog.setCancelable(false);
		dialog.setListener(new DialogClickListener() {
			@Override
			public void onViewClick(View view)
			{
				if (view.getId() == R.id.lay_cancel)
					dialog.dismiss();
			}
		});
		dialog.setTitleText("First Fate Terms And Conditions and Privacy Policy");
		dialog.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View view) {
		// Routes every view that registered this activity as its click listener by view id.
		switch (view.getId()) {
		case R.id.lay_register:
			hideKeyboards();
			validateAndRegister();
			break;
		case R.id.lay_cancel:
			hideKeyboards();
			finish();
			break;
			
		case R.id.ch_app:
			onTermsClicked();
			break;
			
		case R.id.imageView10:
			checkUsername();
			break;

		// Each gender case puts the highlight background on the chosen label and clears it from
		// the others. The "other" option also tints its image, and each case records the matching
		// gender string.
		case R.id.text_female:
			femaleText.setBackgroundColor(Color.parseColor("#0175A2"));
			femaleText.setTextColor(Color.WHITE);
			maleText.setTextColor(Color.WHITE);
			maleText.setBackground(null);
			otherImage.setColorFilter(Color.WHITE);
			otherText.setTextColor(Color.WHITE);
			otherText.setBackground(null);

			gender = "female";
			break;

		case R.id.text_male:
			femaleText.setTextColor(Color.WHITE);
			maleText.setTextColor(Color.WHITE);
			maleText.setBackgroundColor(Color.parseColor("#0175A2"));
			femaleText.setBackground(null);
			otherImage.setColorFilter(Color.WHITE);
			otherText.setTextColor(Color.WHITE);
			otherText.setBackground(null);

			gender = "male";
			break;

		case R.id.text_other:
			maleText.setTextColor(Color.WHITE);
			maleText.setBackground(null);
			femaleText.setTextColor(Color.WHITE);
			femaleText.setBackground(null);
			otherImage.setColorFilter(Color.parseColor("#0175A2"));
			otherText.setTextColor(Color.WHITE);
			otherText.setBackgroundColor(Color.parseColor("#0175A2"));

			gender = "other";
			break;
			
		case R.id.bottext :
			Intent intent = new Intent(
					RegisterActivity.this,
					RegisterNewActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
