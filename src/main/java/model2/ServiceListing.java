/*
 * Builds a service listing from a JSON object. Every key is read through getOptionalString, so
 * absent or empty values become "" and no key is required. All fields are kept as text. The broad
 * catch in the constructor prints any exception and leaves the fields not yet set at null.
 */
package model2;

import org.json.JSONException;
import org.json.JSONObject;
import untils.ApiClient;

public class ServiceListing {
    public ServiceListing(JSONObject jo) {
        try {
            setId(getOptionalString(jo, "id"));
            setFilename(getOptionalString(jo, "filename"));
            setExperience(getOptionalString(jo, "experience"));
            setLevel(getOptionalString(jo, "level"));
            setLocation(getOptionalString(jo, "location"));
            setTimeAgo(getOptionalString(jo, "timeAgo"));
            setPricing(getOptionalString(jo, "pricing"));

            setUserId(getOptionalString(jo, "user_id"));
            setUserImage(getOptionalString(jo, "user_image"));
            setUserName(getOptionalString(jo, "user_name"));

            setMessage(getOptionalString(jo, "message"));
            setCategory(getOptionalString(jo, "category"));

            setIsVerified(getOptionalString(jo, "is_verified"));
            setLiked(getOptionalString(jo, "is_liked"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the value for the key, or "" when it is missing, empty or unreadable.
    public String getOptionalString(JSONObject jo, String key) {
        try {
            // Checking has first returns "" for a missing key without going through the exception
            // path.
            if (!jo.has(key)) {
                return "";
            }
            String value = jo.getString(key);
            // Values that ApiClient.isEmptyValue reports as empty are also turned into "".
            if (ApiClient.isEmptyValue(value)) {
                return "";
            }
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the "is_liked" text as given, not a boolean, so callers do the comparison
     * themselves.
     */
    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    /**
     * This default survives only if the constructor throws before setLiked; otherwise it becomes
     * the text read for "is_liked", which is "" when that key is absent.
     */
    String liked = "0";

    public void setIsVerified(String isVerifiedText) {
        isVerifiedText.equals("1");
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExperience() {
        return experience;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getPricing() {
        return pricing;
    }

    public String getTimeAgo() {
        return timeAgo;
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

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each field holds the raw JSON text, or "" when the key was absent; none is parsed into a
     * number.
     */
    String experience;
    String level;
    String category;
    String message;
    String location;
    String pricing;
    String timeAgo;
    String id;
    String filename;
    String userId;
    String userName;
    String userImage;
}
