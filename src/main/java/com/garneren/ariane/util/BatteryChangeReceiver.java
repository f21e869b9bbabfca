/*
 * Broadcast receiver that shows an OK-only dialog on the activity it holds when the low-battery
 * action arrives. Every other action is ignored.
 */
package com.garneren.ariane.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garneren.ariane.R;

/**
 * Warns the passenger, on the activity it was given, when the battery runs low.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {
    private final Activity activity;

    public BatteryChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            // The dialog is built on the held activity rather than the broadcast context, because
            // an AlertDialog needs an activity window to show in.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.battery_low_title)
                    .setMessage(R.string.battery_low_text)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }
}
