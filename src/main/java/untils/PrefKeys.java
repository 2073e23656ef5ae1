/*
 * Holds preference key names, service constants, one password-hashing helper, and mutable values
 * shared for the life of the process. Many constants are aliases assigned from another constant,
 * so every alias of a group reads and writes the same stored preference, and changing the first
 * literal of a group moves all of its aliases with it. The non-final static fields at the end are
 * not stored anywhere and start over empty or null in each new process.
 */
package untils;

import android.graphics.drawable.Drawable;

/**
 * Keys of the app's SharedPreferences file (R.string.app_name), and a few values kept for the
 * running process. Names that stand for one preference share its key.
 */
public class PrefKeys {
    /**
     * All three names resolve to the single key "memberKey".
     */
    public static final String memberKeyPref = "memberKey", MEMBER_KEY = memberKeyPref, memberKey = memberKeyPref;
    /**
     * These seven names, including currentUserIdPref and commentorUserIdPref, are all the same
     * key, so they cannot hold separate values.
     */
    public static final String userIdPref = "userIdPref", USER_ID = userIdPref, userId = userIdPref, userIdKey = userIdPref,
            currentUserIdPref = userIdPref, memberIdPref = userIdPref, commentorUserIdPref = userIdPref;
    public static final String userNamePref = "userNamePref", usernamePref = userNamePref, USER_NAME = userNamePref,
            userName = userNamePref, userNameKey = userNamePref, namePref = userNamePref;
    public static final String userInfo = "userInfo", userEmail = "userEmail", firstName = "firstName", lastName = "lastName";
    public static final String gender = "gender", genderPref = gender, country = "country", countryPref = country, city = "city";
    public static final String imageUrlPref = "imageUrlPref", avatarUrlPref = imageUrlPref, profileImagePref = imageUrlPref,
            profileImageKey = imageUrlPref, PROFILE_IMAGE = imageUrlPref, userImagePref = imageUrlPref,
            userImageUrl = imageUrlPref, imagePath = imageUrlPref;
    /**
     * mediaType is also this key, so it shares the video flag's stored value rather than holding a
     * separate media type.
     */
    public static final String isVideoPref = "isVideoPref", isVideoKey = isVideoPref, IS_PROFILE_VIDEO = isVideoPref,
            userIsVideo = isVideoPref, userIsVideoPref = isVideoPref, mediaType = isVideoPref, showVideoPref = isVideoPref,
            videoProfilePref = isVideoPref;
    /**
     * Every name in this group shares the one "videoUrlPref" entry.
     */
    public static final String videoUrlPref = "videoUrlPref", videoUriPref = videoUrlPref, PROFILE_VIDEO = videoUrlPref,
            profileVideoKey = videoUrlPref, videoPath = videoUrlPref;
    public static final String previewUrlPref = "previewUrlPref", previewVideoPref = previewUrlPref,
            profileVideoPreviewKey = previewUrlPref, userVideoImagePref = previewUrlPref, videoThumbUrl = previewUrlPref;
    public static final String altAvatarPref = "altAvatarPref", useAltAvatarPref = "useAltAvatarPref";
    public static final String KEY_PHOTO_PATH = "KEY_PHOTO_PATH", KEY_PHOTO_UPLOADED = "KEY_PHOTO_UPLOADED", KEY_PHOTO_URL = "KEY_PHOTO_URL";
    public static final String allowChat = "allowChat", allowChatPref = allowChat, allowLastSeen = "allowLastSeen",
            allowLastSeenPref = allowLastSeen;
    public static final String disableArLocate = "disableArLocate", disableArLocatePref = disableArLocate, LOCATE_DISABLED = disableArLocate;
    public static final String privateAccount = "privateAccount", isPrivatePref = privateAccount;
    public static final String birthDayPref = "birthDayPref", birthMonthPref = "birthMonthPref", birthYearPref = "birthYearPref";
    public static final String followerCountPref = "followerCountPref", followerCountKey = followerCountPref;
    public static final String reputationScorePref = "reputationScorePref", reputationKey = reputationScorePref;
    public static final String lookieScorePref = "lookieScorePref", talentScorePref = "talentScorePref";
    public static final String tutorialShown = "tutorialShown", tutorialShownPref = tutorialShown, TUTORIAL_SHOWN = tutorialShown;
    /**
     * followCheckEnabledKey is the same key as privateAccount and isPrivatePref, so writing any
     * one of them changes what the others read.
     */
    public static final String welcomeShownKey = "welcomeShownKey", followCheckEnabledKey = privateAccount, USER_TYPE = "USER_TYPE";
    public static final String passwordPref = "passwordPref", savedPassword = passwordPref;

    /** What passwordPref holds: a salted PBKDF2 hash of the password, never the password itself. */
    public static String passwordHash(String userId, String password) {
        try {
            // The salt is fixed text plus the user id, so the same password gives different hashes
            // for different users, while the same user and password always give the same hash,
            // which lets a stored value be compared. 10000 iterations and a 256-bit key give 32
            // bytes.
            byte[] hash = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new javax.crypto.spec.PBEKeySpec(
                    password.toCharArray(), ("firstfate-user-" + userId).getBytes("UTF-8"), 10000, 256)).getEncoded();
            // NO_WRAP keeps the Base64 text on one line: 32 bytes encode to 44 characters.
            return android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked errors from the key factory or the encoding are rethrown unchecked, so
            // callers never receive null.
            throw new IllegalStateException(e);
        }
    }
    public static final String rememberUser = "rememberUser", rememberPassword = "rememberPassword";
    public static final String deviceTokenPref = "deviceTokenPref", receiverKey = "receiverKey";
    public static final String talentLocation1Pref = "talentLocation1Pref", talentLocation2Pref = "talentLocation2Pref",
            talentMapPref = "talentMapPref", talentMapEnabled = talentMapPref, talentNotificationPref = "talentNotificationPref";

    /**
     * These are fixed values passed to services, not preference keys. Each alias holds the same
     * string as its first name.
     */
    public static final String placesApiKey = "places-api-key", PLACES_API_KEY = placesApiKey;
    public static final String twitterConsumerKey = "twitter-consumer-key", consumerKey = twitterConsumerKey;
    public static final String twitterConsumerSecret = "twitter-consumer-secret", consumerSecret = twitterConsumerSecret;
    public static final String twitterCallbackUrl = "oauth://firstfate", callbackUrl = twitterCallbackUrl;

    /**
     * These are plain statics that every screen can overwrite. They start as "" and are not
     * written to preferences here.
     */
    public static String googleSenderId = "", registerId = "", sessionKey = "";
    public static String storyUsername = "", storyTitle = "", username = "", fullName = "";
    /**
     * These drawables start null and stay null until some code assigns them.
     */
    public static Drawable avatarDrawable, cachedLogo;
}
