/*
 * Handles any broadcast, whatever its action or extras, by asking Audio83640 to recheck its
 * options menu.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83640$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83640 activity;

	@Override
    public void onReceive(Context context, Intent intent)
    {
		Audio83640.ensureOptionsMenuOK();
	}
}
