package com.torletor.firstfate;

import android.net.Uri;

import java.util.ArrayList;

/** Lists loaded for registration and sharing, the about-app text, and the image being shared. */
public class ShareState {
    public static ArrayList<String> countryNames = new ArrayList<String>(), countryCodes = new ArrayList<String>(),
            categories = new ArrayList<String>();
    public static String aboutApp = "";
    public static Uri sharedUri;
}
