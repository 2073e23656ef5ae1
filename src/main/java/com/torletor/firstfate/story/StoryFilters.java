package com.torletor.firstfate.story;

import java.util.ArrayList;

/** Filter choices of the stories screen and the lists they are picked from. */
public class StoryFilters {
    public static ArrayList<String> countryNames = new ArrayList<String>(), countryCodes = new ArrayList<String>(),
            categoryNames = new ArrayList<String>(), postTypeNames = new ArrayList<String>();
    public static String selectedCountry = "", selectedCountryCode = "", selectedCategory = "", selectedPostType = "";
}
