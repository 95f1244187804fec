/*
 * Receiver that, on each broadcast it gets, calls one static method of Audio83637 without reading
 * the intent or the context.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83637$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio83637 audioScreen;
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    paramContext = this.audioScreen;
    Audio83637.access$4800();
  }
}
