/*
 * Keeps a reference to the activity and receives the ringtone service's success and error
 * broadcasts. Both branches are empty, so a received broadcast changes nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the set ringtone service
 */
public class Audio83622$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83622 activity;

	public Audio83622$SetRingtoneReceiver( Audio83622 activity )
	{
		super();
		this.activity = activity;
	}


	@Override public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		// Only the RINGTONE_SET and ERROR actions are told apart; any other action matches neither
		// branch.
		if ( "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals( action ) )
		{
		} // if
		else if ( "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals( action) )
		{
		} // if
	}
} // class Audio83622$SetRingtoneReceiver
