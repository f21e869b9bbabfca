/*
 * Stand-in for Firebase's RemoteMessage (Firebase and Google Play services are on no machine
 * here): a push's data, as the key-value pairs the backend sent.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
