/*
 * Shows track info for an item from its title and description alone, blanking artist, album, year
 * and shoutcast, after removing dialog 3 and clearing the pending item and task.
 */
package com.draralio.king.james.bible.free;

final class TrackReadyTask2 implements Runnable {
   final Audio83676 player;
   final AudioItem item;

   TrackReadyTask2(Audio83676 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      this.player.pendingItem = null;
      this.player.pendingTask = null;
      String title = this.item.getTitle();
      this.player.trackInfoTitle=title;
      this.player.trackInfoArtist="";
      this.player.trackInfoAlbum="";
      this.player.trackInfoYear="";
      this.player.trackInfoShoutcast="";
      String description = this.item.getDescription();
      this.player.trackInfoDescription=description;
      // The zero scroll is later read by ScrollToPositionTask23, and showingTrackInfo is set
      // before showDialog(2).
      this.player.trackInfoScrollY = 0;
      this.player.showingTrackInfo=true;
      this.player.showDialog(2);
   }
}
