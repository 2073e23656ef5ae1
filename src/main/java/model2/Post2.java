/*
 * Builds a post record from a JSON object returned by the API. Every key except "id" goes through
 * getOptionalString, so a missing or empty value becomes "" and the setters that compare against
 * "1" always receive a non-null string. Counts stay as text and are parsed to int each time an int
 * getter is called. The comment list is read only when the parsed comment count is above zero.
 */
package model2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import untils.ApiClient;

public class Post2 implements Serializable {

    /**
     * Only "id" is read with getString, so a missing id throws JSONException at once, the catch
     * prints it, and every other field stays null.
     */
    public Post2(JSONObject jo) {
        try {
            setId(jo.getString("id"));
            setFilename(getOptionalString(jo, "filename"));
            setVideo(getOptionalString(jo, "is_video"));
            setIsVerified(getOptionalString(jo, "is_verified"));
            setPreFilename(getOptionalString(jo, "pre_filename"));
            setUserName(getOptionalString(jo, "user_name"));
            setLocation(getOptionalString(jo, "location"));
            setMessage(getOptionalString(jo, "message"));
            setPeople(getOptionalString(jo, "people"));
            setHash(getOptionalString(jo, "hash"));
            setLike(getOptionalString(jo, "is_like"));
            setUserImage(getOptionalString(jo, "user_image"));
            setIsMap(getOptionalString(jo, "is_map"));
            setPeopleFlag(getOptionalString(jo, "is_people"));
            setIsHash(getOptionalString(jo, "is_hash"));
            setTimeAgo(getOptionalString(jo, "timeAgo"));
            setPostType(getOptionalString(jo, "post_type"));
            setRatedUserCount(getOptionalString(jo, "rated_user_count"));
            setCommentCount(getOptionalString(jo, "comment_count"));
            setUserId(getOptionalString(jo, "user_id"));
            setUserIsVideo(getOptionalString(jo, "user_is_video"));
            setViewCount(getOptionalString(jo, "view_count"));
            setPortfolioId(getOptionalString(jo, "portfolio_id"));
            setTalentId(getOptionalString(jo, "talent_id"));
            setMultiple(getOptionalString(jo, "is_multiple"));
            setOtherFilename(getOptionalString(jo, "other_filename"));
            setCategory(getOptionalString(jo, "category"));


            // This parses the comment count stored just above, so setCommentCount must run before
            // this line. A missing "comment_count" is stored as "". Integer.parseInt("") throws
            // NumberFormatException, which the catch below handles by leaving the comment list unset.
            if (getCommentCount() > 0) {
                // getOptionalArray yields null when "comment_list" is absent or is not an array,
                // even if the count is, say, 3.
                setCommentList(getOptionalArray(jo, "comment_list"));
            }



        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses on every call, so a missing "view_count", stored as "", throws NumberFormatException
     * to the caller, while "12" returns 12.
     */
    public int getViewCount() {
        return Integer.parseInt(viewCount);
    }
    public Boolean getPeopleFlag() {
        return peopleFlag;
    }

    public String getMessage() {
        return message;
    }

    public String getPreFilename() {
        return preFilename;
    }

    public String getLike() {
        return like;
    }

    public String getTalentId() {
        return talentId;
    }

    public Boolean getVideo() {
        return video;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public int getCommentCount() {
        // Parses the same way as getViewCount, and the constructor relies on it to decide whether
        // to read comments.
        return Integer.parseInt(commentCount);
    }

    /**
     * Throws NumberFormatException when "rated_user_count" was missing, because it is then stored
     * as "".
     */
    public int getRatedUserCount() {
        return Integer.parseInt(ratedUserCount);
    }

    public String getUserImage() {
        return userImage;
    }

    public String getTimeAgo() {
        return timeAgo;
    }


    public String getUserName() {
        return userName;
    }

    public String getFilename() {
        return filename;
    }

    public String getPeople() {
        return people;
    }

    public String getCategory() {
        return category;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public String getOtherFilename() {
        return otherFilename;
    }

    /**
     * Returns a primitive, so the Boolean field is unboxed; the field holds a value once
     * setMultiple has run in the constructor.
     */
    public boolean isMultiple() {
        return multiple;
    }

    public void setPostType(String postTypeText) {

    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }



    public void setCategory(String category) {
        this.category = category;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHash(String hash) {
    }

    public void setIsHash(String isHash) {
        isHash.equals("1");

    }

    public void setIsVerified(String isVerifiedText) {
        isVerifiedText.equals("1");
    }

    public void setIsMap(String isMapText) {
        isMapText.equals("1");
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setOtherFilename(String otherFilename) {
        this.otherFilename = otherFilename;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setPeopleFlag(String people) {
        // True only for the exact text "1"; the "" stored for a missing "is_people" gives false.
        peopleFlag = people.equals("1");
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    public void setRatedUserCount(String ratedUserCount) {
        this.ratedUserCount = ratedUserCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserIsVideo(String userIsVideoText) {
        userIsVideoText.equals("1");
    }

    public void setVideo(String videoText) {
        video = videoText.equals("1");
    }

    public void setMultiple(String multipleText) {
        multiple = multipleText.equals("1");
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCommentList(JSONArray commentList) {
    }

    // Returns the value for the key, or "" when it is missing, empty or unreadable.
    public String getOptionalString(JSONObject jo, String key) {
        try {
            // Checking has first returns "" for a missing key without raising and printing a
            // JSONException.
            if (!jo.has(key)) {
                return "";
            }
            String value = jo.getString(key);
            // ApiClient.isEmptyValue decides which present values count as empty, and those are
            // also mapped to "", so callers see one empty form.
            if (ApiClient.isEmptyValue(value)) {
                return "";
            }
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the array under the key, or null when the key is absent or its value is not a JSON
     * array, so callers must handle null.
     */
    public JSONArray getOptionalArray(JSONObject jo, String key) {
        try {
            return jo.has(key) ? jo.getJSONArray(key) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts are kept as the raw JSON text, and the int getters parse them on demand.
     */
    private String timeAgo;
    private String commentCount;
    private String ratedUserCount;
    public String category;
    public String portfolioId;
    public String talentId;
    private String viewCount;

    private String id;
    private String userName;
    private String userId;
    private String userImage;

    private String message;
    private String location;
    private String people;
    private String preFilename;
    private String filename;
    private String otherFilename;

    private String like;
    /**
     * These boxed flags stay null until their setter runs, which happens only when the constructor
     * gets past "id".
     */
    private Boolean multiple;
    private Boolean video;
    private Boolean peopleFlag;

}
