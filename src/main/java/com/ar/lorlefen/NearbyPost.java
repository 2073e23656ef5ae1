/*
 * Holds one nearby post as a serializable set of strings, filled either with fixed defaults or
 * from a server JSON object. The JSON constructor reads each key through getStringOrEmpty or
 * getStringOrDefault, which turn missing, empty or "null" values into "" or a given fallback. The
 * getters then return the stored strings as they are, so coordinates, like counts and flags stay
 * as text for callers to convert.
 */
package com.ar.lorlefen;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPost implements Serializable {

    String id;
    String postImage;
    String message;
    String location;
    String latitude;
    String longitude;
    String userId;
    String userImage;
    String likesCount;
    String isLike;
    String timeAgo;
    String preFileUrl;

    /**
     * Text fields default to "" and number-like fields to "0"; preFileUrl is not set here and
     * stays null.
     */
    public NearbyPost() {
        id = "";
        postImage = "";
        message = "";
        location = "";
        latitude = "0";
        longitude = "0";
        userId = "0";
        userImage = "";
        likesCount = "0";
        isLike = "0";
        timeAgo = "0";
    }

    /**
     * A null argument returns at once, leaving every field null rather than at the no-argument
     * defaults. Otherwise a missing "id" becomes "0" here, while a missing "user_id" becomes ""
     * instead of the "0" the other constructor uses.
     */
    public NearbyPost(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.setPostImage(getStringOrEmpty(jsonObject, "post_image"));
        this.setPreFileUrl(getStringOrEmpty(jsonObject, "pre_file_url"));
        this.setMessage(getStringOrEmpty(jsonObject, "message"));
        this.setLocation(getStringOrEmpty(jsonObject, "location"));
        this.setLatitude(getStringOrDefault(jsonObject, "latitude", "0"));
        this.setLongitude(getStringOrDefault(jsonObject, "longitude", "0"));
        this.setId(getStringOrDefault(jsonObject, "id", "0"));

        this.setUserId(getStringOrEmpty(jsonObject, "user_id"));
        this.setUserName(getStringOrEmpty(jsonObject, "user_name"));
        this.setUserImage(getStringOrEmpty(jsonObject, "user_image"));

        this.setLikesCount(getStringOrDefault(jsonObject, "likes_count", "0"));
        this.setIsLike(getStringOrEmpty(jsonObject, "is_like"));
        this.setTimeAgo(getStringOrEmpty(jsonObject, "time_ago"));
        this.setUserFullName(getStringOrEmpty(jsonObject, "user_full_name"));
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public void setPreFileUrl(String preFileUrl) {
        this.preFileUrl = preFileUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }


    public void setUserFullName(String fullName) {

    }

    public String getPostImage() {
        return postImage;
    }

    public String getMessage() {
        return message;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getTimeAgo() {
        return timeAgo;
    }


    public String getPreFileUrl() {
        return preFileUrl;
    }


    /**
     * Returns "" when the key is absent, when its value counts as empty under isNullOrEmpty, or
     * when getString throws, since result is only replaced after a successful read; the exception
     * is just printed. For example, {"message":"null"} gives "".
     */
    public String getStringOrEmpty(JSONObject responseObject, String key) {
        String result = "";
        try {
            if (responseObject.has(key)) {
                result = responseObject.getString(key);
                if (isNullOrEmpty(result)) {
                    result = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same lookup as getStringOrEmpty but falls back to defaultValue. For example, {"latitude":""}
     * with default "0" returns "0", and so does an object with no latitude key at all.
     */
    public String getStringOrDefault(JSONObject responseObject, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (responseObject.has(key)) {
                result = responseObject.getString(key);
                if (isNullOrEmpty(result)) {
                    result = defaultValue;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The literal four-letter text "null" counts as empty too, so the callers above replace it
     * with their fallback instead of storing the word.
     */
    public boolean isNullOrEmpty(String str) {
        return str == null || str.equals("") || str.equals("null");
    }


}
