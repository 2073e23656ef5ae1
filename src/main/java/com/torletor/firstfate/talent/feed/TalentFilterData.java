package com.torletor.firstfate.talent.feed;

import java.util.ArrayList;

/** Filter choices of the talent feeds and the lists they are picked from. */
public class TalentFilterData {
    public static ArrayList<String> countryNames = new ArrayList<String>(), countryCodes = new ArrayList<String>(),
            categoryNames = new ArrayList<String>(), categories = new ArrayList<String>(),
            postTypeNames = new ArrayList<String>(), talentTypes = new ArrayList<String>();
    public static String selectedCountry = "", selectedCountryCode = "", selectedCategory = "", selectedPostType = "",
            selectedType = "";
}
