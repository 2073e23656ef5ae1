package com.torletor.firstfate.profile;

import android.app.AlertDialog;
import android.content.Context;

/** Event and promotion settings shared by the profile screens. */
public class AppConfig {
    /** Sent as "key" with the event list requests. */
    public static final String API_KEY = "";
    /** Promotion terms text, loaded once. */
    public static PromoteTerms promoteTerms = new PromoteTerms();
    public static Boolean loadingCategories = false;

    public static class PromoteTerms {
        public String text = "";
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
