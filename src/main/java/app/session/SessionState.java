package app.session;

/** Marker of the share flow in progress; the screens reset it once a post has been sent. */
public class SessionState {
    public static String value = "";
    public static String memberKey = "", userName = "";

    public static void setMemberKey(String key) {
        memberKey = key;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
