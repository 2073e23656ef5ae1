/*
 * Holds a media post's id, file name, video flag and preview file name read from JSON. post_date
 * and location are still required keys, because a missing one throws and stops the later setters,
 * but their setters store nothing. The video flag is kept as the raw text rather than converted to
 * a Boolean.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPost {

    String id;
    String filename;
    String isVideo;
    String preFilename;


    public MediaPost(JSONObject json) {

        try {
            setId(json.getString("id"));
            setPostDate(json.getString("post_date"));
            setFilename(json.getString("filename"));
            setIsVideo(json.getString("is_video"));
            setLocation(json.getString("location"));
            // This is read last, so preFilename stays null if any earlier key is missing.
            setPreFilename(json.getString("pre_filename"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLocation(String location) {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPostDate(String postDate) {
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    public String getPreFilename() {
        return preFilename;
    }
}
