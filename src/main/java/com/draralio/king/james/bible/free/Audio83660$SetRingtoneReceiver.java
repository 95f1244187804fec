package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * This receiver waits for the {@link SetRingtoneService} to report
	 * whether the selected ringtone was set or failed.
	 */
	public class Audio83660$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83660 owner;

		public Audio83660$SetRingtoneReceiver( Audio83660 owner ) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive( Context context, Intent intent ) {
			// Both actions are received and deliberately ignored.
			String action = intent.getAction();
			if ( "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET"
					.equals( action ) ) {
				// Nothing to do after the ringtone was set
			} else if ( "com.draralio.king.james.bible.free.SetRingtoneService.ERROR"
					.equals( action ) ) {
				// Nothing to do after an error while setting the ringtone
			}
		}
	}
