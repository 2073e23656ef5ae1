/*
 * Holds one discovery entry built from a JSON object. The top level carries the discovery fields,
 * and a nested postInfo object carries the post's message, file, score and author name. Flags
 * arrive as "1"/"0" text and counts as numeric text; the setters convert them to Boolean and int.
 * copy creates an instance through the null-argument constructor, which leaves every field at its
 * default, then replays each value through the same string setters, so flags and counts are turned
 * back into text and parsed again. extra is never filled from JSON and is not carried over by
 * copy.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPost {
    String id;
    String postId;
    String createdAt;
    String expireTime;
    String discoveryCategory;
    String message;
    String userId;
    String country;
    int viewCount;
    int interestedCount;
    Boolean isInterested;
    Boolean isDiscovery;
    Boolean isApproved;
    Boolean isRejectReason;
    int amountSpent;
    int postScore;
    String filename;


    /**
     * This defaults to the empty string rather than null, so it reads as "" until setExtra is
     * called.
     */
    String extra = "";
    /**
     * This starts as "", so an object made with a null argument, or one whose parsing stops before
     * postInfo is read, returns "" rather than null.
     */
    String userName = "";


    /**
     * Booleans are mapped to "1" or "0" because the setters accept only text and compare it
     * against "1". Ints are concatenated onto "" so the parsing setters get numeric text; for
     * example, viewCount 42 becomes "42" and is parsed back to 42. Any exception is printed, and
     * the partly filled copy is still returned.
     */
    public static DiscoveryPost copy(DiscoveryPost copiedItem ) {
        // A null argument makes the constructor return at once, giving an object that holds only
        // the field defaults.
        DiscoveryPost rtn = new DiscoveryPost(null);
        try {
            rtn.setId(copiedItem.getId());
            rtn.setId(copiedItem.getId());
            rtn.setPostId(copiedItem.getPostId());
            rtn.setCreatedAt(copiedItem.getCreatedAt());
            rtn.setExpireTime(copiedItem.getExpireTime());
            rtn.setUserId(copiedItem.getUserId());
            rtn.setCountry(copiedItem.getCountry());
            rtn.setDiscoveryCategory(copiedItem.getDiscoveryCategory());
            rtn.setDiscovery(copiedItem.getDiscovery() ? "1" : "0");
            rtn.setApproved(copiedItem.getApproved() ? "1" : "0");
            rtn.setInterested(copiedItem.getInterested() ? "1" : "0");
            rtn.setRejectReason(copiedItem.getRejectReason() ? "1" : "0");

            rtn.setViewCount("" + copiedItem.getViewCount());
            rtn.setInterestedCount("" + copiedItem.getInterestedCount());
            rtn.setPostScore("" + copiedItem.getPostScore());
            rtn.setAmountSpent("" + copiedItem.getAmountSpent());

            rtn.setMessage(copiedItem.getMessage());
            rtn.setFilename(copiedItem.getFilename());
            rtn.setUserName(copiedItem.getUserName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return rtn;
    }

    public DiscoveryPost(JSONObject json){
        // This early return lets copy create an empty instance without reading any JSON.
        if(json == null) return;

        try {
            setId( json.getString( "id" ) );
            setPostId( json.getString( "post_id" ) );

            setCreatedAt( json.getString( "createdAt" ) );
            setExpireTime( json.getString( "discovery_expire_time" ) );

            setUserId( json.getString( "user_id" ) );
            setCountry( json.getString( "user_country" ) );

            setDiscoveryCategory( json.getString( "discovery_category" ) );
            setDiscovery( json.getString( "is_discovery" ) );
            setApproved( json.getString( "is_approved" ) );
            setViewCount( json.getString( "view_count" ) );
            setInterestedCount( json.getString( "interested_count" ) );

            setInterested( json.getString( "is_interested" ) );
            setAmountSpent( json.getString( "amount_spent" ) );
            setRejectReason( json.getString( "is_reject_reason" ) );

            // postInfo must be a nested JSON object; message, filename, post_score and user_name
            // are read from it rather than from the top level.
            JSONObject postInfo = (JSONObject) json.get( "postInfo" );
            setMessage( postInfo.getString( "message" ) );
            setFilename( postInfo.getString( "filename" ) );
            setPostScore( postInfo.getString( "post_score" ) );
            setUserName( postInfo.getString( "user_name" ) );
            // for videos the preview file is used instead
            if (postInfo.getString( "is_video" ).equals("1")){
                // This overwrites the filename set above. Any is_video value other than exactly
                // "1" keeps the plain filename.
                setFilename( postInfo.getString( "pre_filename" ) );
            }
        }catch (JSONException e){
            e.printStackTrace();

        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Integer.parseInt throws NumberFormatException on empty or non-numeric text. That exception
     * is not a JSONException, so the constructor's handler does not catch it; the same holds for
     * the other int setters.
     */
    public void setInterestedCount (String interestedCount) {
        this.interestedCount = Integer.parseInt( interestedCount );
    }

    /**
     * Only the exact string "1" gives true; "0", "", "true" and every other value give false. The
     * other three flag setters use the same rule.
     */
    public void setApproved (String approved) {
        this.isApproved =  approved.equals("1");
    }

    public void setDiscovery (String discovery) {
        this.isDiscovery =  discovery.equals("1");
    }

    public void setInterested (String interested){
        this.isInterested =  interested.equals("1");
    }

    public void  setRejectReason (String rejectReason){
        this.isRejectReason =  rejectReason.equals("1");
    }

    public void setPostScore (String postScore) {
        this.postScore = Integer.parseInt( postScore );
    }

    public void setPostId (String postId){
        this.postId = postId;
    }

    public void setMessage (String message){
        this.message = message;
    }

    public void setCountry (String country){
        this.country = country;
    }

    public void setUserName (String userName){
        this.userName = userName;
    }

    public void setUserId (String userId){
        this.userId = userId;
    }

    public void setViewCount (String viewCount) {
        this.viewCount = Integer.parseInt( viewCount );
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAmountSpent() {
        return amountSpent;
    }

    public void setAmountSpent(String amountSpent) {
        this.amountSpent = Integer.parseInt( amountSpent );
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getDiscoveryCategory() {
        return discoveryCategory;
    }

    public void setDiscoveryCategory(String discoveryCategory) {
        this.discoveryCategory = discoveryCategory;
    }

    public String getPostId() {
        return postId;
    }

    public String getMessage() {
        return message;
    }

    public String getCountry() {
        return country;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getInterestedCount() {
        return interestedCount;
    }

    public Boolean getApproved() {
        return isApproved;
    }

    public Boolean getDiscovery() {
        return isDiscovery;
    }

    public Boolean getInterested() {
        return isInterested;
    }

    public Boolean getRejectReason() {
        return isRejectReason;
    }

    public int getPostScore() {
        return postScore;
    }
}
