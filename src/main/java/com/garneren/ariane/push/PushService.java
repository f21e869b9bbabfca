package com.garneren.ariane.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the backend's pushes and writes each one's data into the preference file that
 * MainActivity watches, in a single commit so that MainActivity sees the whole payload at once.
 */
public class PushService extends FirebaseMessagingService {
    public static final String PUSH_DATA_PREFERENCE = "com.garneren.ariane.push.last_push_data_preference";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences.Editor editor = getSharedPreferences(PUSH_DATA_PREFERENCE, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
