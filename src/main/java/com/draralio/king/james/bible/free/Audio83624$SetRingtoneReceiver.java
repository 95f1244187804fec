/*
 * Tells the ringtone service's success and error broadcasts apart by action, but both branches are
 * empty, so receiving either has no effect. The constructor ties the receiver to one activity.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83624$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83624 activity;
	public Audio83624$SetRingtoneReceiver(Audio83624 activity) { super(); this.activity = activity; }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
        {
        }
	}
}
