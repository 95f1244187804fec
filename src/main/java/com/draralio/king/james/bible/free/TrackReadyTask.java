package com.draralio.king.james.bible.free;

/**
 * Runnable that shows dialog 2 with only the title and URL, all other fields empty.
 */
final class TrackReadyTask implements Runnable {
   final Audio83675 player;
   final AudioItem item;

   TrackReadyTask(Audio83675 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Audio83675.clearPendingLoad(this.player);
      Audio83675 owner = this.player;
      // Resetting comes first here, so the title and URL assigned below survive the reset.
      Audio83675.resetTrackInfo(owner);
      String title = this.item.getTitle();
      this.player.trackInfoTitle=title;
      this.player.trackInfoArtist="";
      this.player.trackInfoAlbum="";
      this.player.trackInfoYear="";
      this.player.trackInfoShoutcast="";
      String url = this.item.getUrl();
      this.player.trackInfoUrl=url;
      Audio83675.updateTrackInfoFields(this.player);
      this.player.showingTrackInfo=true;
      this.player.showDialog(2);
   }
}
