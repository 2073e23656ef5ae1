package com.torletor.firstfate;

import java.util.ArrayList;

/** Country list of the event screens (from "get_country") and the country picked there. */
public class AppState {
    public static ArrayList<String> countryNames = new ArrayList<String>(), countryCodes = new ArrayList<String>();
    public static String selectedCountryName = "", selectedCountryCode = "";
}
