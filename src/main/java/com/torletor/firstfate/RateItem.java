/*
 * Holds one rater row parsed from an item_list entry of the rate list response: the rater's user
 * id, display name, image URI and following flag, where "1" marks a followed user. RateListAdapter
 * shows these values and the rate list fragments send the id and flag to the follow API. Every
 * field is read through helpers that turn absent, empty or null JSON values into a fallback.
 */
package com.torletor.firstfate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RateItem implements Serializable {
    String userId,userName,userImage, following;

    public RateItem() {
        userId = "";
        userName = "0";
        userImage = "";
        following = "";
    }


    /**
     * Builds a row from one item_list entry; allData is the whole response and is read only for
     * rate_tab_info. A null item returns at once with every field left null.
     */
    public RateItem ( JSONObject item, JSONObject allData) {
        if(item == null){
            return;
        }
        setId(getStringValue(item, "id"));
        setPostId(getStringValue(item, "post_id"));
        setPosterUserId(getStringValue(item, "poster_user_id"));
        setUserId(getStringValue(item, "rater_user_id"));
        setPostDate(getStringValue(item, "post_date"));
        setRateDate(getStringValue(item, "rate_date"));
        setIsWow(getStringOrDefault(item, "is_wow", "0"));
        setIsHeart(getStringOrDefault(item, "is_heart", "0"));
        setIsLaugh(getStringOrDefault(item, "is_laugh", "0"));
        setIsSmile(getStringOrDefault(item, "is_smile", "0"));
        setIsSad(getStringOrDefault(item, "is_sad", "0"));
        setUserName(getStringOrDefault(item, "user_name", ""));
        setUserImage(getStringOrDefault(item, "user_image", ""));
        setTimeAgo(getStringOrDefault(item, "timeAgo", ""));
        // An absent or blank is_following counts as "0", so the adapter shows Follow and
        // toggleFollow sends set_follow.
        setFollowing(getStringOrDefault(item, "is_following", "0"));
        setIsFollow(getStringOrDefault(item, "is_follow", "0"));
        // A missing rate_tab_info is logged and skipped; the row itself is still built.
        try {
            setRateTabInfo(new ReactionCounts(allData.getJSONObject("rate_tab_info")));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the value as text, or "" when the key is absent or blank; if getString throws, ret
     * still holds "".
     */
    public String getStringValue(JSONObject json, String name){
        String ret = "";
        try {
            if(!json.has(name)) return ret;
            ret =  json.getString(name);
            if(isBlank(ret)) return "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Same lookup as getStringValue but returns def in every fallback case, e.g. an absent
     * is_heart gives "0".
     */
    public String getStringOrDefault(JSONObject json, String name, String def){
        String ret = def;
        try {
            if(!json.has(name)) return def;
            ret =  json.getString(name);
            if(isBlank(ret)) return def;
        } catch (JSONException e) {
            e.printStackTrace();
            return def;
        }
        return ret;
    }

    public void setRateTabInfo(ReactionCounts rateTabInfo) {}
    /**
     * The text "null" counts as blank because a JSON null read with getString comes back as that
     * text.
     */
    public boolean isBlank(String value) {
        return value == null || value.equals("") || value.equals("null");
    }

    public void setPostId(String postId) {}
    public void setRateDate(String rateDate) {}
    public void setIsWow(String isWow) {}
    public void setIsHeart(String isHeart) {}
    public void setIsLaugh(String isLaugh) {}
    public void setIsSad(String isSad) {}
    public void setIsSmile(String isSmile) {}
    public void setIsFollow(String isFollow) {}
    public void setId(String id) {}


    public void setPostDate(String postDate) {}
    public void setPosterUserId(String posterUserId) {}
    public void setTimeAgo(String timeAgo) {}
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserId() {return this.userId;}
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserName() {
        return this.userName;
    }
    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
    public String getUserImage() {
        return this.userImage;
    }
    public void setFollowing(String following) {
        this.following = following;
    }
    public String getFollowing() {
        return this.following;
    }
}
