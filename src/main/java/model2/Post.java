/*
 * Holds one feed post parsed from a JSON object. The constructor reads nearly every key through
 * readOptionalString, so missing keys become empty strings, and hands each value to a setter that
 * either stores the text or turns "1" into true. Counts are kept as strings and parsed into ints
 * only by their getters. The constructor itself calls those getters to decide whether to read
 * comment_list and rate_list. A JSONException stops parsing where it occurs and leaves the later
 * fields at their defaults. The five kind flags act as a single selection: the setXKind methods
 * keep it exclusive and getKindIndex reads it back.
 */
package model2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;

public class Post {
    private int postId;
    private String filename;
    private Boolean verified;
    private String preFilename;
    private String rate;
    private String userName;
    private String message;
    /**
     * Package-private, unlike the other fields, so code in model2 can read it directly.
     */
    String htmlMessage;
    private String location;
    private String timeAgo;
    private String userImage;
    private String postScore;
    private String rateCountEach;
    private String postType;
    private String ratedUserCount;
    private String commentCount;
    private String userId;
    private Boolean multiple;
    /**
     * Defaults to false, so isShared returns false instead of null if parsing stops before
     * "is_shared" is read.
     */
    private Boolean shared = false;
    private Boolean video;
    private Boolean userIsVideo;
    private String viewCount;
    private JSONArray commentList;
    private JSONArray rateList;

    private String sharedUserId;
    private String sharedUsername;
    private String sharedUserImage;

    /**
     * At most one of these is true when they are changed only through the setXKind methods or
     * resetKinds. When none is true, getKindIndex returns 5.
     */
    private Boolean firstKind = false;
    private Boolean secondKind = false;
    private Boolean thirdKind = false;
    private Boolean fourthKind = false;
    private Boolean fifthKind = false;

    private String otherFilename;

    int readableChallenge;


