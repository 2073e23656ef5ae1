/*
 * Holds one story record parsed from a JSON object, with every field kept as a string, including
 * counts and the like flag. Apart from the constructor, only the like flag and like count can be
 * changed.
 */
package com.torletor.firstfate.story;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryItem {
    private String userImage;
    private String userName;
    private String userFullName;
    private String title;
    private String likesCount;
    private String viewCount;
    private String userId;
    private String storyId;
    private String message;
    private String mainImage;
    private String isLike;
    private String timeAgo;

    /**
     * Leaves every field null.
     */
    public StoryItem() {
    }

    /**
     * Keys are read in order and the first missing key throws JSONException; that exception is
     * printed, fields read before it keep their values, and the rest stay null. The "id" key fills
     * storyId.
     */
    public StoryItem(JSONObject json) {
        try {
            this.userImage = json.getString("user_image");
            this.userName = json.getString("user_name");
            this.userFullName = json.getString("user_full_name");
            this.title = json.getString("title");
            this.likesCount = json.getString("likes_count");
            this.viewCount = json.getString("view_count");
            this.userId = json.getString("user_id");
            this.storyId = json.getString("id");
            this.message = json.getString("message");
            this.mainImage = json.getString("main_image");
            this.isLike = json.getString("is_like");
            this.timeAgo = json.getString("time_ago");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserFullName() {
        return this.userFullName;
    }

    public String getMainImage() {
        return this.mainImage;
    }

    public String getIsLike() {
        return this.isLike;
    }

    public String getLikesCount() {
        return this.likesCount;
    }

    public String getMessage() {
        return this.message;
    }

    public String getStoryId() {
        return this.storyId;
    }

    public String getTimeAgo() {
        return this.timeAgo;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserImage() {
        return this.userImage;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getViewCount() {
        return this.viewCount;
    }

    /**
     * Lets callers update the like state in place.
     */
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    /**
     * Kept in sync with setIsLike by callers; the count is stored as given, not checked.
     */
    public void setLikesCount(String likesCount) {
        this.likesCount =  likesCount;
    }
}
