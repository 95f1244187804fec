/*
 * Opens the info dialog using only the item's title and description; artist, album, year and
 * shoutcast are set to empty strings instead of being read from fetched info.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoLoadedRunnable implements Runnable {
   final Audio83649 activity;
   final AudioItem item;

   TrackInfoLoadedRunnable(Audio83649 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.resetTrackInfo();
      // Here clearTrackInfo runs before the fields are set, whereas TrackInfoFetchReceiver calls
      // it after showingTrackInfo becomes true.
      this.activity.clearTrackInfo();
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoArtUrl = this.item.getDescription();
      this.activity.updateTrackInfoState();
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
