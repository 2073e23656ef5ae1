package model2;

import org.json.JSONObject;

/** One row of an event list ("get_event_list"); the id and coordinates have the types the detail screens read. */
public class EventItem {
    private int itemId;
    private double latitude, longitude;
    private String eventName, image, country;

    public EventItem(JSONObject json) {
        itemId = json.optInt("id");
        eventName = json.optString("event_name");
        image = json.optString("image");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        country = json.optString("country");
    }

    public int getItemId() { return itemId; }
    public String getEventName() { return eventName; }
    public String getImage() { return image; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCountry() { return country; }
}
