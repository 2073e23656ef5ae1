/*
 * Hosts three event screens behind a bottom tab bar (all events, add event, my events) and swaps
 * the matching fragment into content_frame as tabs are tapped. selectTab is the single path for
 * changing tabs: it records currentTab, sets the top title, shows the fragment, toggles the search
 * bar and restyles every tab cell. Text typed in the search box is kept in searchKey and forwarded
 * to the current fragment, along with the selected country when one is set. A filter popup offers
 * a country spinner whose entries come from AppState, or from a get_country request answered in
 * onResponse when AppState has none yet.
 */
package com.torletor.firstfate;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torletor.firstfate.profile.AllEventListFragment;
import com.torletor.firstfate.profile.EventAddFragment;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.profile.MyEventListFragment;

import untils.BaseActivity;

public class EventActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Fragment last committed by showFragment; search text changes and the filter's Yes button are
	 * forwarded to it. It stays null until selectTab(0) in onCreate shows the home fragment.
	 */
	private MediaPickerFragment currentFragment;
	public String searchKey;

	/**
	 * Starts at -1 so the first selectTab(0) is not skipped by selectTab's early return for the
	 * tab already shown.
	 */
	int currentTab = - 1;
	/**
	 * Created on the first filter tap and reused afterwards, so setupFilterView and country
	 * loading run only for that first open.
	 */
	private PopupWindow popup = null;
	
	private AllEventListFragment          	homeFragment;
	private EventAddFragment addFragment;
	private MyEventListFragment   		 myFragment;

	/**
	 * Inflated once; onResponse also fills the spinner inside it when countries arrive.
	 */
	View customView = null;

	ImageView[] tabIcons = new ImageView[3];
	TextView[] tabTitles = new TextView[3];

	Spinner countrySpinner2;

	/**
	 * Parallel to countryCodeList: the spinner position indexes both, so name i belongs with code
	 * i.
	 */
	public ArrayList<String> countryList;
	public ArrayList<String> countryCodeList;

	RelativeLayout[] tabLayouts = new RelativeLayout[3];

	/**
	 * Indexed in tab order 0 home, 1 add, 2 my events; selectTab uses selectedIcons for the
	 * current tab and deselectedIcons for the other two.
	 */
	int[] selectedIcons = {R.drawable.home, R.drawable.add_event, R.drawable.myevent};
	int[] deselectedIcons = {R.drawable.home_deselect, R.drawable.add_event_deselect, R.drawable.myevent_deselect};

	ArrayAdapter<String> adapter2;

	EditText searchText;
	RelativeLayout searchLine;
	TextView filterView;


	/**
	 * Each fragment is created once here and reused, so switching back to a tab replaces the
	 * content with the same instance.
	 */
	public EventActivity() {
		homeFragment = new AllEventListFragment();
		addFragment = new EventAddFragment();
		myFragment = new MyEventListFragment();
		countryList = new ArrayList<String>();
		countryCodeList = new ArrayList<String>();
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_event_main_activity);

        tabIcons[0] = (ImageView)findViewById(R.id.homeEvent);
        tabIcons[1] = (ImageView)findViewById(R.id.addEvent);
        tabIcons[2] = (ImageView)findViewById(R.id.myEvents);

		searchText = (EditText)findViewById(R.id.search_txt);
		searchLine = (RelativeLayout)findViewById(R.id.lay_line);
		findViewById(R.id.lay_top).setOnClickListener(this);
		findViewById(R.id.lay_mid).setOnClickListener(this);
		findViewById(R.id.event_top_title).setOnClickListener(this);

		
		filterView = (TextView)findViewById(R.id.txtFilter);
		
		tabTitles[0] = (TextView)findViewById(R.id.homeevent_txt);
		tabTitles[1] = (TextView)findViewById(R.id.add_event_txt);
		tabTitles[2] = (TextView)findViewById(R.id.myEvents_txt);

		tabLayouts[0] = (RelativeLayout)findViewById(R.id.lay_home);
		tabLayouts[1] = (RelativeLayout)findViewById(R.id.lay_add_event);
		tabLayouts[2] = (RelativeLayout)findViewById(R.id.lay_my_events);
		
		// Each tab has three touch targets (cell, icon and title); onClick maps all three ids to
		// the same tab index.
		for(int i = 0; i < 3; i ++){
			tabLayouts[i].setOnClickListener(this);
			tabIcons[i].setOnClickListener(this);
			tabTitles[i].setOnClickListener(this);
		}
		findViewById(R.id.image_menu).setOnClickListener(this);
		// Must follow the view lookups, because selectTab touches searchText, searchLine and the
		// three tab arrays.
		selectTab(0);

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// searchKey is updated before the fragment is notified.
				searchKey = s.toString();
				if(currentFragment != null) {
					// With a non-empty selected country the change goes through onStatusChanged2
					// with that name; a null or empty name falls back to onDataLoaded.
					if(AppState.selectedCountryName != null && !AppState.selectedCountryName.equals(""))
						currentFragment.onStatusChanged2(AppState.selectedCountryName);
					else currentFragment.onDataLoaded();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		filterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap toggles: a showing popup is dismissed, otherwise it is built on first
				// use and then shown.
				if(popup != null && popup.isShowing()) {
					popup.dismiss();
				} else {
					if(popup == null) {
						if(customView == null)
							customView = getLayoutInflater().inflate(R.layout.custom_event_filter_popup, null);
						setupFilterView(customView);
						popup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					popup.setAnimationStyle(-1);
					popup.showAsDropDown(filterView, 0, -15);
					popup.showAtLocation(customView, Gravity.TOP | Gravity.LEFT, 0, 0);
					popup.setFocusable(true);
					popup.update();
				}
			}
		});
    }

	/**
	 * Both branches replace whatever is in content_frame under the tag "fragment"; the animated
	 * one sets push animations for enter, exit, pop enter and pop exit, the other a fade
	 * transition. commit only schedules the change, so currentFragment is set before the fragment
	 * is attached.
	 */
	private void showFragment(MediaPickerFragment fragment, boolean showAnimation) {
		FragmentTransaction ft ;
		if(showAnimation){
			ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
			    R.anim.push_right_out);
			ft.replace(R.id.content_frame, fragment, "fragment");
		}else {
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment, "fragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		ft.commit();
		currentFragment = fragment;
	}

	/**
	 * No only closes the popup; Yes closes it and passes AppState.selectedCountryName to the
	 * current fragment. The spinner is filled at once when AppState already holds countries,
	 * otherwise after the get_country reply.
	 */
	private void setupFilterView(View root) {
		root.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		root.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				currentFragment.onStatusChanged2(AppState.selectedCountryName);
			}
		});

		countrySpinner2 = (Spinner)root.findViewById(R.id.spinner_country);
		if(AppState.countryNames.size() == 0) fetchCountries();
		else populateCountries(root);
	}

	/**
	 * The reply is handled in onResponse, which recognises it by the method name kept in
	 * requestJson. Failures are only printed, leaving the spinner empty.
	 */
	private void fetchCountries() {
		try {
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "get_country");
			sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the spinner adapter from AppState names and codes, with the empty entry at position
	 * 0, so AppState index i appears at spinner position i + 1. Exceptions are swallowed.
	 */
	private void populateCountries(View view) {
		try {
			countryCodeList.clear();
			// The leading empty entry stands for "no country filter"
			countryList.add("");
			countryCodeList.add("");
			for (int i = 0; i < AppState.countryNames.size(); i++) {
				countryList.add(AppState.countryNames.get(i));
				// countryCodes is read at the same index as countryNames, so both must grow
				// together, as onResponse does per entry.
				countryCodeList.add(AppState.countryCodes.get(i));
			}

			adapter2 = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, countryList);
			adapter2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner2.setAdapter(adapter2);
			countrySpinner2.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(android.widget.AdapterView<?> parent,
										   View view, int position, long id) {

					// The choice is only stored in AppState; nothing is filtered until Yes is
					// tapped or the search text changes.
					AppState.selectedCountryName = countryList.get(position);
					AppState.selectedCountryCode = countryCodeList.get(position);
				}

				@Override
				public void onNothingSelected(android.widget.AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Re-tapping the current tab returns here without replacing the fragment.
	 */
	private void selectTab(int tabIndex) {
		if(currentTab == tabIndex) {
			return;
		}
		currentTab = tabIndex;
		if(tabIndex == 0) {
			setTopTitle(R.string.event_home_top_title);
			showFragment(homeFragment, true);
			searchText.setVisibility(View.VISIBLE);
			searchLine.setVisibility(View.VISIBLE);
		} else if(tabIndex == 1) {
			setTopTitle(R.string.event_add_top_title);
			// The add tab hides the search box and its underline.
			searchText.setVisibility(View.GONE);
			searchLine.setVisibility(View.GONE);
			showFragment(addFragment, true);
		}else if(tabIndex == 2) {
			setTopTitle(R.string.event_my_top_title);
			searchText.setVisibility(View.VISIBLE);
			searchLine.setVisibility(View.VISIBLE);
			showFragment(myFragment, true);
		}
		
		// Restyles every tab, so the previously selected one is reset to the deselected icon, text
		// color and background.
		for(int i = 0; i < 3; i ++) {
			if(i == currentTab) {
				tabIcons[i].setImageResource(selectedIcons[i]);
				tabTitles[i].setTextColor(getResources().getColor(R.color.event_text_select_color));
				tabLayouts[i].setBackgroundResource(R.color.event_select_color);
			}
			else {
				tabIcons[i].setImageResource(deselectedIcons[i]);
				tabTitles[i].setTextColor(getResources().getColor(R.color.event_text_deselect_color));
				tabLayouts[i].setBackgroundResource(R.color.event_bottomcolor);
			}
		}
		
	}

	/**
	 * requestJson still holds the last request sent, so its method name tells which reply this is;
	 * only get_country is handled.
	 */
	@Override
	public void onResponse() {
		super.onResponse();
		try {
			try {
				if(requestJson.get("method").toString().equals("get_country")){
					JSONObject result = responseJson;
					if (result.getString("result")
							.equalsIgnoreCase("OK")) {
						JSONArray countries = new JSONArray(result.getString("country_list"));
						// Each country entry appends its code and name to AppState in the same
						// order, keeping the two lists aligned for populateCountries.
						for(int i = 0; i < countries.length(); i ++){
							JSONObject countryinfoObj = countries.getJSONObject(i);
							AppState.countryCodes.add(countryinfoObj.getString("country_code"));
							AppState.countryNames.add(countryinfoObj.getString("country_name"));
						}
						populateCountries(customView);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {

		}
	}


	/**
	 * Back from the add or my-events tab returns to the home tab; only from home does it close the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if(currentTab != 0) selectTab(0);
		else finish();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click routed here, even ids that match no case.
		hideKeyboard(EventActivity.this, searchText);
		switch(v.getId()) {
		case R.id.homeEvent:
		case R.id.homeevent_txt:
		case R.id.lay_home:
			selectTab(0);
			break;

		case R.id.addEvent:
		case R.id.add_event_txt:
		case R.id.lay_add_event:
			selectTab(1);
			break;

		case R.id.myEvents:
		case R.id.myEvents_txt:
		case R.id.lay_my_events:
			selectTab(2);
			break;
	
		case R.id.image_menu:
			finish();
			break;
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

}
