/*
 * Shows one promotion's text, fetched by post id with get_post_item, in a single text view. The id
 * travels in the fragment arguments set by withId, which HtmlFragment shares. show decides how the
 * loaded message is displayed: here it is rendered from HTML, and subclasses may override it.
 * LoadTask sends the request in the background and then writes either the shown message or an
 * error text.
 */
package com.torletor.firstfate.promotions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torletor.firstfate.R;

import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;

/**
 * A promotion's text ("promotion_id", loaded with get_post_item) rendered as HTML.
 */
public class PreviewFragment extends Fragment {
    TextView bodyText;

    public static PreviewFragment newInstance(String promotionId) {
        return withId(new PreviewFragment(), promotionId);
    }

    /**
     * Generic so that subclasses get their own type back. The id is stored under promotion_id,
     * which onCreateView reads.
     */
    static <T extends Fragment> T withId(T fragment, String promotionId) {
        Bundle args = new Bundle();
        args.putString("promotion_id", promotionId);
        fragment.setArguments(args);
        return fragment;
    }

    /** What the page shows of the promotion's text. */
    CharSequence show(String message) {
        // Turns tags such as <b> into styled spans, so the text view shows the formatted result
        // rather than the markup.
        return Html.fromHtml(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotion_page, container, false);
        bodyText = (TextView) view.findViewById(R.id.text_body);
        // getArguments is set only when the fragment was made through newInstance or withId.
        new LoadTask().execute(getArguments().getString("promotion_id"));
        return view;
    }

    class LoadTask extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... ids) {
            try {
                JSONObject request = ApiClient.createRequest();
                request.put("method", "get_post_item");
                request.put("memberKey", getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
                request.put("post_id", ids[0]);
                return new JSONObject(ApiClient.sendRequest(request).trim());
            } catch (Exception e) {
                // Failures of any kind become null, which is shown as Network error.
                return null;
            }
        }

        protected void onPostExecute(JSONObject result) {
            if (!isAdded()) return;
            // Errors replace the body text itself instead of appearing in a snackbar.
            if (result == null || !result.optString("result").equals("OK"))
                bodyText.setText(result == null ? "Network error" : result.optString("message"));
            else
                bodyText.setText(show(result.optJSONObject("post_item").optString("message")));
        }
    }
}
