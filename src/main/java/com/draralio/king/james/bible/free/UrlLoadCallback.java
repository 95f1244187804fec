package com.draralio.king.james.bible.free;

/**
 * Callback of the stream metadata task for one live stream item: keeps the error text and passes
 * the metadata on to the screen.
 */
final class UrlLoadCallback implements PlaybackListener {
   final Audio83612 audio;
   final AudioItem item;

   UrlLoadCallback(Audio83612 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public void onError(String message, int code) {
      // Only codes -3 and -1 keep the error text.
      switch (code) {
         case -3:
         case -1:
            // This replaces any earlier text. Other codes fall through the switch and change
            // nothing.
            audio.lastInfoHtml = message;
            break;
      }
   }

   @Override
   public void onMetadataLoaded(StreamMetadata metadata) {
      // The item and metadata go to the screen unchanged.
      Audio83612.access$3700(audio, item, metadata);
   }
}
