/*
 * Holds a user's id, name and picture as strings. The no-argument constructor sets all three to
 * "". The JSON constructor reads "id", "user_name" and "user_image" through getSafeString, so a
 * missing, empty or null value becomes "".
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
    String id;
    String userName;
    String userImage;

    public UserInfo(){
        id = "";
        userName = "";
        userImage = "";
    }

    /**
     * With a null object the fields stay null, because only the no-argument constructor sets them
     * to "".
     */
    public UserInfo(JSONObject obj) {
        if(obj == null) return;
        setId(getSafeString(obj, "id"));
        setUserName(getSafeString(obj, "user_name"));
        setUserImage(getSafeString(obj, "user_image"));
        setUserEmail(getSafeString(obj, "user_email"));
    }

    /**
     * Returns the key's text, or "" when the key is absent, the text counts as empty, or reading
     * throws JSONException.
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

    public String getUserName() {
        return userName;
    }

    /**
     * The literal "null" counts as empty, matching how a JSON null reads back as text. The check
     * is case-sensitive.
     */
    public boolean isNullOrEmpty(String value) {
        if(value == null || value.equals("") || value.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void setUserEmail(String _email) {
    }

    public void setId(String _id) {
        id = _id;
    }

    public void setUserImage(String _image) {
        userImage = _image;
    }

    public void setUserName(String _userName) {
        userName = _userName;
    }
}
