/*
 * Holds a city name, a country name and a URL. They are filled either from a JSON object or from a
 * Parcel. writeToParcel and the Parcel constructor move the three strings in the same order, so
 * CREATOR can rebuild the object on Android.
 */
package model2;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class City extends Application implements Parcelable {
    private String cityName;
    private String countryName;
    private String url;

    /**
     * The read order cityName, countryName, url must match writeToParcel.
     */
    protected City(Parcel in) {
        cityName = in.readString();
        countryName = in.readString();
        url = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * The keys are case-sensitive, as in "City_Name" and "Country_Name". A missing key stops
     * parsing at that point, and the fields after it stay null.
     */
    public City(JSONObject jsonObject) {
        try{
            cityName = jsonObject.getString("City_Name");
            countryName = jsonObject.getString("Country_Name");
            url = jsonObject.getString("url");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor.
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(url);
    }
}
