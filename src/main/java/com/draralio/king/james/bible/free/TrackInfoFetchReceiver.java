/*
 * Receives fetched track info for one item and shows it. It removes dialog 3 and resets the info
 * fields. It then takes the title and description from the item and the artist, album and year
 * from the info. Finally it marks the info as shown, clears the track info and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoFetchReceiver implements TrackInfoListener4 {
   final Audio83649 activity;
   final AudioItem item;

   TrackInfoFetchReceiver(Audio83649 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.resetTrackInfo();
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null info still opens the dialog, with artist, album and year set to empty strings.
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The shoutcast field is emptied on every call, whatever the info holds.
      this.activity.trackInfoShoutcast = "";
      // The item's description, not a field of the info, becomes trackInfoArtUrl.
      this.activity.trackInfoArtUrl = this.item.getDescription();
      this.activity.updateTrackInfoState();
      this.activity.showingTrackInfo = true;
      this.activity.clearTrackInfo();
      this.activity.showDialog(2);
   }
}
