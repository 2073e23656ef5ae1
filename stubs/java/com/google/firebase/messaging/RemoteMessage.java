// Stand-in for Firebase's RemoteMessage: the sender and data of a pushed message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Drops only "from"; Firebase's class also drops its reserved google. and gcm. keys.
            if (!key.equals("from") && extras.get(key) != null) data.put(key, String.valueOf(extras.get(key)));
        }
        return data;
    }
}
