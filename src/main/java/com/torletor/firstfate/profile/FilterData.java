package com.torletor.firstfate.profile;

import java.util.ArrayList;

/** The promotion category list and the category chosen to promote in. */
public class FilterData {
    public static String promoteCategory = "";
    public static ArrayList<String> categoryList = new ArrayList<String>();
}
