/*
 * Holds one message read from JSON keys that mix capitalised names, such as Content, Created_On
 * and Read_On, with the lowercase type. Created_On and Message_to must exist for parsing to
 * continue, though their setters keep nothing. Read_On comes last, so it is stored only when every
 * earlier key was read. subject, isRead and isArchived are not filled by the constructor and stay
 * null until their setters are called.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {

    String subject;
    String content;
    String messageFrom;
    String readOn;
    Boolean isRead;
    Boolean isArchived;
    String type;

    public Message2(JSONObject json){
        try{

            // Keys are matched case-sensitively, so a key named "content" would not be found here.
            setContent( json.getString( "Content" ) );
            setCreatedOn( json.getString( "Created_On" ) );
            setMessageFrom( json.getString( "Message_from" ) );
            setMessageTo( json.getString( "Message_to" ) );
            setType( json.getString( "type" ) );
            setReadOn( json.getString( "Read_On" ) );


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedOn(String createdOn) {

    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessageFrom () {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageTo(String messageTo) {

    }

    public String getReadOn () {
        return readOn;
    }

    public void setReadOn(String readOn) {
        this.readOn = readOn;
    }

    public String getType () {
        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    public Boolean getIsArchived () {
        return isArchived;
    }

    public void setIsArchived(Boolean isArchived) {

        this.isArchived = isArchived;
    }
}
