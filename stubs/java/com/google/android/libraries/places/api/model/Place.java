// Stand-in for the Places SDK Place: a place found by the framework Geocoder.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Place {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG, TYPES }

    private final String id, name, address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }
    /** The Geocoder gives no place types. */
    public List<String> getTypes() { return Collections.emptyList(); }
}
