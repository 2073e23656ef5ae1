/*
 * Holds one comment record parsed from a JSON object and exposes its ids, text, relative time,
 * user image and file names through getters. The JSON constructor reads each key through
 * getJsonString or getJsonStringOrDefault, and both go through isEmptyValue, so an absent key, an
 * empty string or the text "null" ends as "" or the given default. The no-argument constructor
 * fills the same stored fields with "" and timeAgo with "0", which matches what parsing an empty
 * object yields.
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LookieCommentData implements Serializable {
    /**
     * Package-private, so classes in this package can read and write these fields directly without
     * the setters.
     */
    String id;
    String postId;
    String postUserId;
    String commentorUserId;
    String comment;
    String timeAgo;
    String userImage;
    String filename;
    String preFilename;

    public LookieCommentData()
    {
        id = "";
        postId = "";
        postUserId = "";
        commentorUserId = "";
        comment = "";
        timeAgo = "0";
        userImage = "";
        filename = "";
        preFilename = "";
    }
    public LookieCommentData(JSONObject jsonObject){
        // On a null object the constructor returns before any setter runs, so every field stays
        // null rather than "", unlike with the no-argument constructor.
        if (jsonObject == null) {
            return;
        }
        setId(getJsonString(jsonObject, "id"));
        setPostId(getJsonString(jsonObject, "post_id"));
        setPostUserId(getJsonString(jsonObject, "post_user_id"));
        setCommentorUserId(getJsonString(jsonObject, "commentor_user_id"));
        setPostDate(getJsonString(jsonObject, "post_date"));
        setCommentDate(getJsonString(jsonObject, "comment_date"));
        // Keys read with a default differ from getJsonString only in their fallback: comment falls
        // back to "" and timeAgo to "0", so {"timeAgo":""} and {} both give "0".
        setComment(getJsonStringOrDefault(jsonObject, "comment", ""));
        setHashTag(getJsonStringOrDefault(jsonObject, "hash_tag", ""));
        setHashPeople(getJsonStringOrDefault(jsonObject, "hash_people", ""));
        setTimeAgo(getJsonStringOrDefault(jsonObject, "timeAgo", "0"));
        setUserName(getJsonString(jsonObject, "user_name"));
        setUserImage(getJsonString(jsonObject, "user_image"));
        setUserIsVideo(getJsonStringOrDefault(jsonObject, "user_is_video", "0"));
        setFilename(getJsonString(jsonObject, "filename"));
        setPreFilename(getJsonString(jsonObject, "pre_filename"));
        setIsVideo(getJsonStringOrDefault(jsonObject, "is_video", "0"));
    }

    public void setCommentDate(String commentDate) {
    }

    public void setHashPeople(String hashPeople) {
    }

    public void setHashTag(String hashTag) {
    }

    public void setIsVideo(String isVideo) {
    }

    public void setPostDate(String postDate) {
    }

    public void setUserIsVideo(String userIsVideo) {
    }

    public void setUserName(String userName) {
    }

    public String getComment() {
        return this.comment;
    }

    public String getCommentorUserId() {
        return this.commentorUserId;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getId() {
        return this.id;
    }

    public String getPostId() {
        return this.postId;
    }

    public String getPostUserId() {
        return this.postUserId;
    }

    public String getPreFilename() {
        return this.preFilename;
    }

    public String getTimeAgo() {
        return this.timeAgo;
    }

    public String getUserImage() {
        return this.userImage;
    }

    /**
     * Returns defaultValue when the key is absent, when isEmptyValue accepts the value, or when
     * getString throws; otherwise it returns the value as text. For example, "is_video" mapped to
     * "null" with default "0" returns "0".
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
            // The exception is only printed and the caller still gets the fallback, so one
            // malformed field does not stop the rest of the constructor.
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Runs the same checks as getJsonStringOrDefault with a fixed fallback of "". Every failure
     * path (absent key, empty value, JSONException) yields an empty string, and the result is
     * never null.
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

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentorUserId(String commentorUserId) {
        this.commentorUserId = commentorUserId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
