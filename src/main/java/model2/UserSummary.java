/*
 * Holds a short user summary read from seven JSON keys, or an empty summary from the no-argument
 * constructor, which leaves every field null.
 */
package model2;

import org.json.JSONException;
import org.json.JSONObject;
import untils.ApiClient;

public class UserSummary {
 public UserSummary(){

 }


    public UserSummary(JSONObject jo){
        try {
            userImage = jo.getString("user_image");
            userName = jo.getString("user_name");
            fullName = jo.getString("user_full_name");
            badge = jo.getString("badge");
            // repscore arrives as text, is parsed to a double and is passed to
            // ApiClient.formatCount with 0. Text that is not a number throws NumberFormatException
            // out of the constructor, because only JSONException is caught.
            reputation = ApiClient.formatCount(Double.parseDouble(jo.getString("repscore")),0);
            journey = jo.getString("journey");
            userId = jo.getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBadge() {
        return badge;
    }

    public String getFullName() {
        return fullName;
    }

    public String getJourney() {
        return journey;
    }

    public String getReputation() {
        return reputation;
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

    private String userImage;
    private String userName;
    private String fullName;
    private String badge;
    private String reputation;
    private String journey;
    private String userId;
}
