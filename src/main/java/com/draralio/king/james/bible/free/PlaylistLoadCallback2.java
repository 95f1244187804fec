/*
 * Fills and shows the activity's track-info fields once the info lookup for an item returns.
 */
package com.draralio.king.james.bible.free;

final class PlaylistLoadCallback2 implements TrackInfoListener4 {
   final Audio83676 player;
   final AudioItem item;

   PlaylistLoadCallback2(Audio83676 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Once the pending item and task are cleared, CancelLoadListener2, which acts only while
      // pendingTask is set, has nothing left to cancel.
      this.player.removeDialog(3);
      this.player.pendingItem = null;
      String title = this.item.getTitle();
      this.player.trackInfoTitle=title;
      // A null result blanks artist, album and year so an earlier track's values are not shown;
      // shoutcast is blanked in both cases.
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
      String description = this.item.getDescription();
      this.player.trackInfoDescription=description;
      // The zero scroll is what ScrollToPositionTask23 reads, and every field is assigned before
      // showDialog(2).
      this.player.trackInfoScrollY = 0;
      this.player.showingTrackInfo=true;
      this.player.pendingTask = null;
      this.player.showDialog(2);
   }
}
