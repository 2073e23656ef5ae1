package state.lookie;

/** The Lookie request being written; cleared once it has been sent. */
public class LookieRequestState {
    public static String pendingText = "", pendingName = "", pendingCount = "0";

    public static void setPendingName(String name) {
        pendingName = name;
    }

    public static void setPendingCount(String count) {
        pendingCount = count;
    }
}
