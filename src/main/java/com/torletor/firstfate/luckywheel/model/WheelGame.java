/*
 * Parses one game record from a JSON object into string fields, which the adapter reads through
 * getters. Every flag, such as completed, creator, startable or running, is kept as a raw string,
 * and the adapter compares it with "0" or "1".
 */
package com.torletor.firstfate.luckywheel.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WheelGame {

    private String userImage, userName, userFullName, title, userId, id, betMessage, winnerImage, startable, running, timeAgo, winnerUserId;
    String completed, creator;

    /**
     * Leaves every field null.
     */
    public WheelGame() {
    }

    /**
     * Keys are read in the order shown. If one is missing, getString throws, the trace is printed,
     * and that field and every field after it stay null.
     */
    public WheelGame(JSONObject jsonObject) {
        try {

            this.userImage = jsonObject.getString("user_image");
            this.userName = jsonObject.getString("user_name");
            this.userFullName = jsonObject.getString("user_full_name");
            this.title = jsonObject.getString("title");
            this.completed = jsonObject.getString("is_completed");
            this.userId = jsonObject.getString("user_id");
            this.id = jsonObject.getString("id");
            this.betMessage = jsonObject.getString("bet_message");
            this.winnerImage = jsonObject.getString("winner_image");
            this.creator = jsonObject.getString("is_creator");
            this.startable = jsonObject.getString("is_startable");
            this.running = jsonObject.getString("is_running");
            this.timeAgo = jsonObject.getString("time_ago");
            this.winnerUserId = jsonObject.getString("winner_user_id");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getUserFullName() {
        return userFullName;
    }

    public String getWinnerImage() {
        return winnerImage;
    }

    public String getCreator() {
        return creator;
    }

    public String getRunning() {
        return running;
    }

    public String getStartable() {
        return startable;
    }

    public String getBetMessage() {
        return betMessage;
    }

    public String getId() {
        return id;
    }

    public String getCompleted() {
        return completed;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getTitle() {
        return title;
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

    public String getWinnerUserId() {return winnerUserId; }
}
