/*
 * Holds one badge record, filled either from a JSON object with six string keys or from a Parcel.
 * writeToParcel and the Parcel constructor move the same six strings in the same order, which lets
 * Android rebuild the object through CREATOR. Only the name, description and image URL have
 * getters.
 */
package model2;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge extends Application implements Parcelable{
    private String serialNo;
    private String ruleId;
    private String badgeId;
    private String badgeName;
    private String description;
    private String imageUrl;

    /**
     * Reads the strings in exactly the order writeToParcel wrote them, so reordering one side
     * without the other puts values into the wrong fields.
     */
    protected Badge(Parcel in) {
        serialNo = in.readString();
        ruleId = in.readString();
        badgeId = in.readString();
        badgeName = in.readString();
        description = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Badge from a Parcel, and newArray to make typed
     * arrays of Badges.
     */
    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * Each key is read with getString, so the first missing key throws a JSONException that is
     * caught here. Fields read before it keep their values, and that field and the ones after it
     * stay null.
     */
    public Badge(JSONObject jsonObject) {
        try{
            serialNo = jsonObject.getString("sno");
            ruleId = jsonObject.getString("ruleid");
            badgeId = jsonObject.getString("badgeid");
            badgeName = jsonObject.getString("badge_name");
            description = jsonObject.getString("description");
            imageUrl = jsonObject.getString("image_url");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is serialNo, ruleId, badgeId, badgeName, description, imageUrl, and the
        // Parcel constructor reads them back in that same order.
        dest.writeString(serialNo);
        dest.writeString(ruleId);
        dest.writeString(badgeId);
        dest.writeString(badgeName);
        dest.writeString(description);
        dest.writeString(imageUrl);
    }
}
