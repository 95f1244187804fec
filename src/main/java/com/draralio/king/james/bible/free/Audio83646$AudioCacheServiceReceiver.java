package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implements a broadcast receiver which monitors broadcasts from the caching service.
 */
public class Audio83646$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/** Owner activity instance. */
	Audio83646 owner;

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any broadcast this receiver gets refreshes the button; the intent is not checked, and
		// owner must be set before registration.
		Audio83646.access$4800();
	}
}
