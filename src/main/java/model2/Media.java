/*
 * Holds one media item: an integer id, a file name, a pre-file name and a video flag. The JSON
 * constructor fills all four through setters, and setVideo turns the "is_video" text into a
 * Boolean. The Parcel constructor and writeToParcel move only the id and the two file names, in
 * the same order, and CREATOR uses them to rebuild the object.
 */
package model2;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Media extends Application implements Parcelable{
    private int mediaId;
    private String filename;
    private String preFilename;
    private Boolean video;

    /**
     * The reads go int first, then the two strings, matching the writeInt and writeString calls in
     * writeToParcel.
     */
    protected Media(Parcel in) {
        mediaId = in.readInt();
        filename = in.readString();
        preFilename = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /**
     * Any missing key throws a JSONException, which is caught here. Because of the order of the
     * calls, a missing "is_video" also leaves preFilename null.
     */
    public Media(JSONObject jsonObject){
        try{
            setMediaId(jsonObject.getInt("id"));
            setFilename(jsonObject.getString("filename"));
            setVideo(jsonObject.getString("is_video"));
            setPreFilename(jsonObject.getString("pre_filename"));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Returns null when the video flag was never set.
     */
    public Boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPreFilename() {
        return preFilename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setVideo(String video) {
        // Only the exact string "1" gives true. For example, "0" and "true" both give false, and a
        // null argument throws NullPointerException.
        this.video = (video.equals("1") ? true : false);
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as an int ahead of the strings, so the Parcel constructor has to call
        // readInt first.
        dest.writeInt(mediaId);
        dest.writeString(filename);
        dest.writeString(preFilename);
    }
}
