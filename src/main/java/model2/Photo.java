/*
 * Builds a photo entry from a JSON object by copying eight keys into string fields and turning
 * "is_verified" into a boolean. The constructor reads the keys in a fixed order and stops at the
 * first one that fails. The exception is printed, and every field after that point keeps its
 * default of null or false. The setters can also be called later to overwrite a field.
 */
package model2;

import org.json.JSONObject;

public class Photo {
    public Photo(JSONObject jo) {

        try {
            setId(jo.getString("id"));
            setFilename(jo.getString("filename"));
            setTitle(jo.getString("title"));

            setUserId(jo.getString("user_id"));
            setUserImage(jo.getString("user_image"));
            setUserName(jo.getString("user_name"));

            setVerified(jo.getString("is_verified"));
            setDescription(jo.getString("description"));

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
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

    public boolean isVerified() {
        return verified;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVerified(String verified) {
        // Only the exact text "1" gives true; "0", "true" or any other text gives false.
        this.verified = verified.equals("1");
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

    String id;
    String filename;
    String title;
    String userId;
    String userName;
    String userImage;
    String description;
    boolean verified;
}
