/*
 * Finishes the activity handed to the constructor whenever any broadcast reaches this receiver,
 * whatever the intent's action or extras.
 */
package com.obvonor.obvonor.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DestroyReceiver extends BroadcastReceiver {
    private Activity _activity;

    public DestroyReceiver(Activity activity) {
        _activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        _activity.finish();
    }
}
