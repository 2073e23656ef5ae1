package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rating record read from JSON. Only filename, preFilename and postId are stored; the other
 * setters drop their value.
 */
public class LookieRatingData implements Serializable {
    String filename;
    String preFilename;
    String postId;
    public  LookieRatingData()
    {
        postId = "";
        filename = "";
        preFilename = "";
    }
    /**
     * A null object leaves all three fields null instead of "".
     */
    public  LookieRatingData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setId(getJsonString(jsonObject, "id"));
        setPostId(getJsonString(jsonObject, "post_id"));
        setPosterUserId(getJsonString(jsonObject, "poster_user_id"));
        setRaterUserId(getJsonString(jsonObject, "rater_user_id"));
        setPostDate(getJsonString(jsonObject, "post_date"));
        setRateDate(getJsonString(jsonObject, "rate_date"));
        setIsNow(getJsonStringOrDefault(jsonObject, "is_now", "0"));
        setIsHeart(getJsonStringOrDefault(jsonObject, "is_heart", "0"));
        setIsLaugh(getJsonStringOrDefault(jsonObject, "is_laugh", "0"));
        setIsSmile(getJsonStringOrDefault(jsonObject, "is_smile", "0"));
        setId(getJsonStringOrDefault(jsonObject, "id", "0"));
        // Read without a default, so a missing is_sad gives "" while the other flags give "0".
        setIsSad(getJsonString(jsonObject, "is_sad"));
        setFilename(getJsonString(jsonObject, "filename"));
        setPreFilename(getJsonString(jsonObject, "pre_filename"));
        setIsVideo(getJsonString(jsonObject, "is_video"));
    }

    public void setId(String string) {
    }

    public void setIsSad(String string) {
    }

    public void setIsVideo(String string) {
    }

    public void setPostDate(String string) {
    }

    public void setPosterUserId(String string) {
    }

    public void setRateDate(String string) {
    }

    public void setRaterUserId(String string) {
    }

    public String getFilename() {
        return this.filename;
    }

    public String getPostId() {
        return this.postId;
    }

    public String getPreFilename() {
        return this.preFilename;
    }

    /**
     * Returns defaultValue when the key is absent, empty, the text "null", or unreadable. Numbers
     * come back as text, so 3 becomes "3".
     */
    public String getJsonStringOrDefault(JSONObject object, String key, String defaultValue) {
        try {
            if (!object.has(key)) {
                return defaultValue;
            }
            String value = object.getString(key);
            if (isEmptyValue(value)) {
                return defaultValue;
            }
            return value;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same rules as getJsonStringOrDefault with "" as the default.
     */
    public String getJsonString(JSONObject object, String key) {
        try {
            if (!object.has(key)) {
                return "";
            }
            String value = object.getString(key);
            if(isEmptyValue(value))
            {
                return "";
            }
            return value;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return "";
        }
    }
    // Missing, empty and literal "null" values count as empty
    public boolean isEmptyValue(String value) {
        // The match is exact, so "NULL" or " " are kept as values.
        if (value == null || value.equals("") || value.equals("null")) {
            return true;
        }
        return false;
    }

    public void setFilename(String string) {
        this.filename= string;
    }

    public void setIsHeart(String string) {
    }

    public void setIsLaugh(String string) {
    }

    public void setIsNow(String string) {
    }

    public void setIsSmile(String string) {
    }

    public void setPostId(String string) {
        this.postId= string;
    }

    public void setPreFilename(String string) {
        this.preFilename= string;
    }
}
