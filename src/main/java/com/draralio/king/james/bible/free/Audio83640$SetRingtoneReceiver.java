/*
 * Tells apart the success and error broadcasts from SetRingtoneService. Both branches are empty,
 * so a received broadcast changes nothing in the activity this receiver holds.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83640$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83640 activity;
	
	public Audio83640$SetRingtoneReceiver(Audio83640 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		final String action = intent.getAction();
		// Any other action falls through both checks and is ignored as well.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{
		}
    }
}
