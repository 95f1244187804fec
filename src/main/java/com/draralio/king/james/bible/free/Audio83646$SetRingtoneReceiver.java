package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implements a receiver which monitors broadcasts during ringtone setting.
 */
public class Audio83646$SetRingtoneReceiver extends BroadcastReceiver
{		
	// Owner activity instance.
	final Audio83646 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner - The owner activity instance.
	 */
	public Audio83646$SetRingtoneReceiver(Audio83646 owner)
	{
		super();
		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();		
		
		// Both ringtone results are received but nothing is done with them yet.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
