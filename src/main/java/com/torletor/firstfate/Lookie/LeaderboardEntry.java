/*
 * Holds one leaderboard row, with every score, count and best rank kept as a string. An entry is
 * built either with the no-argument constructor, which fills in defaults, or from a JSONObject.
 * The JSON constructor reads each key through getStringOrDefault, which falls back to "0" for
 * numeric keys, or getSafeString, which falls back to "" for text keys, and hands the value to a
 * setter. LeaderboardAdapter parses the score and count strings as doubles, prints the rank
 * strings after "Best: #", and compares isFollowing with "1". Both constructors are
 * Serializable-friendly.
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardEntry implements Serializable{
    /**
     * Values stay in their JSON text form; turning them into numbers happens only where they are
     * shown.
     */
    String userId;
    String reputationScore;
    String lookieScore;
    String talentScore;
    String badgesCount;
    String journiesCount;
    String bestRepuRank;
    String bestLookieRank;
    String bestTalentRank;
    String bestBadgeRank;
    String bestJourneyRank;
    String userName;
    String userImage;
    String isFollowing;

    /**
     * Every field gets a non-null value here, so the getters never return null for an entry built
     * this way.
     */
    public LeaderboardEntry() {
        userId = "";
        reputationScore = "0";
        lookieScore = "0";
        talentScore = "0";
        badgesCount = "0";
        journiesCount = "0";
        bestRepuRank = "0";
        bestLookieRank = "0";
        bestTalentRank = "0";
        bestBadgeRank = "0";
        bestJourneyRank = "0";
        userName = "0";
        userImage = "0";
        isFollowing = "0";
    }
    /**
     * With a null object this returns at once and every field stays null, because the defaults are
     * set only by the no-argument constructor.
     */
    public LeaderboardEntry(JSONObject obj) {
        if(obj == null) return;
        setSno( getSafeString(obj, "sno"));
        setUserId( getSafeString(obj, "userid"));
        // Numeric keys fall back to "0", so a missing, empty or null score still parses as 0.0 in
        // the adapter. For example, "reputation_score": "" yields "0".
        setReputationScore( getStringOrDefault(obj, "reputation_score", "0"));
        setLookieScore( getStringOrDefault(obj, "lookie_score", "0"));
        setTalentScore( getStringOrDefault(obj, "talent_score", "0"));
        setJourniesCount( getStringOrDefault(obj, "journies_count", "0"));
        setBadgesCount( getStringOrDefault(obj, "badges_count", "0"));
        setBestRepuRank( getStringOrDefault(obj, "best_repu_rank", "0"));
        setBestLookieRank( getStringOrDefault(obj, "best_lookie_rank", "0"));
        setBestTalentRank( getStringOrDefault(obj, "best_talent_rank", "0"));
        setDaysBestRankRepu( getStringOrDefault(obj, "days_best_rank_repu", "0"));
        setLastRankUpdateRepu( getStringOrDefault(obj, "last_rank_update_repu", "0"));
        setBestBadgeRank( getStringOrDefault(obj, "best_badge_rank", "0"));
        setBestJourneyRank( getStringOrDefault(obj, "best_journey_rank", "0"));
        setDaysBestLookie( getStringOrDefault(obj, "days_best_lookie", "0"));
        setDaysBestBadge( getStringOrDefault(obj, "days_best_badge", "0"));
        setDaysBestJourney( getStringOrDefault(obj, "days_best_journey", "0"));
        setLastUpdateBadge( getStringOrDefault(obj, "last_update_badge", "0"));
        setLastUpdateLookie( getStringOrDefault(obj, "last_update_lookie", "0"));
        setLastUpdateJourney( getStringOrDefault(obj, "last_update_journey", "0"));
        setDaysBestBadge( getStringOrDefault(obj, "days_best_badge", "0"));
        // Text keys fall back to "", so a user without a name gets an empty string here, while the
        // no-argument constructor gives "0".
        setUserName( getSafeString(obj, "user_name"));
        setUserImage( getSafeString(obj, "user_image"));
        setUserIsVideo( getSafeString(obj, "user_is_video"));
        // Missing or null gives "", which the adapter treats like any value other than "1".
        setIsFollowing( getSafeString(obj, "is_following"));
        setIsFollow( getSafeString(obj, "is_follow"));
    }

    public void setBestTalentRank(String _rank) {
        bestTalentRank = _rank;
    }

    public void setDaysBestBadge(String _days) {
    }

    public void setDaysBestJourney(String _days) {
    }

    public void setDaysBestLookie(String _days) {
    }

    public void setDaysBestRankRepu(String _days) {
    }

    public void setIsFollow(String _follow) {
    }

    public void setIsFollowing(String _following) {
        isFollowing = _following;
    }

    public void setJourniesCount(String _count) {
        journiesCount = _count;
    }

    public void setLastRankUpdateRepu(String _last) {
    }

    public void setLastUpdateBadge(String _last){
    }

    public void setLastUpdateJourney(String _last){
    }

    public void setLastUpdateLookie(String _last){
    }

    public void setLookieScore(String _score) {
        lookieScore = _score;
    }

    public void setReputationScore(String _score) {
        reputationScore = _score;
    }

    public void setSno(String _sno) {
    }

    public void setTalentScore(String _score) {
        talentScore = _score;
    }

    public String getBadgesCount() {
        return badgesCount;
    }

    public String getBestBadgeRank() {
        return bestBadgeRank;
    }

    public String getBestJourneyRank() {
        return bestJourneyRank;
    }

    public String getBestLookieRank() {
        return bestLookieRank;
    }

    public String getBestRepuRank() {
        return bestRepuRank;
    }

    public String getBestTalentRank() {
        return bestTalentRank;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public String getJourniesCount() {
        return journiesCount;
    }

    public String getLookieScore() {
        return lookieScore;
    }

    public String getReputationScore() {
        return reputationScore;
    }

    public void setUserImage(String _image) {
        userImage = _image;
    }

    /**
     * Returns the key's text unless the key is absent, the text counts as empty under
     * isNullOrEmpty, or reading throws JSONException; in those cases it returns _default. For
     * example, {"likes":"12"} gives "12" and {} gives _default.
     */
    public String getStringOrDefault(JSONObject obj, String key, String _default) {
        String ret = _default;
        try {
            if(obj.has(key)) {
                String str = obj.getString(key);
                if(!isNullOrEmpty(str)) {
                    ret = str;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as getStringOrDefault with a fixed fallback of "". A JSONException prints its
     * trace and also yields "".
     */
    public String getSafeString(JSONObject obj, String key) {
        String result = "";
        try {
            if(obj.has(key)){
                String value = obj.getString(key);
                if(!isNullOrEmpty(value)){
                    result = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    public String getTalentScore() {
        return talentScore;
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

    /**
     * The literal text "null" counts as empty, so a JSON null read back as text falls back like a
     * missing key. The check is case-sensitive, so "NULL" or " null" count as real values.
     */
    public boolean isNullOrEmpty(String value) {
        if(value == null || value.equals("") || value.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void setBadgesCount(String _count) {
        badgesCount = _count;
    }

    public void setBestBadgeRank(String _rank) {
        bestBadgeRank = _rank;
    }

    public void setBestJourneyRank(String _rank) {
        bestJourneyRank = _rank;
    }

    public void setBestLookieRank(String _rank) {
        bestLookieRank = _rank;
    }

    public void setBestRepuRank(String _rank) {
        bestRepuRank = _rank;
    }

    public void setUserName(String _value) {
        userName = _value;
    }

    public void setUserId(String _value) {
        userId = _value;
    }

    public void setUserIsVideo(String _value) {
    }
}
