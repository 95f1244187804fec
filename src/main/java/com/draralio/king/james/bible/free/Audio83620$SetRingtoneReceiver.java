/*
 * Listens for the set-ringtone results RINGTONE_SET and ERROR on behalf of Audio83620 but takes no
 * action on either.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83620$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio83620 owner;

  /**
   * The owning screen is kept, but onReceive does not use it.
   */
  public Audio83620$SetRingtoneReceiver(Audio83620 owner) {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // neither outcome is acted on
    if (!"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action);
    }
  }
}
