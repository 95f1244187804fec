/*
 * Receives ringtone-service broadcasts for the Audio83654 activity given to its constructor,
 * telling the RINGTONE_SET action apart from ERROR by exact string match.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83654$SetRingtoneReceiver extends BroadcastReceiver {
		
		// Outer class member.
		final Audio83654 activity;
		
		/**
		 * The activity reference is kept for this receiver's lifetime and is never reassigned.
		 */
		public Audio83654$SetRingtoneReceiver( Audio83654 activity ) {
			super( );
			this.activity = activity;
		}
		
		@Override
		public void onReceive( Context context, Intent intent ) {
			final String action = intent.getAction( );
			// Neither broadcast needs any handling here.
			if( "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			} else if( "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals( action ) ) {
			}
		}
	}
