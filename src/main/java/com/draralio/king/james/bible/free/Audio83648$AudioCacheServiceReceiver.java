/*
 * On any broadcast it refreshes the activity's refresh menu item through a static call; the
 * activity field is not read.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83648$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83648 activity;
   
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio83648.updateRefreshMenuItem();
    }
}
