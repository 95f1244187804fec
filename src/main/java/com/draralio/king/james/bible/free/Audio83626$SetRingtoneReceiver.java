/*
 * Matches the ringtone service's success and error actions but takes no action on either, and
 * ignores all other broadcasts.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83626$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio83626 audio;

  public Audio83626$SetRingtoneReceiver(Audio83626 audio) {
    this.audio = audio;
  }
          
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Both branches are empty, so receiving either action changes nothing.
    if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
