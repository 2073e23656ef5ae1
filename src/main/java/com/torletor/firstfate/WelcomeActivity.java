/*
 * Shows a greeting built from the stored first name. A tap on the start area opens the main screen
 * and finishes this activity, so Back does not come here again.
 */
package com.torletor.firstfate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import untils.BaseActivity;
import untils.PrefKeys;

/**
 * Greets the user who has just logged in, then goes on to the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_welcome);
        // Falls back to an empty name when the preference is missing.
        String name = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                .getString(PrefKeys.firstName, "");
        ((TextView) findViewById(R.id.text_welcome)).setText(getResources().getString(R.string.welcome_user, name));
        findViewById(R.id.lay_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, FragmentChangeActivity.class));
                // Finishing takes this screen off the back stack behind the main screen.
                finish();
            }
        });
    }
}
