/*
 * Holds one user's reaction read from JSON: five "1"/"0" flags for heart, laugh, smile, sad and
 * wow, plus the id and the rater's user id. timeAgo and user_name are read but not kept. user_name
 * is fetched through getStringOrEmpty, so its absence never throws. Every other key is required,
 * and a missing one stops the remaining setters at that point.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;
import untils.ApiClient;

public class Reaction{
    private String id;
    private Boolean isHeart;
    private Boolean isLaugh;
    private Boolean isSmile;
    private Boolean isSad;
    private Boolean isWow;
    private String raterUserId;

    public Reaction(JSONObject json){
        try{
            setId( json.getString( "id" ) );
            setIsWow( json.getString( "is_wow" ) );
            setIsHeart( json.getString( "is_heart" ) );
            setIsLaugh( json.getString( "is_laugh" ) );
            setIsSmile( json.getString( "is_smile" ) );
            setIsSad(  json.getString( "is_sad" ) );
            setTimeAgo(json.getString ("timeAgo" ) );
            setRaterUserId( json.getString("rater_user_id" ) );
            // This is the last step, so it runs only when all eight earlier keys were read.
            setUserName( getStringOrEmpty( json, "user_name" ) );
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHeart (String isHeart ){
        // Only the exact text "1" sets true; every other value, including "true", sets false. The
        // other four flag setters follow the same rule.
        this.isHeart =  isHeart.equals("1") ? true : false ;
    }


    public void setIsWow (String isWow ){
        this.isWow =  isWow.equals("1") ? true : false ;
    }

    public void setIsSad (String isSad ){
        this.isSad =  isSad.equals("1") ? true : false ;
    }

    public void setIsSmile (String isSmile ){
        this.isSmile =  isSmile.equals("1") ? true : false ;
    }

    public void setIsLaugh (String isLaugh ){
        this.isLaugh =  isLaugh.equals("1") ? true : false ;
    }

    // returns "" when the key is missing, unreadable or its value counts as empty
    public String getStringOrEmpty(JSONObject json, String name){
        String str = "";
        try {
            // Checking has first means a missing key never reaches getString and never prints a
            // stack trace.
            if(json.has(name)) {
                str = json.getString( name );
                if(ApiClient.isEmptyValue(str)) return "";
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return str;
    }
    public void setTimeAgo(String timeAgo){
    }

    public void setUserName(String userName){

    }

    public void setRaterUserId(String id){
        this.raterUserId = id;
    }

    public Boolean getIsHeart (){
        return isHeart;
    }

    public Boolean getIsWow (){
        return isWow;
    }

    public Boolean getIsSmile (){
        return isSmile;
    }

    public Boolean getIsLaugh (){
        return isLaugh;
    }

    public Boolean getIsSad (){
        return isSad;
    }

    public  String getRaterUserId (){
        return raterUserId;
    }
}
