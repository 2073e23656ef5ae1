package model2;

import org.json.JSONObject;

/** One row of an event list ("get_event_list"). */
public class EventItem {
    private String itemId, eventName, image, latitude, longitude, country;

    public EventItem(JSONObject json) {
        itemId = json.optString("id");
        eventName = json.optString("event_name");
        image = json.optString("image");
        latitude = json.optString("latitude");
        longitude = json.optString("longitude");
        country = json.optString("country");
    }

    public String getItemId() { return itemId; }
    public String getEventName() { return eventName; }
    public String getImage() { return image; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getCountry() { return country; }
}
