/*
 * Holds one talent entry parsed from a JSON object. The category, user name and image, message,
 * like flag, file names, id and location are all kept as plain strings. The constructor reads "id"
 * with getString and every other key through readOptionalString, so absent keys become empty
 * strings rather than nulls. Implementing Serializable lets instances travel through Java
 * serialization, and every stored field is a String.
 */
package model2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;

public class TalentEntry implements Serializable {

    /**
     * The fields are package-private, so other model2 classes can reach them without the getters.
     */
    String category;
    String userName;
    String userImage;
    String message;
    /**
     * Holds the raw "is_like" text, such as "1" or "", with no conversion to a boolean.
     */
    String liked;
    String filename;
    String itemId;
    String preFilename;
    String location;

    /**
     * Only "id" can raise the caught JSONException here, because the other keys go through
     * readOptionalString. When "id" is missing, parsing stops before anything is set, and every
     * field stays null.
     */
    public TalentEntry(JSONObject jsonObject) {
        try {
            setItemId(jsonObject.getString("id"));
            setFilename(readOptionalString(jsonObject, "filename"));
            setVerified(readOptionalString(jsonObject, "is_verified"));
            setPreFilename(readOptionalString(jsonObject, "pre_filename"));
            setUserName(readOptionalString(jsonObject, "user_name"));
            setLocation(readOptionalString(jsonObject, "location"));
            setMessage(readOptionalString(jsonObject, "message"));
            setLiked(readOptionalString(jsonObject, "is_like"));
            setUserImage(readOptionalString(jsonObject, "user_image"));
            setTimeAgo(readOptionalString(jsonObject, "timeAgo"));
            setRatedUserCount(readOptionalString(jsonObject, "rated_user_count"));
            setUserId(readOptionalString(jsonObject, "user_id"));
            setUserIsVideo(readOptionalString(jsonObject, "user_is_video"));
            setViewCount(readOptionalString(jsonObject, "view_count"));
            setPortfolioId(readOptionalString(jsonObject, "portfolio_id"));
            // The talent id is read here, but getTalentId is not offered on this class.
            setTalentId(readOptionalString(jsonObject, "talent_id"));
            setCategory(readOptionalString(jsonObject, "category"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTimeAgo(String timeAgo) {
    }

    public void setUserId(String userId) {
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewCount(String viewCount) {
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public String getLiked() {
        return liked;
    }

    public String getFilename() {
        return filename;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPreFilename() {
        return preFilename;
    }

    public String getLocation() {
        return location;
    }

    // Missing keys and values flagged by ApiClient.isEmptyValue yield an empty string.
    public String readOptionalString(JSONObject jsonObject, String tag) {
        String value = "";
        try {
            // Checking has first means an absent key returns "" instead of throwing.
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

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPortfolioId(String portfolioId) {
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setVerified(String verified) {
    }

    public void setUserIsVideo(String userIsVideo) {
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    public void setRatedUserCount(String ratedUserCount) {
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTalentId(String talentId) {
    }

}
