package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
	 * Refreshes the now playing display when the audio cache service reports a change.
	 */
	public class Audio83674$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio83674 audioActivity;

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only a static refresh is called, so the audioActivity field is never used here.
			Audio83674.access$4800();
		}
		
	}
