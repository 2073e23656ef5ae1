/*
 * Holds one rating record parsed from a JSON object and exposes its post id, filename and
 * preFilename through getters. Keys are read through getJsonString or getJsonStringOrDefault,
 * which share isEmptyValue. An absent key, an empty string or the text "null" therefore becomes ""
 * or the given default. The no-argument constructor sets the three exposed fields to "".
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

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
    public  LookieRatingData(JSONObject jsonObject) {
        // A null object returns before any setter runs, so postId, filename and preFilename stay
        // null instead of the "" the no-argument constructor gives.
        if (jsonObject == null) {
            return;
        }
        setId(getJsonString(jsonObject, "id"));
        setPostId(getJsonString(jsonObject, "post_id"));
        setPosterUserId(getJsonString(jsonObject, "poster_user_id"));
        setRaterUserId(getJsonString(jsonObject, "rater_user_id"));
        setPostDate(getJsonString(jsonObject, "post_date"));
        setRateDate(getJsonString(jsonObject, "rate_date"));
        // These flag keys are read with a default of "0", so {} or {"is_heart":"null"} yields "0"
        // rather than "".
        setIsNow(getJsonStringOrDefault(jsonObject, "is_now", "0"));
        setIsHeart(getJsonStringOrDefault(jsonObject, "is_heart", "0"));
        setIsLaugh(getJsonStringOrDefault(jsonObject, "is_laugh", "0"));
        setIsSmile(getJsonStringOrDefault(jsonObject, "is_smile", "0"));
        setId(getJsonStringOrDefault(jsonObject, "id", "0"));
        setIsSad(getJsonString(jsonObject, "is_sad"));
        setFilename(getJsonString(jsonObject, "filename"));
        setPreFilename(getJsonString(jsonObject, "pre_filename"));
        setIsVideo(getJsonString(jsonObject, "is_video"));
    }

    public void setId(String id) {
    }

    public void setIsSad(String isSad) {
    }

    public void setIsVideo(String isVideo) {
    }

    public void setPostDate(String postDate) {
    }

    public void setPosterUserId(String posterUserId) {
    }

    public void setRateDate(String rateDate) {
    }

    public void setRaterUserId(String raterUserId) {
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
     * Returns defaultValue for an absent key, for an empty or "null" value, or on a JSONException;
     * otherwise it returns the stored text.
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
        } catch (JSONException e) {
            // The exception is only printed: the caller still receives the fallback, and parsing
            // of later keys goes on.
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Runs the same checks with a fixed fallback of "", so the result is never null. For example,
     * {"filename":""} gives "".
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
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    // Missing, empty and literal "null" values count as empty
    public boolean isEmptyValue(String value) {
        if (value == null || value.equals("") || value.equals("null")) {
            return true;
        }
        return false;
    }

    public void setFilename(String filename) {
        this.filename= filename;
    }

    public void setIsHeart(String isHeart) {
    }

    public void setIsLaugh(String isLaugh) {
    }

    public void setIsNow(String isNow) {
    }

    public void setIsSmile(String isSmile) {
    }

    public void setPostId(String postId) {
        this.postId= postId;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename= preFilename;
    }
}
