/*
 * Holds one talent profile as strings parsed from a JSON object, for display in the feed. The
 * constructor reads each key through readField, which turns a missing or empty-looking value into
 * "", so after a normal parse the fields are blank rather than null. Only the score is
 * reformatted, through ApiClient.formatCount; every other value is kept as received.
 */
package com.torletor.firstfate.talent.feed;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;

public class TalentUser {
    /**
     * Fields are package-private, so code in this package can read them without the getters; all
     * are Strings, including the numeric, flag and coordinate values.
     */
    String userId;
    String userName;
    String fullName;
    String image;
    String talentScore;
    String location;
    String latitude;
    String longitude;
    String talent;
    String portfolio;
    String following;
    String verified;
    String endorsementCount;

    /**
     * Fields are set in the order below; if anything other than a bad score throws, the outer
     * catch logs it and the fields not yet reached stay null. For example, a null data object
     * fails in the first readField call, so every field stays null.
     */
    public TalentUser(JSONObject data) {

        try {
            setImage(readField(data, "user_image"));
            setUserName(readField(data, "user_name"));
            setFullName(readField(data, "user_full_name"));
            setPortfolio(readField(data, "portfolio"));
            // A missing, empty or non-numeric talent_score leaves the score as "", and the
            // fields after it are still read.
            try {
                // The raw string is parsed to a double first, so "42" and "42.0" reach formatCount
                // as the same number 42.0.
                setTalentScore(ApiClient.formatCount(Double.parseDouble(readField(data,"talent_score")),0));
            } catch (NumberFormatException e) {
                setTalentScore("");
            }
            setLocation(readField(data,"location"));
            setFollowing(readField(data,"is_following"));
            setTalent(readField(data,"talent"));
            setUserId(readField(data,"user_id"));
            setVerified(readField(data, "is_verified"));
            setLatitude(readField(data, "latitude"));
            setLongitude(readField(data, "longitude"));
            // Like the other fields, a missing key reads as "".
            setEndorsementCount(readField(data, "endorsement_count"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortfolio() {
        return portfolio;
    }

    public String getTalent() {
        return talent;
    }

    public String getEndorsementCount() {
        return endorsementCount;
    }

    public String getFollowing() {
        return following;
    }

    public String getVerified() {
        return verified;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Returns "" when the key is absent, when ApiClient.isEmptyValue accepts the stored string, or
     * when getString throws JSONException (which is logged); otherwise it returns the stored value
     * as a string.
     */
    public String readField(JSONObject data, String name) {
        String str = "";
        try {
            if (data.has(name)) {
                str = data.getString(name);
                if (ApiClient.isEmptyValue(str))
                    str = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    public String getTalentScore() {
        return talentScore;
    }


    public String getFullName() {
        return fullName;
    }


    public String getUserId() {
        return userId;
    }


    public String getImage() {
        return image;
    }


    public String getUserName() {
        return userName;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public void setTalent(String talent) {
        this.talent = talent;
    }

    public void setEndorsementCount(String endorsementCount) {
        this.endorsementCount = endorsementCount;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTalentScore(String talentScore) {
        this.talentScore = talentScore;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
