/*
 * Holds a user's id and picture as strings. The no-argument constructor sets both to "". The JSON
 * constructor reads "id" and "user_image" through getSafeString, which turns a missing, empty or
 * null value into "".
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSummary implements Serializable {
    String id;
    String userImage;

    public UserSummary(){
        id = "";
        userImage = "";
    }

    /**
     * A null object leaves both fields null, since the "" defaults come only from the other
     * constructor.
     */
    public UserSummary(JSONObject obj) {
        if(obj == null) return;
        setId(getSafeString(obj, "id"));
        setUserName(getSafeString(obj, "user_name"));
        setUserImage(getSafeString(obj, "user_image"));
    }

    /**
     * Returns "" unless the key holds text that isNullOrEmpty accepts as a value; a JSONException
     * prints its trace and also yields "".
     */
    public String getSafeString(JSONObject obj, String key) {
        String result = "";
        try {
            if(obj.has(key)){
                String value = obj.getString(key);
                if(!isNullOrEmpty(value)){
                    result = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Empty means null, "", or exactly "null". Other spellings such as "NULL" count as values.
     */
    public boolean isNullOrEmpty(String value) {
        if(value == null || value.equals("") || value.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void setId(String _id) {
        id = _id;
    }

    public void setUserImage(String _image) {
        userImage = _image;
    }

    public void setUserName(String _userName) {
    }
}
