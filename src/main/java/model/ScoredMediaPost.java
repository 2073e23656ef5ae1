/*
 * Holds a scored media post's id, file name, raw is_video text and preview file name read from
 * JSON. post_date and post_score are required keys, so a missing one throws and stops the later
 * setters, but their values are not stored. The order matters: pre_filename is read last and stays
 * null if any earlier key is missing.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoredMediaPost {

    String id;
    String filename;
    String isVideo;
    String preFilename;

    public ScoredMediaPost(JSONObject json) {

        try {
            setId(json.getString("id"));
            setPostDate(json.getString("post_date"));
            setFilename(json.getString("filename"));
            setIsVideo(json.getString("is_video"));
            setPostScore(json.getString("post_score"));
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

    public void setPostScore(String postScore) {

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
