/*
 * Builds a user profile from a JSON object in three stages. First come nineteen keys that must be
 * present as strings, then a required integer "Reputation_score", then optional keys that are read
 * only after a presence test. The first read that fails throws JSONException; the catch prints it,
 * and every field after that point keeps its default: null for objects, and 0 or false for
 * primitives. Flags become true for the text "1", or for the int 1 in the case of "is_following".
 */
package model2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {

    public UserProfile(JSONObject jo) {
        try {
            // userId comes from the "id" key, and a missing "id" throws before any other field is
            // set.
            setUserId(jo.getString("id"));
            setUserName(jo.getString("user_name"));
            setFirstName(jo.getString("user_first_name"));
            setLastName(jo.getString("user_last_name"));
            setEmail(jo.getString("user_email"));
            setUserImage(jo.getString("user_image"));
            setBackgroundImage(jo.getString("user_background_image"));
            setCountry(jo.getString("country"));
            setCity(jo.getString("city"));
            setSchool(jo.getString("school"));
            setBirthday(jo.getString("user_birthday"));
            setWorkHistory(jo.getString("work_history"));
            setFavouriteSport(jo.getString("favourite_sport"));
            setAboutMe(jo.getString("about_me"));
            setRelationshipStatus(jo.getString("relationship_status"));
            setHobbies(jo.getString("hobbies"));
            setVideo(jo.getString("is_video"));
            setVerified(jo.getString("is_verified"));
            setVideoUrl(jo.getString("user_video"));
           // Presence is tested with a substring search of the serialized object rather than with
           // has, so the guard is also true when "is_following" appears inside any value. getInt
           // then throws, and parsing ends.
           if(jo.toString().contains("is_following")) {
               setFollowing(jo.getInt("is_following"));
           }
            // Unlike the counts below, this key is read without a guard, so a profile without
            // "Reputation_score" (capital R) stops here and none of the optional fields are read.
            setReputationScore(jo.getInt("Reputation_score"));
            // Counts keep 0 when their key is absent.
            if(jo.toString().contains("post_count")) {
                setPostCount(jo.getInt("post_count"));
            }
            if(jo.toString().contains("follow_count")) {
                setFollowCount(jo.getInt("follow_count"));
            }
            if(jo.toString().contains("following_count")) {
                setFollowingCount(jo.getInt("following_count"));
            }
            // This guard uses has, an exact key lookup. "is_block" is read as an int, so
            // non-numeric text throws and ends parsing.
            if(jo.has("is_block")) {
                setIsBlock(jo.getInt("is_block"));
            }
            if(jo.has("is_block")) {
              setIsBlockText(jo.getString("is_block"));
           }
            // blocked is kept as raw text and stays null when "is_blocked" is absent.
            if(jo.toString().contains("is_blocked")) {
                setBlocked(jo.getString("is_blocked"));
            }
            if(jo.toString().contains("is_spotlight")) {
                setSpotlight(jo.getString("is_spotlight"));
            }
            // spotlightText stays null when this key is absent.
            if(jo.toString().contains("spotlight_text")) {
                setSpotlightText(jo.getString("spotlight_text"));
            }
            // locked stays false when "is_private" is absent, and only the text "1" sets it to
            // true.
            if(jo.toString().contains("is_private")) {
                locked = jo.getString("is_private").equals("1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw "is_blocked" text, not converted to a boolean like the other flags.
     */
    public String getBlocked() {
        return blocked;
    }

    private String blocked;

    /**
     * Written only by the constructor, since there is no setter.
     */
    private boolean locked;

    /** Whether the account is private ("is_private" is "1"). */
    public boolean isLocked() {
        return locked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public String getFavouriteSport() {
        return favouriteSport;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHobbies() {
        return hobbies;
    }

    /**
     * Returns 0 when "is_block" was absent.
     */
    public int getIsBlock() {
        return isBlock;
    }

    public String getLastName() {
        return lastName;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getSchool() {
        return school;
    }

    public String getSpotlightText() {
        return spotlightText;
    }

    /**
     * Returns 0 both when the score is 0 and when parsing failed earlier.
     */
    public int getReputationScore() {
        return reputationScore;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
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

    public String getWorkHistory() {
        return workHistory;
    }

    /**
     * Returns null if parsing stopped before "is_video" was reached.
     */
    public Boolean getVideo() {
        return video;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavouriteSport(String favouriteSport) {
        this.favouriteSport = favouriteSport;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public void setIsBlockText(String isBlock) {
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSpotlightText(String spotlightText) {
        this.spotlightText = spotlightText;
    }

    public void setReputationScore(int reputationScore) {
        this.reputationScore = reputationScore;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkHistory(String workHistory) {
        this.workHistory = workHistory;
    }

    public void setVideo(String videoText) {
        // True only for the exact text "1"; the key is required, so this runs on every parse that
        // gets this far.
        video = videoText.equals("1");
    }

    public void setVerified(String verifiedText) {
        verified = verifiedText.equals("1");
    }

    /**
     * Returns null when "is_following" was absent, because the field is boxed and is set only
     * inside its guard.
     */
    public Boolean getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        // Only the int 1 means following; 0, 2 or -1 give false.
        this.following = following == 1;
    }

    /**
     * Returns null when "is_spotlight" was absent.
     */
    public Boolean getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(String spotlight) {
        this.spotlight = spotlight.equals("1");
    }

    /**
     * Boxed flags tell "never read" (null) apart from false, but the primitive counts cannot and
     * read 0 in both cases.
     */
    private Boolean following;
    private Boolean video;
    private Boolean spotlight;
    private Boolean verified;
    private int postCount;
    private int followCount;
    private int followingCount;
    private int reputationScore;
    private String videoUrl;

    private String userId;
    private String userName;
    private String userImage;

    private String spotlightText;
    private int isBlock;

    private String lastName;
    private String firstName;
    private String email;

    private String backgroundImage;

    private String country;
    private String city;
    private String school;
    private String birthday;
    private String workHistory;
    private String favouriteSport;
    private String aboutMe;
    private String relationshipStatus;
    private String hobbies;
}
