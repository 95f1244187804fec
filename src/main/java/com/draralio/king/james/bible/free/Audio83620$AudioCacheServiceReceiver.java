/*
 * Calls Audio83620.getCurrentPosition on every broadcast, ignoring the intent and its owner field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83620$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio83620 owner;
 
  @Override
  public void onReceive(Context context, Intent intent) {
    Audio83620.getCurrentPosition();
  }
 }
