package com.draralio.king.james.bible.free;

/**
 * Closes the progress dialog and opens the track info dialog filled from the item and its stream
 * metadata, then remembers the item's uri as the last shown info.
 */
final class ApplyInfoRunnable implements Runnable {
   final Audio83612 audio;
   final AudioItem item;
   final StreamMetadata metadata;

   ApplyInfoRunnable(Audio83612 audio, AudioItem item, StreamMetadata metadata) {
      this.audio = audio;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Must run on the UI thread, since it removes and shows dialogs.
    */
   @Override
   public void run() {
      // The progress dialog goes before the info dialog shows, so the two never show together.
      audio.removeDialog(Audio83612.DLG_PROGRESS_LOADING);
      Audio83612.access$3200(audio, item, metadata);
      Audio83612.access$4600(audio);
      // showingTrackInfo is set before showDialog, in the same order the other info runnables use.
      audio.showingTrackInfo = true;
      audio.showDialog(Audio83612.DLG_TRACK_INFO);
      Audio83612.access$4100(audio, item.getUri());
   }
}