    /**
     * Each holds 0 or 1, set by setPromote and setInterested. Both stay 0 if the constructor stops
     * before reaching them.
     */
    int promote, interested;
    public Post(JSONObject jsonObject){
        try{
            // The id is the only key the constructor reads unconditionally with getInt. A missing
            // or non-integer id throws at once, so no other field gets set.
            setPostId(jsonObject.getInt("id"));
            setFilename(readOptionalString(jsonObject, "filename"));
            setVideo(readOptionalString(jsonObject, "is_video"));
            setVerified(readOptionalString(jsonObject, "is_verified"));
            setPreFilename(readOptionalString(jsonObject,"pre_filename"));
            setUserName(readOptionalString(jsonObject, "user_name"));
            setLocation(readOptionalString(jsonObject, "location"));
            setMessage(readOptionalString(jsonObject, "message"));
            setHtmlMessage(readOptionalString(jsonObject, "html_message"));
            setPeople(readOptionalString(jsonObject,"people"));
            setHash(readOptionalString(jsonObject,"hash"));
            setRate(readOptionalString(jsonObject,"is_rate"));
            setUserImage(readOptionalString(jsonObject, "user_image"));
            setMapFlag(readOptionalString(jsonObject, "is_map"));
            setPeopleFlag(readOptionalString(jsonObject, "is_people"));
            setHashFlag(readOptionalString(jsonObject, "is_hash"));
            setTimeAgo(readOptionalString(jsonObject,"timeAgo"));
            setPostType(readOptionalString(jsonObject,"post_type"));
            setRatedUserCount(readOptionalString(jsonObject, "rated_user_count"));
            setCommentCount(readOptionalString(jsonObject, "comment_count"));
            setUserId(readOptionalString(jsonObject, "user_id"));
            setPostScore(readOptionalString(jsonObject, "post_score"));
            setRateCountEach(readOptionalString(jsonObject, "rate_count_each"));
            setUserIsVideo(readOptionalString(jsonObject, "user_is_video"));
            setViewCount(readOptionalString(jsonObject, "view_count"));
            setSharedUsername(readOptionalString(jsonObject,"shared_username"));
            setSharedTimeAgo(readOptionalString(jsonObject,"shared_time_ago"));
            setSharedUserImage(readOptionalString(jsonObject,"shared_user_image"));
            setSharedUserId(readOptionalString(jsonObject, "shared_user_id"));
            // readOptionalString returns "" for a missing key, so setShared compares "" with "1"
            // and sets false.
            setShared(readOptionalString(jsonObject, "is_shared"));
            setMultiple(readOptionalString(jsonObject, "is_multiple"));
            setOtherFilename(readOptionalString(jsonObject, "other_filename"));

            // If "post_type" is absent, the empty string is not "common", so is_readable_challenge
            // becomes mandatory. When it is missing, the JSONException skips the comment list, the
            // rate list and the promote and interested flags.
            if (!readOptionalString(jsonObject, "post_type").equals("common")){
                setReadableChallenge(jsonObject.getInt("is_readable_challenge"));
            }

            // getCommentCount parses the stored string. With "3", the list is read; with "0",
            // commentList stays null. A missing count gives "", and Integer.parseInt("") throws a
            // NumberFormatException, which is not caught here.
            if(getCommentCount() > 0)
                setCommentList(readJsonArray(jsonObject, "comment_list"));

            // Works the same way as the comment list, using rated_user_count. rateList stays null
            // when the count is 0.
            if(getRatedUserCount() > 0)
                setRateList(readJsonArray(jsonObject, "rate_list"));

            // Reached only if none of the steps above threw.
            setPromote(readOptionalString(jsonObject, "is_promote"));
            setInterested(readOptionalString(jsonObject, "is_interested"));

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getSharedUsername() {
        return sharedUsername;
    }

    public String getSharedUserImage() {
        return sharedUserImage;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getUserId() {
        return userId;
    }

    public Boolean getUserIsVideo() {
        return userIsVideo;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The string is parsed on every call. An empty or non-numeric view_count throws
     * NumberFormatException.
     */
    public int getViewCount() {
        return Integer.parseInt(viewCount);
    }

    // Index of the selected kind, or 5 when none is selected.
    public int getKindIndex() {
        // The flags are tested from first to fifth, so the earliest true flag wins. For example,
        // if only thirdKind is true, the chain yields "2" and the method returns 2.
        return Integer.parseInt(firstKind ? "0" :
                (secondKind ? "1" :
                        (thirdKind ? "2" :
                                (fourthKind ? "3" :
                                        (fifthKind ? "4" : "5")))));
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHash(String hash) {
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public void setPromote(String promote){
        // Any value other than "1" stores 0, including the "" that a missing key produces.
        if(promote.equals("1"))
            this.promote = 1;
        else
            this.promote = 0;
    }

    public void setHashFlag(String hashFlag) {
        hashFlag.equals("1");
    }

    public void setInterested(String interested){
        // Any value other than "1" stores 0, including the "" that a missing key produces.
        if(interested.equals("1"))
            this.interested = 1;
        else
            this.interested = 0;
    }

    public void setMapFlag(String mapFlag) {
        mapFlag.equals("1");
    }

    public void setMultiple(String multiple) {
        // A missing "is_multiple" arrives as "" and gives false.
        this.multiple = (multiple.equals("1") ? true : false);
    }

    public void setPeopleFlag(String peopleFlag) {
        peopleFlag.equals("1");
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReadableChallenge(int readableChallenge) {
        this.readableChallenge = readableChallenge;
    }

    public void setShared(String shared) {
        this.shared = (shared.equals("1") ? true : false);
    }

    public void setVerified(String verified) {
        this.verified = (verified.equals("1") ? true : false);
    }

    public void setVideo(String video) {
        this.video = (video.equals("1") ? true : false);
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setCommentList(JSONArray commentList) {
        this.commentList = commentList;
    }

    public void addComment(JSONObject jsonObject) {
        // The array is created on first use, because it stays null when the post had no comments.
        // The new comment goes at the end, and commentCount is not changed, so getCommentCount
        // keeps returning the parsed value.
        if (commentList == null) commentList = new JSONArray();
        commentList.put(jsonObject);
    }

    public void setRateList(JSONArray rateList) {
        this.rateList = rateList;
    }

    public int getCommentCount() {
        // Parses the stored string on each call. The constructor relies on it, so the string must
        // hold an integer.
        return Integer.parseInt(commentCount);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFilename() {
        return filename;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public void setOtherFilename(String otherFilename) {
        this.otherFilename = otherFilename;
    }

    public int getPromote() {
        return promote;
    }

    public void setPeople(String people) {
    }

    public int getInterested() {
        return interested;
    }

    public void setPostScore(String postScore) {
        this.postScore = postScore;
    }

    public boolean isMultiple() {
        // Unboxes the Boolean. This throws NullPointerException if the constructor stopped before
        // "is_multiple" was read and multiple was never set.
        return multiple;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getRate() {
        return rate;
    }

    public void setPreFilename(String preFilename) {
        this.preFilename = preFilename;
    }

    public int getReadableChallenge() {
        return readableChallenge;
    }

    public void setRatedUserCount(String ratedUserCount) {
        this.ratedUserCount = ratedUserCount;
    }

    public Boolean isShared() {
        return shared;
    }

    public void setRateCountEach(String rateCountEach) {
        this.rateCountEach = rateCountEach;
    }

    public Boolean isVerified() {
        return verified;
    }

    public void setSharedUserId(String sharedUserId) {
        this.sharedUserId = sharedUserId;
    }

    public Boolean isVideo() {
        return video;
    }

    public void setSharedTimeAgo(String sharedTimeAgo) {
    }

    public int getPostId() {
        return postId;
    }

    public void setSharedUsername(String sharedUsername) {
        this.sharedUsername = sharedUsername;
    }

    public JSONArray getCommentList() {
        return commentList;
    }

    public void setSharedUserImage(String sharedUserImage) {
        this.sharedUserImage = sharedUserImage;
    }

    public JSONArray getRateList() {
        return rateList;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getLocation() {
        return location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getOtherFilename() {
        return otherFilename;
    }

    public void setUserIsVideo(String userIsVideo) {
        this.userIsVideo = (userIsVideo.equals("1") ? true : false);
    }

    public String getPostScore() {
        return postScore;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostType() {
        return postType;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getPreFilename() {
        return preFilename;
    }

    public void resetKinds(){
        // Leaves no kind selected, so getKindIndex returns 5.
        firstKind = secondKind = thirdKind = fourthKind = fifthKind = false;
    }

    public int getRatedUserCount() {
        // Parses rated_user_count on each call. The same integer requirement applies as for
        // getCommentCount.
        return Integer.parseInt(ratedUserCount);
    }

    /**
     * Clears the other four whatever selected is, so setSecondKind(false) leaves no kind selected.
     */
    public void setSecondKind(Boolean selected){
        // Assigning selected before clearing the other four keeps the kinds exclusive.
        secondKind = selected;
        firstKind = thirdKind = fourthKind = fifthKind = false;
    }

    public String getRateCountEach() {
        return rateCountEach;
    }

    public void setThirdKind(Boolean selected){
        // Passing true makes getKindIndex return 2. Passing false clears all five flags, so it
        // returns 5.
        thirdKind = selected;
        firstKind = secondKind = fourthKind = fifthKind = false;
    }

    // Missing keys and values flagged by ApiClient.isEmptyValue yield an empty string.
    public String readOptionalString(JSONObject jsonObject, String tag){
        String value = "";
        try{
            // The has check keeps getString from throwing on an absent key. A failure from
            // getString leaves value as "".
            if(jsonObject.has(tag)) {
                value = jsonObject.getString(tag);
                if (ApiClient.isEmptyValue(value))
                    value = "";
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    public void setFifthKind(Boolean selected){
        // Passing true makes getKindIndex return 4. Passing false leaves no kind selected.
        fifthKind = selected;
        firstKind = secondKind = thirdKind = fourthKind = false;
    }

    /**
     * Returns null when the key is absent. It also returns null when the value is not an array,
     * because getJSONArray then throws a JSONException, which is caught here.
     */
    public JSONArray readJsonArray(JSONObject jsonObject, String tag){

        try{
            if(jsonObject.has(tag)) {
               return jsonObject.getJSONArray(tag);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public void setFourthKind(Boolean selected){
        // Passing true makes getKindIndex return 3. Passing false clears every kind.
        fourthKind = selected;
        firstKind = secondKind = thirdKind = fifthKind = false;
    }

    public String getSharedUserId() {
        return sharedUserId;
    }

    public void setFirstKind(Boolean selected){
        // Passing true makes getKindIndex return 0. Passing false leaves none selected.
        firstKind = selected;
        secondKind = thirdKind = fourthKind = fifthKind = false;
    }
}
