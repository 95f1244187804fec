/*
 * Calls the static Audio83673.updateNumCachedFiles for every broadcast it receives, ignoring the
 * intent's action and extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83673$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83673							service;

	public void onReceive(Context context, Intent intent)
	{
		Audio83673.updateNumCachedFiles();
	}
}
