/*
 * Shows track info for an item once its stream metadata is ready. It removes dialog 3, fills the
 * info fields through fillTrackInfo, resets the scroll, marks the info as showing, opens dialog 2
 * and then calls hasNewHtml with the item's URI.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackTask2 implements Runnable {
   final Audio83676 player;
   final AudioItem item;
   final StreamMetadata info;

   PlayTrackTask2(Audio83676 player, AudioItem item, StreamMetadata info) {
      this.player = player;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Audio83676 owner = this.player;
      AudioItem track = this.item;
      StreamMetadata metadata = this.info;
      Audio83676.fillTrackInfo(owner, track, metadata);
      // Zero makes ScrollToPositionTask23, which reads this value when it runs, start the view at
      // the top.
      this.player.trackInfoScrollY = 0;
      this.player.showingTrackInfo=true;
      this.player.showDialog(2);
      String trackId = this.item.getUri();
      this.player.hasNewHtml(trackId);
   }
}
