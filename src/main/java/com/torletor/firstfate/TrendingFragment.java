/*
 * Shows the top hashtags for a chosen time window as a column of horizontal bars whose widths
 * compare each tag's count with the first tag's. onActivityCreated finds the views and fills the
 * spinner; each spinner selection sets oldTime and, when the network is up, starts FetchTagsTask.
 * That task runs fetchTags on a background thread to send a search_top_hashtag request, then on
 * the main thread either rebuilds the bars through addTagViews or shows the server's message.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torletor.firstfate.profile.MediaPickerFragment;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class TrendingFragment extends MediaPickerFragment {

	LayoutInflater inflater;
	View itemView;
	Spinner filterSpinner;
	ArrayAdapter<String> spinnerAdapter;
	Display display;
	int screenWidth;
	/**
	 * Window length in seconds, sent as old_time; 3600 matches the first spinner entry.
	 */
	int oldTime = 60*60;
	LinearLayout container;
	ProgressWheel progress;
	ArrayList<String> filterLabels = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class FetchTagsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchTags();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows and old bars go as soon as a new fetch starts.
			progress.setVisibility(View.VISIBLE);
			container.removeAllViews();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			try
			{
				JSONObject resultObject = new JSONObject(result);
				String status = resultObject.getString("result");
				// Any status other than OK shows the server's message; a reply without result or
				// message throws JSONException, caught below, which leaves the list empty.
				if (status.equalsIgnoreCase("OK")) {
					JSONArray postList = resultObject.getJSONArray("list");
					// Each reply replaces the bars: a reply for an earlier window can arrive after a
					// newer fetch has begun (and cleared them), and its bars must not stay.
					container.removeAllViews();
					if (postList.length() > 0)
						addTagViews(postList);

				} else if (status.equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
				} else {
					SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public void setupSpinner() {

		// The switch in the listener matches on these exact labels, so renaming one here means
		// renaming its case too.
		filterLabels.add("1 hour");
		filterLabels.add("12 hours");
		filterLabels.add("1 day");
		filterLabels.add("1 week");

		spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterLabels);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterSpinner.setAdapter(spinnerAdapter);
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selection = filterLabels.get(position);
				switch (selection) 
				{
				case "1 hour":
					oldTime = 60*60;
					break;
				case "12 hours":
					oldTime = 12*60*60;
					break;
				case "1 day":
					oldTime = 24*60*60;
					break;
				case "1 week":
					oldTime = 24*60*60*7;
					break;
				}
				// A Spinner normally reports its initial selection as well, so this listener also
				// performs the first load.
				if (BaseActivity.isNetworkAvailable(getActivity()))
					new FetchTagsTask().execute();
				else
					BaseActivity.showNetworkError(getActivity());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Bar widths assume the first element has the highest count; a larger later count gives a bar
	 * wider than three quarters of the screen. Each row is added before its JSON is parsed, so an
	 * element that fails to parse still leaves an empty row.
	 */
	public void addTagViews(JSONArray tagArray) {
		String maxcount = null;
		for (int i = 0; i < tagArray.length(); i++) 
		{
			itemView = inflater.inflate(R.layout.mosttag_item, null);
			container.addView(itemView);
			TextView txt_hashname = (TextView)itemView.findViewById(R.id.text_hash_name);
			try 
			{
				JSONObject jsonObject = new JSONObject(tagArray.get(i).toString());
				txt_hashname.setText(jsonObject.getString("tag_name"));
				// the first tag fills the row, the others are scaled against its count
				if (i==0)
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 50);
					ImageView img = (ImageView) itemView.findViewById(R.id.image_hash);
					img.setLayoutParams(params);
					img.setBackgroundColor(Color.parseColor("#835b5a"));
					maxcount = jsonObject.getString("tag_count");
				}
				else
				{
					String tempcount = jsonObject.getString("tag_count");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(screenWidth*3*Integer.parseInt(tempcount))/(Integer.parseInt(maxcount)*4), 50);
					ImageView img = (ImageView) itemView.findViewById(R.id.image_hash);
					img.setLayoutParams(params);
					img.setBackgroundColor(Color.parseColor("#835b5a"));
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the background thread; on any failure rstObj stays empty and the result is "{}",
	 * which onPostExecute rejects when it reads result.
	 */
	public String fetchTags() 
	{
		JSONObject dataObj = new JSONObject();
		JSONObject rstObj = new JSONObject();
		try 
		{
			SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name),
					getActivity().MODE_PRIVATE);

			dataObj.put("method", "search_top_hashtag");
			dataObj.put("memberKey", pref.getString(PrefKeys.memberKeyPref,""));
			// oldTime in seconds, for example 604800 for one week.
			dataObj.put("old_time", oldTime);
			String response = ApiClient.sendRequest(dataObj);
			rstObj = new JSONObject(response.trim());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return rstObj.toString();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * container, progress and filterSpinner are looked up before setupSpinner, since a selection
	 * starts FetchTagsTask, whose onPreExecute uses them. inflater is set last, which works
	 * because addTagViews runs only from onPostExecute on the main thread, after this method
	 * returns.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActivity();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// Width in pixels of the default display, the base for the bar widths.
		screenWidth = display.getWidth();
		container = (LinearLayout) getView().findViewById(R.id.lay_add);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		filterSpinner = (Spinner) getView().findViewById(R.id.spinner_filter_name);
		setupSpinner();
		inflater = getActivity().getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false; the fragment manager adds the returned view to container itself.
		return inflater.inflate(R.layout.trending_fragment, container, false);
	}
}
