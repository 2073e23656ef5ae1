/*
 * Edits an existing event through a form. initViews resets the form, onJsonReceived fills it from
 * the activity's itemInfo object, and the update button validates the fields and packs them into
 * an update_event request. Category list, event update and new-location requests all write the
 * shared requestJson field, and readResult picks its branch from the method name left there, so
 * the branch follows whichever request was built last. Date and time pickers, the Places search
 * screen and the media chooser report back through callbacks, with isStartDate, isStartTime and
 * pictureIndex recording which field or picture slot each callback fills. The chosen location is
 * also copied into a preferences file on creation and on every place pick, and is read back in
 * onResume.
 */
package com.torletor.firstfate.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.PlaceAutocompleteAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import common.extras.app.android.logging.Logger;
import model2.Category;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Registers itself as the spinner, click, date and time listener, so each callback below updates
 * one part of the form state held in these fields.
 */
public class EventEditFragment extends MediaPickerFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
															   TimePickerDialog.OnTimeSetListener,
															   DatePickerDialog.OnDateSetListener {
	static {
		new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
	}
	/**
	 * Supplies suggestions to mAutocompleteView; both are assigned in setupPlaceSearch, and the
	 * click listener below reads mAdapter when a suggestion is tapped.
	 */
	private PlaceAutocompleteAdapter mAdapter;
	private AutoCompleteTextView mAutocompleteView;
	private EditText eventNameInput;
	private EditText emailInput;
	private EditText phoneInput;
	private ImageView locationButton;
	private EditText linkInput;
	private EditText descriptionInput;
	/**
	 * Sent as "1" or "0" in update_event and kept in step with the backgrounds of publicText and
	 * privateText.
	 */
	private Boolean isPublic = true;
	private TextView publicText;
	private TextView privateText;
	private TextView startDateText;
	private ImageView startDateButton;
	private TextView startTimeText;
	private ImageView startTimeButton;
	private TextView endDateText;
	private ImageView endDateButton;
	private TextView endTimeText;
	private ImageView endTimeButton;
	private CheckBox termsCheckBox;
	private TextView createButton;
	private TextView addPictureText;
	/**
	 * Four picture slots, where pictureUrls[i] holds the uploaded URL shown in pictureViews[i] and
	 * "" means the slot is empty.
	 */
	private ImageView[] pictureViews = new ImageView[4];
	String[] pictureUrls = new String[4];
	/**
	 * Number of slots the add-picture link has opened, from 0 to 4; onJsonReceived sets it to one
	 * past the last loaded non-empty URL.
	 */
	int pictureCount;
	/**
	 * Zero-based slot that the next upload result goes into; selectPictureSlot sets it before the
	 * chooser opens.
	 */
	int pictureIndex;
	/**
	 * Static, so all instances share one preferences file and editor; both are assigned in
	 * onCreate and used by saveLocationPrefs and restoreSavedLocation.
	 */
	public static SharedPreferences eventPrefs;
	public static SharedPreferences.Editor prefsEditor;
	Spinner categorySpinner;
	ArrayAdapter<String> categoryAdapter;
	/**
	 * The location fields sent with the update; whichever of the suggestion list, the Places
	 * screen, the loaded event or the saved preferences wrote last wins.
	 */
	String address = "";
	String placeName = "";
	private double latitude = 0;
	private double longitude = 0;
	private AdapterView.OnItemClickListener mAutocompleteClickListener
			= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// Fill the location fields from the selected suggestion.
			final PlaceAutocompleteAdapter.Place2 item = mAdapter.getItem(position);
			placeName = item.getName();
			address = item.getAddress();
			StringBuilder info = new StringBuilder();
			info.append(placeName);
			info.append(",");
			info.append(address);
			// The field shows name and address joined by a comma, such as "Town Hall,1 Main St",
			// while the request sends the two separately.
			mAutocompleteView.setText(info.toString());
			longitude = Double.valueOf(item.getLongitude());
			latitude = Double.valueOf(item.getLatitude());
		}
	};
	/**
	 * Which field the shared onDateSet and onTimeSet callbacks write into; set just before each
	 * dialog opens.
	 */
	Boolean isStartDate = true;
	Boolean isStartTime = true;
	/**
	 * Routes the Places search result in onActivityResult, where codes 700 and 1000 are handled as
	 * picked pictures instead.
	 */
	int placeRequestCode = 102;
	private TextView freeEntryText;
	private Boolean isFreeEntry = true;
	private TextView paidEntryText;
	/**
	 * 0 means no category chosen yet, in which case loadCategories adopts the first category it
	 * reads.
	 */
	int categoryId = 0;
	/**
	 * Keyed by the category name shown in the spinner, so onItemSelected can turn the selected
	 * text back into an id; when two categories share a name, the later one wins.
	 */
	HashMap<String, Category> categoriesById = new HashMap<String, Category>();
	ArrayList<String> categoryNames = new ArrayList<String>();
	/**
	 * Holds the last array passed to loadCategories, so fetchCategories can reuse it instead of
	 * sending another request.
	 */
	JSONArray categoryJson = null;
	int eventId = 0;
	String placeId = "";
	ImageLoader imageLoader;

	/**
	 * Needs the inflated view, so it runs from onActivityCreated after initViews.
	 */
	private void setupPlaceSearch() {
		mAutocompleteView = getView().findViewById(R.id.autocomplete_places);
		mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

		mAdapter = new PlaceAutocompleteAdapter(getActivity());
		mAutocompleteView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Stops with a message when validateForm fails; otherwise builds update_event from the current
	 * form and sends it with fetchJson, and readResult's update_event branch reports the answer.
	 */
	private void updateEvent() {
		if (!validateForm()) {
			activity.showMessage(context, "Please Input Value For Event");
			return;
		}
		try {

			uploadNeeded = false;
			requestJson = this.mediaHelper.createRequest();
			requestJson.put("method", "update_event");
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			// The member key comes from the app-named preferences file, and is "" if nothing was
			// ever stored there.
			requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("id", eventId);
			requestJson.put("category", categoryId);
			requestJson.put("event_name", eventNameInput.getText().toString());
			String isPublicStringValue;
			if (isPublic) {
				isPublicStringValue = "1";
			}
			else {
				isPublicStringValue = "0";
			}
			requestJson.put("is_public", isPublicStringValue);
			requestJson.put("email", emailInput.getText().toString());
			requestJson.put("phone", phoneInput.getText().toString());
			requestJson.put("place_name", placeName);
			requestJson.put("address", address);
			requestJson.put("latitude", latitude);
			requestJson.put("longitude", longitude);
			requestJson.put("link", linkInput.getText().toString());
			requestJson.put("description", descriptionInput.getText().toString());
			// Date text, a space, then time text, which is the same shape onJsonReceived splits
			// apart on the space.
			requestJson.put("start_date", startDateText.getText().toString() + " " + startTimeText.getText().toString());
			requestJson.put("end_date", endDateText.getText().toString() + " " + endTimeText.getText().toString());
			String entryStringValue;
			if (isFreeEntry) {
				entryStringValue = "free";
			}
			else {
				entryStringValue = "paid";
			}
			requestJson.put("entry", entryStringValue);
			String image = "";
			String imagesForSlider = "";
			// image becomes the first non-empty slot and image_list the non-empty URLs joined by
			// commas in slot order, so slots "a", "", "b", "" give image "a" and image_list "a,b";
			// empty slots close up.
			for (int i = 0; i < 4; i++) {
				if (!pictureUrls[i].equals("")) {
					if (image.equals("")) {
						image = pictureUrls[i];
					}
					if (!imagesForSlider.equals("")) {
						imagesForSlider = imagesForSlider + ",";
					}
					imagesForSlider = imagesForSlider + pictureUrls[i];
				}
			}
			requestJson.put("image", image);
			requestJson.put("image_list", imagesForSlider);
			fetchJson();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the third dash-separated part of a year-month-day text; an empty text, or a day of 0,
	 * falls back to today's day. A text with fewer than three parts or a non-numeric part throws.
	 */
	private int parseDay(String startDate) {
		Calendar c = Calendar.getInstance();
		int day = 0;
		if (!startDate.equals("")) {
			String[] days = startDate.split("-");
			day = Integer.parseInt(days[2]);
		}
		if (day == 0) {
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		return day;
	}

	/**
	 * Reads the part before the first colon of the hour:minute:second text that onTimeSet writes.
	 * An empty text gives the current hour, and -1 is the unread marker so that a real hour 0 is
	 * kept.
	 */
	private int parseHour(String startTime) {
		Calendar c = Calendar.getInstance();
		int hour = -1;
		if (!startTime.equals("")) {
			String[] hours = startTime.split(":");
			hour = Integer.parseInt(hours[0]);
		}
		if (hour < 0) {
			hour = c.get(Calendar.HOUR_OF_DAY);
		}
		return hour;
	}

	/**
	 * Callers number slots from 1 and the index counts from 0, so slot 3 sets pictureIndex to 2,
	 * which the upload callback in onActivityResult later fills.
	 */
	private void selectPictureSlot(int slot) {
		pictureIndex = slot - 1;
		showMediaChooser(0);
	}

	/**
	 * Reads the second colon-separated part, so "09:05:00" gives 5; an empty text gives the
	 * current minute.
	 */
	private int parseMinute(String startTime) {
		Calendar c = Calendar.getInstance();
		int min = -1;
		if (!startTime.equals("")) {
			String[] hours = startTime.split(":");
			min = Integer.parseInt(hours[1]);
		}
		if (min < 0) {
			min = c.get(Calendar.MINUTE);
		}
		return min;
	}

	/**
	 * An empty text gives the current month, which Calendar already counts from 0; -1 is the
	 * unread marker because 0 is January.
	 */
	private int parseMonth(String startDate) {
		Calendar c = Calendar.getInstance();
		int month = -1;
		if (!startDate.equals("")) {
			String[] days = startDate.split("-");
			// The text holds months from 1, the picker counts them from 0
			month = Integer.parseInt(days[1]) - 1;
		}
		if (month < 0) {
			month = c.get(Calendar.MONTH);
		}
		return month;
	}

	/**
	 * Reads back what saveLocationPrefs wrote, with coordinates as floats, so they carry only
	 * float precision; missing keys give "" and 0. The field shows only the address, not the
	 * name-and-address text that the suggestion list writes.
	 */
	private void restoreSavedLocation() {
		address = eventPrefs.getString("address", "");
		placeName = eventPrefs.getString("place_name", "");
		latitude = eventPrefs.getFloat("latitude", 0);
		longitude = eventPrefs.getFloat("longitude", 0);
		mAutocompleteView.setText(address);
		mAutocompleteView.setError(null);
	}

	/**
	 * Reads the first dash-separated part; an empty text or a year of 0 gives the current year.
	 */
	private int parseYear(String startDate) {
		Calendar c = Calendar.getInstance();
		int year = 0;
		if (!startDate.equals("")) {
			String[] years = startDate.split("-");
			year = Integer.parseInt(years[0]);
		}
		if (year == 0) {
			year = c.get(Calendar.YEAR);
		}
		return year;
	}

	/**
	 * Initializes the Places SDK with the app key only if it is not yet initialized, then opens
	 * the full-screen search asking for id, name, address and coordinates; the result arrives in
	 * onActivityResult under placeRequestCode.
	 */
	private void openPlacePicker() {
		if (!Places.isInitialized()) {
			Places.initialize(getActivity().getApplicationContext(), PrefKeys.placesApiKey);
		}
		List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
		                                         Place.Field.LAT_LNG);

		Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
				.build(getActivity());
		startActivityForResult(intent, placeRequestCode);
	}

	/**
	 * Passes each text input to showTextError; onClick calls this before handling any click, and
	 * onRefreshed calls it after a refresh.
	 */
	private void clearFieldErrors() {
		showTextError(eventNameInput);
		showTextError(emailInput);
		showTextError(phoneInput);
		showTextError(mAutocompleteView);
		showTextError(linkInput);
		showTextError(descriptionInput);
	}

	/**
	 * Rebuilds the name list and map, then binds the spinner and selects the category whose id
	 * matches categoryId, or the first one when categoryId is 0, which it then adopts. With ids 4,
	 * 7, 9 and categoryId 7, selected becomes 1. A null array keeps the old lists but still
	 * rebinds the spinner.
	 */
	private void loadCategories(JSONArray jsonCategories) {
		int selected = 0;
		try {
			if (jsonCategories != null) {
				categoryJson = jsonCategories;
				categoriesById.clear();
				categoryNames.clear();
				for (int i = 0; i < jsonCategories.length(); i++) {
					// A bad entry is skipped on its own, and the rest of the list still loads.
					try {
						JSONObject categoryObject = jsonCategories.getJSONObject(i);
						if (categoryObject != null) {
							Category category = new Category(categoryObject);
							if (categoryId == 0) {
								categoryId = category.getCategoryId();
								selected = i;
							}
							else {
								if (categoryId == category.getCategoryId()) {
									selected = i;
								}
							}
							categoriesById.put(category.getCategoryName(), category);
							categoryNames.add(category.getCategoryName());
						}
					}
					catch (Exception ex) {

					}
				}
			}
			categorySpinner = (Spinner) getView().findViewById(R.id.txtEventType);
			categoryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_event_category_item, categoryNames);
			categoryAdapter.setDropDownViewResource(R.layout.spinner_event_category_list);
			categorySpinner.setAdapter(categoryAdapter);
			categorySpinner.setOnItemSelectedListener(this);
			// If no entry matches a non-zero categoryId, selected stays 0, so the spinner shows
			// the first entry while categoryId keeps its old value.
			categorySpinner.setSelection(selected);
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Finds every view, wires this fragment as the click listener, and resets the form to empty,
	 * public, free entry, with four empty picture slots; onActivityCreated then fills it from the
	 * loaded event.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		eventNameInput = getView().findViewById(R.id.txtEventName);
		publicText = getView().findViewById(R.id.txtEventPublic);
		privateText = getView().findViewById(R.id.txtEventPrivate);
		// The chosen option gets event_add_backgroud_stock and the other gets event_add_private,
		// the same pairing setPublicEntry and setFreeEntry use.
		isPublic = true;
		publicText.setBackgroundResource(R.color.event_add_backgroud_stock);
		privateText.setBackgroundResource(R.color.event_add_private);

		publicText.setOnClickListener(this);
		privateText.setOnClickListener(this);
		emailInput = getView().findViewById(R.id.txtEventEmail);
		phoneInput = getView().findViewById(R.id.txtEventPhone);
		locationButton = getView().findViewById(R.id.imgEventLocation);

		locationButton.setOnClickListener(this);
		latitude = 0;
		longitude = 0;
		address = "";
		placeName = "";
		linkInput = getView().findViewById(R.id.txtEventLink);
		descriptionInput = getView().findViewById(R.id.txtEventDescription);
		startDateText = getView().findViewById(R.id.txtEventStartDate);
		startDateButton = getView().findViewById(R.id.imgEventStartDate);
		startTimeText = getView().findViewById(R.id.txtEventStartTime);
		startTimeButton = getView().findViewById(R.id.imgEventStartTime);

		startDateButton.setOnClickListener(this);
		startTimeButton.setOnClickListener(this);
		startDateButton.setSelected(true);
		endDateText = getView().findViewById(R.id.txtEventEndDate);
		endDateButton = getView().findViewById(R.id.imgEventEndDate);
		endTimeText = getView().findViewById(R.id.txtEventEndTime);
		endTimeButton = getView().findViewById(R.id.imgEventEndTime);
		endDateButton.setOnClickListener(this);
		endTimeButton.setOnClickListener(this);
		endDateButton.setSelected(true);

		freeEntryText = getView().findViewById(R.id.txtEventFreeEntry);
		paidEntryText = getView().findViewById(R.id.txtEventPaidEntry);
		freeEntryText.setOnClickListener(this);
		paidEntryText.setOnClickListener(this);
		isFreeEntry = true;
		freeEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
		paidEntryText.setBackgroundResource(R.color.event_add_private);

		addPictureText = getView().findViewById(R.id.txtEventAddPicture);
		pictureViews[0] = getView().findViewById(R.id.imgEventPicture1);
		pictureViews[1] = getView().findViewById(R.id.imgEventPicture2);
		pictureViews[2] = getView().findViewById(R.id.imgEventPicture3);
		pictureViews[3] = getView().findViewById(R.id.imgEventPicture4);
		addPictureText.setOnClickListener(this);
		pictureCount = 0;
		pictureIndex = 0;



		termsCheckBox = (CheckBox) getView().findViewById(R.id.chEventTerms);
		termsCheckBox.setOnClickListener(this);
		// The terms box is hidden and the button starts enabled with the update label, so updating
		// does not wait on the checkbox.
		termsCheckBox.setVisibility(View.GONE);
		createButton = (TextView) getView().findViewById(R.id.txtEventCreate);
		createButton.setOnClickListener(this);
		createButton.setEnabled(true);
		createButton.setBackgroundResource(R.drawable.event_edit_button);
		createButton.setText("Update Event");

		getView().findViewById(R.id.lay_1).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_2).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_3).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_4).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_5).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_6).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_7).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_8).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_9).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_10).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_11).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_12).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_13).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_14).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.lay_15).setVisibility(View.VISIBLE);
		showTextError(eventNameInput);
		showTextError(emailInput);
		showTextError(phoneInput);
		showTextError(mAutocompleteView);
		showTextError(linkInput);
		showTextError(descriptionInput);
		eventNameInput.setText("");
		emailInput.setText("");
		phoneInput.setText("");

		linkInput.setText("");
		descriptionInput.setText("");
		startDateText.setText("");
		startTimeText.setText("");
		endDateText.setText("");
		endTimeText.setText("");
		// Every slot gets the add image and a "" URL; updateEvent and validateForm call equals on
		// these entries, so they must be filled before either runs.
		for (int i = 0; i < 4; i++) {
			pictureViews[i].setOnClickListener(this);
			pictureViews[i].setImageResource(R.drawable.add);
			pictureUrls[i] = "";
		}
		termsCheckBox.setChecked(false);
	}

	/**
	 * Uses the cached array when one is present; otherwise it sends get_event_category_list, and
	 * readResult passes the returned list to loadCategories.
	 */
	private void fetchCategories() {
		try {
			uploadNeeded = true;
			if (categoryJson != null) {
				loadCategories(categoryJson);
				return;
			}
			requestJson = this.mediaHelper.createRequest();
			requestJson.put("method", "get_event_category_list");
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
			fetchJson();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the local file at lastFilePath in the current slot and records the uploaded URL there;
	 * a pictureIndex above 3 drops the result. A missing or empty file leaves the old preview but
	 * still stores the URL.
	 */
	private void showPicture(String imageUrl) {
		if (pictureIndex > 3) {
			return;
		}
		File imgFile = new File(lastFilePath);
		if (imgFile.exists() && imgFile.length() > 0) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			pictureViews[pictureIndex].setImageBitmap(myBitmap);
		}
		addPictureText.setError(null);
		pictureUrls[pictureIndex] = imageUrl;
	}

	/**
	 * 1 selects free entry, and any other value selects paid.
	 */
	private void setFreeEntry(int isFree) {
		if (isFree == 1) {
			isFreeEntry = true;
			freeEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
			paidEntryText.setBackgroundResource(R.color.event_add_private);
		}
		else {
			isFreeEntry = false;
			freeEntryText.setBackgroundResource(R.color.event_add_private);
			paidEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
		}
	}

	/**
	 * Coordinates are narrowed to float for putFloat; commit writes them synchronously before
	 * returning.
	 */
	private void saveLocationPrefs() {
		prefsEditor.putFloat("latitude", (float) latitude);
		prefsEditor.putFloat("longitude", (float) longitude);
		prefsEditor.putString("address", address);
		prefsEditor.putString("place_name", placeName);
		prefsEditor.commit();
	}

	/**
	 * 1 selects public, and any other value selects private.
	 */
	private void setPublicEntry(int publicOption) {
		if (publicOption == 1) {
			isPublic = true;
			publicText.setBackgroundResource(R.color.event_add_backgroud_stock);
			privateText.setBackgroundResource(R.color.event_add_private);
		}
		else {
			isPublic = false;
			publicText.setBackgroundResource(R.color.event_add_private);
			privateText.setBackgroundResource(R.color.event_add_backgroud_stock);
		}
	}

	/**
	 * Records the target in isStartDate, then opens the dialog at the date already in that field,
	 * or today; a text with month 5 opens at month index 4.
	 */
	private void showDatePicker(Boolean isStart) {
		isStartDate = isStart;
		Calendar now = Calendar.getInstance();
		TextView datePickerText = startDateText;
		if (!isStart) {
			datePickerText = endDateText;
		}
		String dateString = datePickerText.getText().toString();
		DatePickerDialog dpd = DatePickerDialog.newInstance(this, parseYear(dateString), parseMonth(dateString), parseDay(dateString));
		dpd.setThemeDark(true);
		dpd.vibrate(false);
		dpd.dismissOnPause(true);
		dpd.showYearPickerFirst(true);
		dpd.setAccentColor(Color.parseColor("#9C27B0"));
		dpd.setTitle("DatePicker Title");
		dpd.show(activity.getSupportFragmentManager(), "Datepickerdialog");
	}

	/**
	 * Opens a 24-hour dialog with seconds at the time already in the target field, or now; the
	 * choice comes back through onTimeSet.
	 */
	private void showTimePicker(Boolean isStart) {
		isStartTime = isStart;
		Calendar now = Calendar.getInstance();
		TextView timePickerText = startTimeText;
		if (!isStart) {
			timePickerText = endTimeText;
		}
		String timeString = timePickerText.getText().toString();
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, parseHour(timeString), parseMinute(timeString), true);
		tpd.dismissOnPause(true);
		tpd.enableSeconds(true);
		tpd.setAccentColor(Color.parseColor("#9C27B0"));
		tpd.setTitle("TimePicker Title");
		tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Logger.log("TimePicker", "Dialog was cancelled");
			}
		});
		tpd.show(activity.getSupportFragmentManager(), "Timepickerdialog");
	}

	/**
	 * The month arrives counted from 0 and is incremented, and no part is zero-padded, so month
	 * index 0 and day 5 give "Y-1-5"; parseMonth subtracts the one again.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		String date = year + "-" + (++monthOfYear) + "-" + dayOfMonth;
		if (isStartDate) {
			startDateText.setText(date);
			startDateText.setError(null);
		}
		else {
			endDateText.setError(null);
			endDateText.setText(date);
		}
	}

	@Override
	public void readResult() {
		super.readResult();
		try {
			String method = requestJson.get("method").toString();
			if (method.equals("get_event_category_list")) {
				String result = responseJson.get("result").toString();
				if (result.equals("OK")) {
					JSONArray jsonCategories = responseJson.getJSONArray("event_category_list");
					loadCategories(jsonCategories);
				}

			}
			else if (method.equals("update_event")) {
				String result = responseJson.get("result").toString();
				if (result.equals("OK")) {
					activity.overviewMode = 0;
					activity.refresh();
					activity.showMessage(context, "Update Event Success");
				}
				else {
					activity.showMessage(context, responseJson.getString("message"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
		}
	}

	/**
	 * Fills the form from an event object, splitting start and end at the space into date and time
	 * and loading image_list into the slots in order. A missing key or a date without a space
	 * throws, and the empty catch stops filling at that point, leaving the rest as initViews set
	 * it.
	 */
	@Override
	public void onJsonReceived(JSONObject json) {
		try {
			String eventName = json.getString("event_name");
			String eventEmail = json.getString("email");
			String eventPhone = json.getString("phone");
			String eventStartDate = json.getString("start_date");
			String eventEndDate = json.getString("end_date");
			String eventAddress = json.getString("address");
			String eventCategoryName = json.getString("category_name");
			String eventDescription = json.getString("description");
			String eventUrl = json.getString("link");
			String eventEntry = json.getString("entry");
			// The entry value is capitalized first, so "free" in any case after the first letter
			// maps to Free only if formatText yields exactly "Free". Any other value counts as
			// paid.
			eventEntry = activity.formatText(eventEntry);
			// updateEvent sends eventId and categoryId back; categoryId also steers the spinner
			// choice in loadCategories, which onActivityCreated runs after this method.
			eventId = json.getInt("id");
			eventNameInput.setText(eventName);
			categoryId = json.getInt("category");
			emailInput.setText(eventEmail);
			phoneInput.setText(eventPhone);
			mAutocompleteView.setText(eventAddress);
			descriptionInput.setText(eventDescription);
			linkInput.setText(eventUrl);
			String isPublicString = json.getString("is_public");
			if (isPublicString.equals("1")) {
				isPublic = true;
				publicText.setBackgroundResource(R.color.event_add_backgroud_stock);
				privateText.setBackgroundResource(R.color.event_add_private);
			}
			else {
				isPublic = false;
				publicText.setBackgroundResource(R.color.event_add_private);
				privateText.setBackgroundResource(R.color.event_add_backgroud_stock);
			}
			if (eventEntry.equals("Free")) {
				isFreeEntry = true;
				freeEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
				paidEntryText.setBackgroundResource(R.color.event_add_private);
			}
			else {
				isFreeEntry = false;
				freeEntryText.setBackgroundResource(R.color.event_add_private);
				paidEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
			}
			String startTime = eventStartDate.split(" ")[1];
			String startDate = eventStartDate.split(" ")[0];
			String endTime = eventEndDate.split(" ")[1];
			String endDate = eventEndDate.split(" ")[0];
			startDateText.setText(startDate);
			startTimeText.setText(startTime);
			endDateText.setText(endDate);
			endTimeText.setText(endTime);
			// Slots fill in list order, so "a,,b" puts URLs in slots 0 and 2, leaves slot 1 as "",
			// and ends with pictureCount at 3.
			String[] images = json.getString("image_list").split(",");
			for (int i = 0; i < images.length; i++) {
				imageLoader.displayImage(images[i], pictureViews[i]);
				pictureUrls[i] = images[i];
				if (!images[i].equals("")) {
					pictureCount = i + 1;
				}
			}
			this.address = json.getString("address");
			this.placeName = json.getString("place_name");
			this.latitude = json.getDouble("latitude");
			this.longitude = json.getDouble("longitude");
		}
		catch (Exception ex) {

		}
	}

	@Override
	public void onRefreshed() {
		clearFieldErrors();
	}

	/**
	 * Pads each part to two digits, so 9, 5 and 0 give "09:05:00", the form parseHour and
	 * parseMinute read back.
	 */
	@Override
	public void onTimeSet(TimePickerDialog radialPickerLayout, int hourOfDay, int minute, int second) {
		StringBuilder sb = new StringBuilder();
		if (hourOfDay < 10) {
			sb.append("0");
		}
		else {
			sb.append("");
		}
		sb.append(hourOfDay);
		String hour = sb.toString();
		sb = new StringBuilder();
		if (minute < 10) {
			sb.append("0");
		}
		else {
			sb.append("");
		}
		sb.append(minute);
		String min = sb.toString();
		String sec = "";
		if (second < 10) {
			sec = "0";
		}
		sec = sec + second;
		String time = hour + ":" + min + ":" + sec;
		TextView setTimeText;
		if (isStartTime) {
			startTimeText.setText(time);
			setTimeText = startTimeText;
		}
		else {
			setTimeText = endTimeText;
			endTimeText.setText(time);
		}
		setTimeText.setError(null);
	}

	/**
	 * Checks every field instead of stopping at the first failure, so all empty fields show their
	 * errors at once. Only slot 0 counts for the picture check, so the first slot must hold a
	 * picture.
	 */
	public Boolean validateForm() {
		Boolean isValid = true;
		String fieldValue;
		fieldValue = this.eventNameInput.getText().toString();
		if (fieldValue.equals("")) {
			eventNameInput.setError(getResources().getString(R.string.enter_event_name));
			isValid = false;
		}
		fieldValue = this.emailInput.getText().toString();
		if (fieldValue.equals("")) {
			emailInput.setError(getResources().getString(R.string.enter_event_email));
			isValid = false;
		}
		fieldValue = this.phoneInput.getText().toString();
		if (fieldValue.equals("")) {
			phoneInput.setError(getResources().getString(R.string.enter_event_phone));
			isValid = false;
		}
		fieldValue = this.mAutocompleteView.getText().toString();
		if (fieldValue.equals("")) {
			mAutocompleteView.setError(getResources().getString(R.string.enter_event_location));
			isValid = false;
		}
		fieldValue = this.linkInput.getText().toString();
		if (fieldValue.equals("")) {
			linkInput.setError(getResources().getString(R.string.enter_event_link));
			isValid = false;
		}
		fieldValue = this.descriptionInput.getText().toString();
		if (fieldValue.equals("")) {
			descriptionInput.setError(getResources().getString(R.string.enter_event_description));
			isValid = false;
		}
		fieldValue = this.startDateText.getText().toString();
		if (fieldValue.equals("")) {
			startDateText.setError(getResources().getString(R.string.enter_event_startdate));
			isValid = false;
		}
		fieldValue = this.startTimeText.getText().toString();
		if (fieldValue.equals("")) {
			startTimeText.setError(getResources().getString(R.string.enter_event_starttime));
			isValid = false;
		}
		fieldValue = this.endDateText.getText().toString();
		if (fieldValue.equals("")) {
			endDateText.setError(getResources().getString(R.string.enter_event_enddate));
			isValid = false;
		}
		fieldValue = this.endTimeText.getText().toString();
		if (fieldValue.equals("")) {
			endTimeText.setError(getResources().getString(R.string.enter_event_endtime));
			isValid = false;
		}
		fieldValue = "";
		if (!pictureUrls[0].equals("")) {
			fieldValue = pictureUrls[0];
		}
		if (fieldValue.equals("")) {
			addPictureText.setError(getResources().getString(R.string.enter_event_image));
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		setupPlaceSearch();
		onJsonReceived(activity.itemInfo);
		fetchCategories();
		saveLocationPrefs();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked place replaces the location fields, the field shows the name or, if the name is
		// empty, the address, and the place is saved and sent with add_new_location.
		if (requestCode == placeRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Place place = Autocomplete.getPlaceFromIntent(data);

				placeId = place.getId();
				placeName = place.getName();
				address = place.getAddress();
				latitude = place.getLatLng().latitude;
				longitude = place.getLatLng().longitude;
				TextView placeText = mAutocompleteView;
				if (!placeName.equals("")) {
					placeText.setText(placeName);
				}
				else {
					placeText.setText(address);
				}
				saveLocationPrefs();
				addNewLocation();
			}
			else {
				// Other non-OK codes, such as a cancel, change nothing.
				if (resultCode == AutocompleteActivity.RESULT_ERROR) {
					String statusMsg = Autocomplete.getStatusFromIntent(data).getStatusMessage();
					SnackbarHelper.showMessage(getActivity(), TextUtils.isEmpty(statusMsg) ? "Could not select a place" : statusMsg);
				}
			}
		}
		else if (requestCode == 700 || requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				lastFilePath = filePath;
				ImageUploadTask uploadTask = new ImageUploadTask(getActivity(), new UploadCallback() {
					@Override
					public void onResult(boolean success, Object result) {
						String imageUrl = (String) result;
						if (success) {
							showPicture(imageUrl);
						}
						else {
							String message;
							if (!TextUtils.isEmpty(imageUrl)) {
								message = imageUrl;
							}
							else {
								message = "Picture Upload Error. Please try again.";
							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						}
						// Both paths are cleared after each upload result, whether it succeeded or
						// failed.
						lastFilePath = "";
						filePath = "";
					}
				}, lastFilePath, true);
				uploadTask.execute("");
			}
		}
	}

	@Override
	public void onClick(View view) {
		clearFieldErrors();
		switch (view.getId()) {
			case R.id.chEventTerms:
				createButton.setEnabled(termsCheckBox.isChecked());
				if (termsCheckBox.isChecked()) {
					createButton.setBackgroundResource(R.drawable.event_edit_button);
				}
				else {
					createButton.setBackgroundResource(R.drawable.event_edit_disable_button);
				}
				break;
			case R.id.txtEventPublic:
				setPublicEntry(1);
				break;
			case R.id.txtEventPrivate:
				setPublicEntry(0);
				break;
			case R.id.txtEventFreeEntry:
				setFreeEntry(1);
				break;
			case R.id.txtEventPaidEntry:
				setFreeEntry(0);
				break;
			case R.id.imgEventStartDate:
				showDatePicker(true);
				break;
			case R.id.imgEventStartTime:
				showTimePicker(true);
				break;
			case R.id.imgEventEndDate:
				showDatePicker(false);
				break;
			case R.id.imgEventEndTime:
				showTimePicker(false);
				break;
			case R.id.imgEventLocation:
				openPlacePicker();
				break;
			case R.id.txtEventAddPicture:
				// Opens the next unused slot, so with pictureCount 1 the count becomes 2 and index
				// 1 is filled; once the count reaches 4 the link does nothing. Tapping a picture
				// replaces that slot without changing the count.
				if (pictureCount < 4) {
					selectPictureSlot(++pictureCount);
				}
				break;
			case R.id.imgEventPicture1:
				selectPictureSlot(1);
				break;
			case R.id.imgEventPicture2:
				selectPictureSlot(2);
				break;
			case R.id.imgEventPicture3:
				selectPictureSlot(3);
				break;
			case R.id.imgEventPicture4:
				selectPictureSlot(4);
				break;
			case R.id.txtEventCreate:
				updateEvent();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventPrefs = getActivity().getSharedPreferences(getResources().getString(R.string.event_data), Context.MODE_PRIVATE);
		prefsEditor = eventPrefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initActivity();
		return inflater.inflate(R.layout.lay_event_add_fragment, container, false);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		TextView spinnerValue = (TextView) view;
		if (spinnerValue == null) {
			return;
		}
		String categoryName = spinnerValue.getText().toString();
		Category category = categoriesById.get(categoryName);
		if (category != null) {
			categoryId = category.getCategoryId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public void onResume() {
		super.onResume();
		restoreSavedLocation();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
			totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Sends the picked place, with its Places id, as add_new_location; any exception is dropped
	 * and nothing is sent.
	 */
	public void addNewLocation() {

		try {

			requestJson = this.mediaHelper.createRequest();
			requestJson.put("method", "add_new_location");
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));

			requestJson.put("placeid", placeId);
			requestJson.put("place_name", placeName);
			requestJson.put("address", address);
			requestJson.put("latitude", latitude);
			requestJson.put("longitude", longitude);

			fetchJson();
		}
		catch (Exception e) {
		}
	}


}
