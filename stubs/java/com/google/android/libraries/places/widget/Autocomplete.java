// Stand-in for the Places SDK Autocomplete: starts the stand-in AutocompleteActivity and reads its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data == null ? CommonStatusCodes.ERROR : data.getIntExtra("status", CommonStatusCodes.ERROR), data == null ? null : data.getStringExtra("message"));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;

        /**
         * The field list is ignored here, while the Places SDK returns only the requested fields;
         * this stub's Place always carries every field it has.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra("mode", mode.name());
        }
    }
}
