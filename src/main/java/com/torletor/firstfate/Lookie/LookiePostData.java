/*
 * Holds one post record parsed from a JSON object and exposes its id, filename and preFilename
 * through getters. Each key is read through getJsonString, or through getJsonStringOrDefault where
 * a fallback such as "0" applies. Both treat an absent key, an empty string or the text "null" as
 * missing. The no-argument constructor sets the three exposed fields to "".
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LookiePostData implements Serializable {
    /**
     * These fields are package-private: setId, setFilename and setPreFilename write them, and code
     * in the same package can also reach them directly.
     */
    String id;
    String filename;
    String preFilename;

    public LookiePostData()
    {
        id = "";
        filename = "";
        preFilename = "";
    }
    public LookiePostData(JSONObject jsonObject){
        // A null object returns before any setter runs, which leaves all three fields null rather
        // than "".
        if (jsonObject == null) {
            return;
        }
        // This first read of id is overwritten by the second setId call further down.
        setId(getJsonString(jsonObject, "id"));
        setUserId(getJsonString(jsonObject, "user_id"));
        setPostDate(getJsonString(jsonObject, "post_date"));
        setFilename(getJsonString(jsonObject, "filename"));
        setPreFilename(getJsonString(jsonObject, "pre_filename"));
        setMessage(getJsonString(jsonObject, "message"));
        setLocation(getJsonStringOrDefault(jsonObject, "location", ""));
        setPeople(getJsonStringOrDefault(jsonObject, "people", ""));
        setHash(getJsonStringOrDefault(jsonObject, "hash", ""));
        setViewCount(getJsonStringOrDefault(jsonObject, "view_count", "0"));
        // This read overwrites the id read above. With {} or {"id":""} the id ends as "0" rather
        // than "", while {"id":"42"} gives "42" both times.
        setId(getJsonStringOrDefault(jsonObject, "id", "0"));
        setPostType(getJsonString(jsonObject, "post_type"));
        setUploadType(getJsonString(jsonObject, "upload_type"));
        setRatedUserCount(getJsonStringOrDefault(jsonObject, "rated_user_count", "0"));
        setIsVideo(getJsonStringOrDefault(jsonObject, "is_video", "0"));
        setIsMap(getJsonStringOrDefault(jsonObject, "is_map", "0"));
        setIsPeople(getJsonStringOrDefault(jsonObject, "is_people", "0"));
        setIsHash(getJsonStringOrDefault(jsonObject, "is_hash", "0"));
        setCommentCount(getJsonStringOrDefault(jsonObject, "comment_count", "0"));
        setPostScore(getJsonStringOrDefault(jsonObject, "post_score", "0"));
        setDeletedDate(getJsonStringOrDefault(jsonObject, "deleted_date", ""));
        setFeaturedPost(getJsonStringOrDefault(jsonObject, "featured_post", ""));
        setIsReadableChallenge(getJsonStringOrDefault(jsonObject, "is_readable_challenge", "0"));
        setUserNameForFeature(getJsonStringOrDefault(jsonObject, "user_name_for_feature", ""));
        setAdminDan(getJsonStringOrDefault(jsonObject, "admin_dan", "0"));
        setIsPromote(getJsonStringOrDefault(jsonObject, "is_promote", "0"));
    }

    public void setAdminDan(String adminDan) {
    }

    public void setDeletedDate(String deletedDate) {
    }

    public void setFeaturedPost(String featuredPost) {
    }

    public void setHash(String hash) {
    }

    public void setIsHash(String isHash) {
    }

    public void setIsMap(String isMap) {
    }

    public void setIsPeople(String isPeople) {
    }

    public void setIsPromote(String isPromote) {
    }

    public void setIsReadableChallenge(String isReadableChallenge) {
    }

    public void setIsVideo(String isVideo) {
    }

    public void setLocation(String location) {
    }

    public void setPeople(String people) {
    }

    public void setPostDate(String postDate) {
    }

    public void setPostScore(String postScore) {
    }

    public void setPostType(String postType) {
    }

    public void setRatedUserCount(String ratedUserCount) {
    }

    public void setUploadType(String uploadType) {
    }

    public void setUserId(String userId) {
    }

    public void setUserNameForFeature(String userNameForFeature) {
    }

    public void setViewCount(String viewCount) {
    }

    public String getFilename() {
        return this.filename;
    }

    public String getId() {
        return this.id;
    }

    public String getPreFilename() {
        return this.preFilename;
    }

    /**
     * Returns defaultValue for an absent key, for a value isEmptyValue accepts, or on a
     * JSONException; any other value comes back unchanged. With default "0", {"view_count":"null"}
     * gives "0".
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
            // The stack trace is printed and parsing carries on with the fallback, so one bad
            // field does not abort the constructor.
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Works like getJsonStringOrDefault with a fixed fallback of "", so it never returns null. For
     * example, a missing "upload_type" becomes "".
     */
    public String getJsonString(JSONObject object, String key) {
        try {
            if (!object.has(key)) {
                return "";
            }
            String value = object.getString(key);
            if (isEmptyValue(value)) {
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

    public void setCommentCount(String commentCount) {
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
    }

    public void setPreFilename(String preFilename) {
        this.preFilename= preFilename;
    }
}
