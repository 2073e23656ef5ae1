/*
 * Builds a favorite entry from a server JSON object, keeping its relative time text and a Post
 * parsed from the nested "lookie_info" object. String values that are missing, empty or "null" all
 * come back as "".
 */
package com.torletor.firstfate.Lookie;

import org.json.JSONException;
import org.json.JSONObject;

public class LookieItem {
    String timeAgo;
    Post lookie;

    public LookieItem(){
        timeAgo = "";
        lookie = new Post();
    }

    public Post getLookie() {
        return lookie;
    }

    public LookieItem(JSONObject lookieDic){
        // A null input returns before anything is set, leaving timeAgo and lookie null, unlike the
        // no-argument constructor.
        if(lookieDic == null) return;

        try {
            setId(getJsonValue(lookieDic,"id"));
            setLookieId(getJsonValue(lookieDic,"lookieid"));
            setLikeDate(getJsonValue(lookieDic,"like_date"));
            setRawUserId(getJsonValue(lookieDic,"userid"));

            setTimeAgo(getJsonValue(lookieDic, "timeAgo"));
            setUserId(getJsonValue(lookieDic,"user_id"));
            setUserName(getJsonValue(lookieDic,"user_name"));
            setUserImage(getJsonValue(lookieDic,"user_image"));
            setUserIsVideo(getJsonValue(lookieDic,"user_is_video"));

            // getJSONObject throws if "lookie_info" is missing or is not an object. The catch then
            // leaves lookie null but keeps the timeAgo set earlier.
            setLookie(new Post(lookieDic.getJSONObject("lookie_info")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: for {"timeAgo": null}, getString gives "null", which isEmptyValue rejects, so the
     * result is "" just as for an absent key.
     */
    public String getJsonValue(JSONObject dic, String name){
        String value = "";
        try {
            if(dic.has(name)){
                value = dic.getString(name);

                if(!isEmptyValue(value)){
                    return  value;
                }
                value = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean isEmptyValue(String value){
        return (value == null || value.equals("") || value.equals("null"));
    }

    public void setId(String id){

    }

    public void setRawUserId(String rawUserId){

    }

    public void setLookieId(String lookieId){

    }

    public void setUserId(String userId){

    }

    public void setUserName(String userName){

    }

    public void setUserImage(String userImage){

    }

    public void setUserIsVideo(String userIsVideo){

    }

    public void setLikeDate(String likeDate){

    }

    public void setTimeAgo(String timeAgo){
        this.timeAgo = timeAgo;
    }

    public void setLookie(Post lookie) {
        this.lookie = lookie;
    }

    public String getTimeAgo(){
        return timeAgo;
    }
}
