/*
 * Receives set-ringtone service broadcasts and tests the action against RINGTONE_SET, then against
 * ERROR; the result of neither test updates the host.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83647$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio83647 host;
  
  public Audio83647$SetRingtoneReceiver(Audio83647 audio)
  {
    this.host = audio;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action);
    }
  }
}
