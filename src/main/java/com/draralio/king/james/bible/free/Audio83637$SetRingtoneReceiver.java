/*
 * Listens for the ringtone service's result broadcasts. Both the success action and the error
 * action are matched, but neither branch does any work, so a broadcast leaves the screen
 * unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83637$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio83637 audioScreen;
  
  public Audio83637$SetRingtoneReceiver(Audio83637 paramAudio83637)
  {
    this.audioScreen = paramAudio83637;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
      return;
    }
    if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {}
  }
}
