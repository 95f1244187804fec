package com.draralio.king.james.bible.free;

/**
 * Takes the tags read from an asset or a file and shows them in the track info dialog.
 */
final class InfoLoadCallback implements TrackInfoListener4 {
   final Audio83612 audio;
   final AudioItem item;

   InfoLoadCallback(Audio83612 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public void onTrackInfo(TrackInfo info) {
      // The loading dialog is removed first, so it never shows over the info dialog.
      audio.removeDialog(Audio83612.DLG_PROGRESS_LOADING);
      Audio83612.access$5000(audio);
      audio.trackInfoTitle = item.getTitle();
      // No tags still opens the dialog, with blank artist, album and year.
      if (info != null) {
         audio.trackInfoArtist = info.getArtist();
         audio.trackInfoAlbum = info.getAlbum();
         audio.trackInfoYear = info.getYear();
      } else {
         audio.trackInfoArtist = "";
         audio.trackInfoAlbum = "";
         audio.trackInfoYear = "";
      }
      // Always blank here, even when tags were found.
      audio.trackInfoShoutcast = "";
      audio.trackInfoDescription = item.getDescription();
      Audio83612.access$4600(audio);
      // The flag is set before showDialog, so the screen counts the info dialog as showing from
      // the start.
      audio.showingTrackInfo = true;
      Audio83612.access$5300(audio);
      audio.showDialog(Audio83612.DLG_TRACK_INFO);
   }
}
