/*
 * Receives the ringtone service's broadcasts for the activity it is constructed with. It tells a
 * ringtone-set action from an error action by exact string, but neither branch reads extras or
 * touches the activity, and other actions are ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
	 * Ringtone broadcast receiver.
	 */
	public class Audio83674$SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio83674 audioActivity;

		public Audio83674$SetRingtoneReceiver(final Audio83674 aud)
		{
		    this.audioActivity = aud;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
