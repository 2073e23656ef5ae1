package com.torletor.firstfate;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: sends a logged-in user on to the main screen and anyone else to the login screen,
 * by the "isLogged" preference that LoginActivity writes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean logged = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                .getBoolean("isLogged", false);
        startActivity(new Intent(this, logged ? FragmentChangeActivity.class : LoginActivity.class));
        finish();
    }
}
