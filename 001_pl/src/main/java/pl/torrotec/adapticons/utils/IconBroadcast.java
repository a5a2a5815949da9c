/*
 * Re-sends an incoming broadcast inside the process as a local broadcast with action NEXT_ACTION,
 * copying its "type" extra. Intents that are null or lack that extra are dropped. Only receivers
 * registered with LocalBroadcastManager for NEXT_ACTION see the result.
 */
package pl.torrotec.adapticons.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class IconBroadcast extends BroadcastReceiver {

    public static String NEXT_ACTION = "BROADCAST_NEXT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if(!intent.hasExtra("type"))
                return;

            Intent broadcast = new Intent(NEXT_ACTION);
            broadcast.putExtra("type", intent.getExtras().getString("type"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }

}
