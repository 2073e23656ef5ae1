/*
 * Turns text typed into an AutoCompleteTextView into up to five place suggestions. It asks the
 * platform Geocoder on the filter's worker thread, then swaps the results into the adapter's list
 * on the UI thread. Each Address becomes a Place2 holding its coordinates as strings. A dropdown
 * row shows the suggestion's address through toString, while picking a suggestion puts its name
 * into the text box.
 */
package adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for an AutoCompleteTextView, looked up by name with the framework Geocoder.
 * With citiesOnly each suggestion is named by its city.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.Place2> implements Filterable {
    /**
     * Fixed at construction; every Place2 built by the filter is named by this flag.
     */
    private boolean citiesOnly;

    public static class Place2 {
        private String placeId, name, address, latitude, longitude;

        Place2(Address a, boolean city) {
            name = city && a.getLocality() != null ? a.getLocality() : a.getFeatureName();
            // getMaxAddressLineIndex is -1 when the Address has no lines, so the name stands in as
            // the address.
            address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name;
            latitude = String.valueOf(a.getLatitude());
            longitude = String.valueOf(a.getLongitude());
            // The id is built from the coordinates, e.g. "48.85,2.35", so two results at the same
            // point get the same id.
            placeId = latitude + "," + longitude;
        }

        public String getPlaceId() { return placeId; }
        public String getName() { return name; }
        public String getAddress() { return address; }
        public String getLatitude() { return latitude; }
        public String getLongitude() { return longitude; }

        @Override
        public String toString() {
            return address;
        }
    }

    public PlaceAutocompleteAdapter(Context context) {
        this(context, false);
    }

    public PlaceAutocompleteAdapter(Context context, boolean citiesOnly) {
        // Starts with an empty list, so nothing shows until the first filter pass publishes.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<Place2>());
        this.citiesOnly = citiesOnly;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Place2> places = new ArrayList<Place2>();
                try {
                    // A blocking lookup, allowed here because performFiltering runs off the UI
                    // thread; an empty or null constraint, or no Geocoder backend, gives an empty
                    // list.
                    if (constraint != null && constraint.length() > 0 && Geocoder.isPresent())
                        for (Address a : new Geocoder(getContext()).getFromLocationName(constraint.toString(), 5))
                            places.add(new Place2(a, citiesOnly));
                } catch (Exception e) {
                    // Any lookup failure, such as no network, is logged and ends in an empty
                    // suggestion list.
                    e.printStackTrace();
                }
                FilterResults results = new FilterResults();
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing before addAll replaces the old suggestions instead of appending to
                // them.
                clear();
                addAll((List<Place2>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // The text written into the box when a suggestion is chosen is its name, not the
                // address shown in the row.
                return ((Place2) result).getName();
            }
        };
    }
}
