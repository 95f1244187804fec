/*
 * Posted once stream metadata is available. It removes dialog 3, fills the track info from the
 * item and the metadata, marks the info as shown, opens dialog 2, and calls isNewHtml with the
 * item's URI, discarding the result.
 */
package com.draralio.king.james.bible.free;

final class PlaybackStartRunnable2 implements Runnable {
   final Audio83649 activity;
   final AudioItem item;
   final StreamMetadata trackData;

   PlaybackStartRunnable2(Audio83649 activity, AudioItem item, StreamMetadata trackData) {
      this.activity = activity;
      this.item = item;
      this.trackData = trackData;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.showTrackInfo(this.item, this.trackData);
      this.activity.updateTrackInfoState();
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      this.activity.isNewHtml(this.item.getUri());
   }
}
