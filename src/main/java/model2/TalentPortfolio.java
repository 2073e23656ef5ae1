/*
 * Holds one talent portfolio parsed from a JSON object. Like TalentEntry, every value except "id"
 * goes through readOptionalString and is stored as a string, so absent keys become empty strings.
 * The item list is read as a JSONArray with readJsonArray and is null when absent. Counts and
 * flags such as item_count, like_count, view_count, is_like and is_verified keep their raw text:
 * nothing is parsed or converted, and callers have to interpret them.
 */
package model2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;

public class TalentPortfolio implements Serializable {

    String category;
    String message;
    String userName;
    String location;
    String title;
    String timeAgo;
    String filename;

    String itemId;
    String liked;
    /**
     * Holds the raw "is_verified" string, such as "1" or "".
     */
    String verified;
    String talentId;
    String userImage;
    String userId;
    /**
     * The counts stay strings. A missing key gives "" rather than 0, so callers that parse them
     * have to handle that.
     */
    String itemCount;
    String likeCount;
    String viewCount;
    /**
     * Null when "item_list" is absent or is not an array.
     */
    JSONArray itemList;

    /**
     * "id" is read with getString, so a missing id throws the caught JSONException before any
     * other field is set, and all fields stay null.
     */
    public TalentPortfolio(JSONObject jsonObject) {
        try {
            setItemId(jsonObject.getString("id"));
            setFilename(readOptionalString(jsonObject, "filename"));
            setVerified(readOptionalString(jsonObject, "is_verified"));
            setTalentId(readOptionalString(jsonObject, "talent_id"));
            setUserName(readOptionalString(jsonObject, "user_name"));
            setLocation(readOptionalString(jsonObject, "location"));
            setMessage(readOptionalString(jsonObject, "message"));
            setTitle(readOptionalString(jsonObject, "title"));
            setLiked(readOptionalString(jsonObject, "is_like"));
            setUserImage(readOptionalString(jsonObject, "user_image"));
            setTimeAgo(readOptionalString(jsonObject, "timeAgo"));
            setLikeCount(readOptionalString(jsonObject, "like_count"));
            setUserId(readOptionalString(jsonObject, "user_id"));
            setViewCount(readOptionalString(jsonObject, "view_count"));
            setCategory(readOptionalString(jsonObject, "category"));
            setItemCount(readOptionalString(jsonObject, "item_count"));
            // The item list is read last, so every string field is already set by the time
            // readJsonArray runs. A missing list only leaves itemList null.
            setItemList(readJsonArray(jsonObject, "item_list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemList(JSONArray itemList) {
        this.itemList = itemList;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public String getFilename() {
        return filename;
    }

    public String getItemId(){
        return itemId;
    }

    public String getLiked() {
        return liked;
    }

    public String getVerified() {
        return verified;
    }

    public String getItemCount() {
        return itemCount;
    }

    /**
     * Returns the array the constructor stored, or null. Changes made to the returned array show
     * up in this object.
     */
    public JSONArray getItemList() {
        return itemList;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLocation() {
        return location;
    }

    // Missing keys and values flagged by ApiClient.isEmptyValue yield an empty string.
    public String readOptionalString(JSONObject jsonObject, String tag) {
        String value = "";
        try {
            // The has check turns an absent key into "" instead of an exception.
            if (jsonObject.has(tag)) {
                value = jsonObject.getString(tag);
                if (ApiClient.isEmptyValue(value))
                    value = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null in two cases: the key is absent, or getJSONArray throws because the value is
     * not an array. The exception is caught and printed here.
     */
    public JSONArray readJsonArray(JSONObject jsonObject, String tag) {

        try {
            if (jsonObject.has(tag)) {
                return jsonObject.getJSONArray(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTalentId() {
        return talentId;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewCount() {
        // Returns the raw "view_count" text, for example "12", or "" when the key was missing.
        return viewCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
