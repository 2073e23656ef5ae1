/*
 * Holds one chat-thread summary read from a JSON object: the constructor pulls each key by name
 * and hands it to a setter, and the getters return the stored values. All keys are read in a fixed
 * order inside one try block. A JSONException on any key (missing, or of the wrong type) is
 * printed, and the remaining setters are not run, so those fields stay null or 0.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatThread {

    String msg;
    String id;
    String dateAgo;
    String userName;
    /**
     * The count is kept as the text received and is not parsed to a number.
     */
    String unreadMsgCount;
    String userImage;
    int banState;
    int acceptState;



    public ChatThread(JSONObject json) {

        try {

            setUserName(json.getString("user_name"));
            setUserImage(json.getString("user_image"));
            setMsg(json.getString("msg"));
            setId(json.getString("id"));
            setDateTime(json.getString("date_time"));
            // accept_state and ban_state are read with getInt. A value that getInt cannot turn
            // into an int throws here, and the rest of the parsing ends.
            setAcceptState(json.getInt("accept_state"));
            setBanState(json.getInt("ban_state"));
            setUnreadMsgCount(json.getString("unread_msg_count"));
            setDateAgo(json.getString("date_ago"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAcceptState() {
        return acceptState;
    }

    public void setAcceptState(int acceptState) {
        this.acceptState = acceptState;
    }

    public String getUserName() {
        return userName;
    }

    public void setBanState(int banState) {
        this.banState = banState;
    }

    public int getBanState() {
        return banState;
    }

    // the date/time value is not kept
    public void setDateTime (String dateTime) {
    }


    public void setMsg (String msg) {
        this.msg = msg;
    }

    public String getMsg () {
        return msg;
    }

    public void setId (String id){
        this.id = id;
    }

    public String getId () {
        return id;
    }

    public void setDateAgo (String dateAgo){
        this.dateAgo = dateAgo;
    }

    public String getDateAgo () {
        return dateAgo;
    }

    public void setUnreadMsgCount (String unreadMsgCount){
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getUnreadMsgCount () {
        return unreadMsgCount;
    }

    public void setUserImage (String userImage){
        this.userImage = userImage;
    }

    public String getUserImage () {
        return userImage;
    }

}
