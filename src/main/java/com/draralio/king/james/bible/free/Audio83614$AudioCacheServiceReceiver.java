/*
 * Refreshes the track display through the static Audio83614.updateTrackDisplay for every broadcast
 * it receives, without reading the intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83614$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio83614 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio83614.updateTrackDisplay();
  }
}
