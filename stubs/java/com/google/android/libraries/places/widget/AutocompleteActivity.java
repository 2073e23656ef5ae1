// Stand-in for the Places SDK AutocompleteActivity: looks the typed text up with the framework Geocoder.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "mode" extra from IntentBuilder is never read, so OVERLAY and FULLSCREEN give the
        // same full-screen list, unlike the Places SDK, which shows OVERLAY over the calling
        // screen.
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setHint("Search");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(query);
        root.addView(list);
        setContentView(root);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address a = found.get(position);
                // The id is the coordinates joined by a comma, not a Places place ID as the SDK
                // returns.
                setResult(RESULT_OK, new Intent()
                        .putExtra("id", a.getLatitude() + "," + a.getLongitude())
                        .putExtra("name", a.getFeatureName() == null ? "" : a.getFeatureName())
                        .putExtra("address", line(a))
                        .putExtra("latitude", a.getLatitude())
                        .putExtra("longitude", a.getLongitude()));
                finish();
            }
        });
    }

    private static String line(Address a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) b.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
        return b.length() > 0 ? b.toString() : a.getLocality() == null ? "" : a.getLocality();
    }

    private void search(String text) {
        found.clear();
        adapter.clear();
        if (text.trim().isEmpty()) return;
        try {
            List<Address> result = new Geocoder(this).getFromLocationName(text, 10);
            for (int i = 0; result != null && i < result.size(); i++) {
                if (!result.get(i).hasLatitude()) continue;
                found.add(result.get(i));
                adapter.add(line(result.get(i)));
            }
        } catch (IOException e) {
            setResult(RESULT_ERROR, new Intent().putExtra("status", CommonStatusCodes.NETWORK_ERROR).putExtra("message", e.getMessage()));
            finish();
        }
    }
}
