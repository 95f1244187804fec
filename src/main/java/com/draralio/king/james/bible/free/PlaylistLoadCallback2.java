package com.draralio.king.james.bible.free;

/**
 * Fills the track info fields from a loaded result, then shows dialog 2.
 */
final class PlaylistLoadCallback2 implements TrackInfoCallback2 {
   final Audio83676 player;
   final AudioItem item;

   PlaylistLoadCallback2(Audio83676 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onResult(TrackInfo info) {
      // Dialog 3 is closed and the pending load cleared before the fields change, so a late cancel
      // cannot reset them.
      this.player.removeDialog(3);
      Audio83676.clearPendingLoad(this.player);
      String title = this.item.getTitle();
      this.player.trackInfoTitle=title;
      // A null result still shows the dialog, with artist, album and year set to empty strings.
      if(info != null) {
         String artist = info.getArtist();
         this.player.trackInfoArtist=artist;
         String album = info.getAlbum();
         this.player.trackInfoAlbum=album;
         String year = info.getYear();
         this.player.trackInfoYear=year;
      } else {
         this.player.trackInfoArtist="";
         this.player.trackInfoAlbum="";
         this.player.trackInfoYear="";
      }

      this.player.trackInfoShoutcast="";
      String url = this.item.getUri();
      this.player.trackInfoUrl=url;
      Audio83676.updateTrackInfoFields(this.player);
      this.player.showingTrackInfo=true;
      // The reset runs after showingTrackInfo is set and before dialog 2 opens.
      Audio83676.resetTrackInfo(this.player);
      this.player.showDialog(2);
   }
}
