/*
 * On any broadcast it receives, rebuilds the prayer alarm chain by calling scheduleAlarms with
 * sound allowed.
 */
package com.veltenia.salatbn.prayersegment.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver {
    public AutoStart() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmUtils.scheduleAlarms(context, true);
    }
}
