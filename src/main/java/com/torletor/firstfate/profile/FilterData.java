package com.torletor.firstfate.profile;

import java.util.ArrayList;

/** Promotion filters (category, country), the category list and the category chosen to promote in. */
public class FilterData {
    public static String category = "", country = "", promoteCategory = "";
    public static ArrayList<String> categoryList = new ArrayList<String>();
}
