/*
 * Matches the two SetRingtoneService broadcasts, RINGTONE_SET and ERROR, but takes no action for
 * either. The Audio83675 owner passed to the constructor is kept in a final field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83675$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Audio83675 owner;

	public Audio83675$SetRingtoneReceiver(Audio83675 owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(String.valueOf(action))) 
		{
		} 
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(String.valueOf(action))) 
		{
		}
	}

}
