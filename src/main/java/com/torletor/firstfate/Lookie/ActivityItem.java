/*
 * Turns one JSON activity record into a serializable item. The header strings are read through
 * getStringOrEmpty or getStringOrDefault, and the payload depends on "act_type". The JSON
 * constructor first resets every payload container to empty, then fills at most one of them from
 * the "info" field, so a reader checks getType() and then reads the matching getter. Blank values
 * (null, "" or the literal "null") become "" or the given default. A JSONException from a
 * malformed "info" is printed and ends parsing, and the matching list stays empty because it was
 * reset before the branch.
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;
import java.util.ArrayList;

import model2.Post2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItem implements Serializable {
    /**
     * Holds the act_type string that picks which payload container the JSON constructor fills; it
     * is compared with exact, case-sensitive equals.
     */
    String type;
    String timeAgo;

    String userId;
    String userName;
    String userImage;

    String content;

    /**
     * Each payload list pairs with one act_type: comments with "comment", lookieComments with
     * "lookie_comment" and talentComments with "talent_comment"; following takes "following" as a
     * single object rather than a list.
     */
    ArrayList<LookieCommentData> comments = new ArrayList<>();
    UserSummary following;
    ArrayList<LookieCommentData> lookieComments = new ArrayList<>();
    ArrayList<LookieCommentData> talentComments = new ArrayList<>();

    /**
     * posts pairs with "post", lookies with "lookie", talents with "talent" and rates with "rate".
     */
    ArrayList<LookiePostData> posts = new ArrayList<>();
    ArrayList<Post> lookies = new ArrayList<>();
    ArrayList<Post2> talents = new ArrayList<>();
    ArrayList<LookieRatingData> rates = new ArrayList<>();

    /**
     * Gives every string "" and following a fresh empty UserSummary. The lists not reassigned here
     * (comments, talentComments, talents) keep their empty field initializers, so no getter
     * returns null.
     */
    public ActivityItem(){

        type = "";
        timeAgo = "";
        userId = "";
        userName = "";
        userImage = "";

        content = "";
        following = new UserSummary();
        lookieComments = new ArrayList<>();
        posts = new ArrayList<>();
        lookies = new ArrayList<>();
        rates = new ArrayList<>();
    }

    public ActivityItem(JSONObject object) {

        // A null object returns before any setter runs, so type, timeAgo, the user strings and
        // following stay null. This differs from the no-arg constructor, which sets them to "".
        if(object == null){
            return;
        }
        try{
            setItemId( getStringOrEmpty(object, "item_id"));
            setActUserId(getStringOrEmpty(object,"act_user_id"));
            setInactUserId(getStringOrEmpty(object,"inact_user_id"));
            setActDate(getStringOrEmpty(object,"act_date"));
            setType(getStringOrEmpty(object,"act_type"));
            setTimeAgo( getStringOrEmpty(object,"timeAgo"));
            setUserId(getStringOrEmpty(object,"user_id"));
            // For example, a missing user_is_video, or one whose value is the text "null", is
            // stored as "0", while a missing user_name becomes "".
            setUserName( getStringOrDefault(object, "user_name", ""));
            setUserImage( getStringOrDefault(object, "user_image", ""));
            setUserIsVideo(getStringOrDefault(object, "user_is_video", "0"));
            setContent( getStringOrDefault(object, "act_content", ""));
            // Each container is reset before the type branch, so only the list matching act_type
            // can end up non-empty. For example, a "rate" record with two info entries leaves
            // rates at size 2 and every other list empty.
            setFollowing( new UserSummary());
            setComments(new ArrayList<LookieCommentData>());
            setLookieComments(new ArrayList<LookieCommentData>());
            setPosts(new ArrayList<LookiePostData>());
            setLookies(new ArrayList<Post>());
            setTalentComments(new ArrayList<LookieCommentData>());
            setTalents(new ArrayList<Post2>());

            setRates( new ArrayList<LookieRatingData>());
            // An unknown or missing act_type (stored as "") matches no branch, and every payload
            // stays empty.
            if(getType().equals("comment")){
                // getJSONArray throws JSONException when "info" is absent or is not an array; the
                // catch below handles it before setComments runs.
                JSONArray info = object.getJSONArray("info");
                ArrayList<LookieCommentData> tempComments = new ArrayList<LookieCommentData>();
                for(int i=0; i<info.length(); i++){
                    JSONObject commentObject = info.getJSONObject(i);
                    tempComments.add(new LookieCommentData(commentObject));
                }
                setComments(tempComments);
            }else if(getType().equals("lookie_comment")){
                JSONArray info = object.getJSONArray("info");
                ArrayList<LookieCommentData> tempComments = new ArrayList<LookieCommentData>();
                for(int i=0; i<info.length(); i++){
                    JSONObject commentObject = info.getJSONObject(i);
                    tempComments.add(new LookieCommentData(commentObject));
                }
                setLookieComments(tempComments);
            }else if(getType().equals("talent_comment")){
                JSONArray info = object.getJSONArray("info");
                ArrayList<LookieCommentData> tempComments = new ArrayList<LookieCommentData>();
                for(int i=0; i<info.length(); i++){
                    JSONObject commentObject = info.getJSONObject(i);
                    tempComments.add(new LookieCommentData(commentObject));
                }
                setTalentComments(tempComments);
            }else if(getType().equals("following")) {
                // Only this type reads "info" as a single JSON object; an array here throws and is
                // caught below.
                JSONObject followObject = object.getJSONObject("info");
                setFollowing(new UserSummary(followObject));
            }else if(getType().equals("rate")) {
                JSONArray info = object.getJSONArray("info");
                ArrayList<LookieRatingData> tempRates = new ArrayList<LookieRatingData>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject rateObject = info.getJSONObject(i);
                    tempRates.add(new LookieRatingData(rateObject));
                }
                setRates(tempRates);
            }else if(getType().equals("post")) {
                JSONArray info = object.getJSONArray("info");
                ArrayList<LookiePostData> tempPosts = new ArrayList<LookiePostData>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject postObject = info.getJSONObject(i);
                    tempPosts.add(new LookiePostData(postObject));
                }
                setPosts(tempPosts);
            }else if(getType().equals("lookie")) {
                JSONArray info = object.getJSONArray("info");
                ArrayList<Post> tempLookies = new ArrayList<Post>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject lookieObject = info.getJSONObject(i);
                    tempLookies.add( new Post(lookieObject));

                }
                setLookies(tempLookies);
            }else if(getType().equals("talent")) {
                JSONArray info = object.getJSONArray("info");
                ArrayList<Post2> tempTalents = new ArrayList<Post2>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject lookieObject = info.getJSONObject(i);
                    tempTalents.add( new Post2(lookieObject));

                }
                setTalents(tempTalents);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the key is absent, when its value is blank by isBlank, or when getString
     * throws.
     */
    public String getStringOrEmpty(JSONObject object, String key){

        String result = "";
        try {
            if (object.has(key)) {
                result = object.getString(key);
                if (isBlank(result)) {
                    result = "";
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like getStringOrEmpty but falls back to defaultVal, so an absent key and a blank value
     * give the same result.
     */
    public String getStringOrDefault(JSONObject object, String key, String defaultVal){

        String result = defaultVal;
        try {
            if (object.has(key)) {
                result = object.getString(key);
                if (isBlank(result)) {
                    result = defaultVal;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Treats null, the empty string and the four-letter text "null" as blank. Whitespace such as "
     * " is not blank and is returned as is.
     */
    public boolean isBlank(String t){
        if (t == null || t.equals("") || t.equals("null")) return true;
        return false;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserIsVideo(String userIsVideo) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }


    public ArrayList<LookieCommentData> getComments() {
        return comments;
    }

    public void setComments(ArrayList<LookieCommentData> comments) {
        this.comments = comments;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getContent() {
        return content;
    }


    public ArrayList<LookieCommentData> getLookieComments() {
        return lookieComments;
    }

    public void setFollowing(UserSummary following) {
        this.following = following;
    }

    public void setLookieComments(ArrayList<LookieCommentData> lookieComments) {
        this.lookieComments = lookieComments;
    }

    public void setItemId(String s) {
    }

    public void setActDate(String s) {

    }

    public void setActUserId(String s) {

    }

    public void setInactUserId(String s) {

    }

    public UserSummary getFollowing() {
        return following;
    }



    public ArrayList<LookieRatingData> getRates() {
        return rates;
    }

    public void setRates(ArrayList<LookieRatingData> rates) {
        this.rates = rates;
    }

    public ArrayList<LookiePostData> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<LookiePostData> posts) {
        this.posts = posts;
    }

    public ArrayList<Post> getLookies() {
        return lookies;
    }

    public void setLookies(ArrayList<Post> lookies) {
        this.lookies = lookies;
    }

    public ArrayList<LookieCommentData> getTalentComments() {
        return talentComments;
    }

    public void setTalentComments(ArrayList<LookieCommentData> talentComments) {
        this.talentComments = talentComments;
    }

    public ArrayList<Post2> getTalents() {
        return talents;
    }

    public void setTalents(ArrayList<Post2> talents) {
        this.talents = talents;
    }

}
