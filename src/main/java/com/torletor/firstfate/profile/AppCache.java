package com.torletor.firstfate.profile;

import java.util.ArrayList;

/** People selected on the event attendee screens. */
public class AppCache {
    public static ArrayList<String> taggedPeople = new ArrayList<String>();
}
