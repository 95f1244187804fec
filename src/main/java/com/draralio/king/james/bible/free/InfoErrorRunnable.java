package com.draralio.king.james.bible.free;

/**
 * Track info could not be read: shows the info dialog with only the item's own title and
 * description.
 */
final class InfoErrorRunnable implements Runnable {
   final Audio83612 audio;
   final AudioItem item;

   InfoErrorRunnable(Audio83612 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public void run() {
      // The loading dialog goes before the info dialog opens, so the two never show together.
      audio.removeDialog(Audio83612.DLG_PROGRESS_LOADING);
      Audio83612.access$5000(audio);
      Audio83612.access$5300(audio);
      // Artist, album, year and Shoutcast are blanked so nothing from an earlier track remains.
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
      audio.trackInfoShoutcast = "";
      audio.trackInfoDescription = item.getDescription();
      Audio83612.access$4600(audio);
      audio.showingTrackInfo = true;
      audio.showDialog(Audio83612.DLG_TRACK_INFO);
   }
}
