/*
 * Holds the five reaction values of an item (wow, heart, laugh, smile and sad) as strings, either
 * all empty or read from a JSON object.
 */
package com.torletor.firstfate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactionCounts implements Serializable {

    String wow;
    String heart;
    String laugh;
    String smile;
    String sad;

    public  ReactionCounts(){
        wow = "";
        heart = "";
        laugh = "";
        smile = "";
        sad = "";
    }

    /**
     * With a null object no setter runs, so all five fields stay null rather than the empty
     * strings the no-argument constructor sets.
     */
    public ReactionCounts(JSONObject obj){
        if(obj != null){
            setWow(readValue(obj, "wow"));
            setHeart(readValue(obj, "heart"));
            setLaugh(readValue(obj, "laugh"));
            setSmile(readValue(obj, "smile"));
            setSad(readValue(obj, "sad"));

        }
    }

    /**
     * Returns "" for a missing key, for a JSONException, and for empty or "null" text; for example
     * {"wow":"null"} and {} both give "" for wow.
     */
    public String readValue(JSONObject obj, String key){
        String ret = "";

        try {
            if (obj.has(key))
                ret = obj.getString(key);

            // treat empty or "null" values as an empty string
            if (isEmptyValue(ret))
                ret = "";

        }catch (JSONException e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The "null" match is case-sensitive, so "NULL" is kept as a value.
     */
    public boolean isEmptyValue(String value){
        return value == null || value.equals("") || value.equals("null");
    }

    public String getWow() {
        return wow;
    }

    public void setWow(String wow) {
        this.wow = wow;
    }

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public String getLaugh() {
        return laugh;
    }

    public void setLaugh(String laugh) {
        this.laugh = laugh;
    }

    public String getSmile() {
        return smile;
    }

    public void setSmile(String smile) {
        this.smile = smile;
    }

    public String getSad() {
        return sad;
    }

    public void setSad(String sad) {
        this.sad = sad;
    }
}
