/*
 * Re-checks network connectivity on each received broadcast, which switches the shared Statistics
 * instance between sending and dropping events.
 */
package com.melnerel.statisticslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //update internet connection state
        Statistics.getInstance().updateEnabledState(context);
    }
}
