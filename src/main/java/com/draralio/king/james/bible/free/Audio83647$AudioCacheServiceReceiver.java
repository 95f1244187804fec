/*
 * Forwards every broadcast it receives to Audio83647.access$4800, ignoring the context and the
 * intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83647$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio83647 host;
  
  public void onReceive(Context context, Intent intent)
  {
    Audio83647.access$4800();
  }
}
