/*
 * Forwards a track's playback events to the activity. Error codes -1 and -3 store the error source
 * in lastHtml and other codes are ignored, while loaded metadata goes to showMetadata with the
 * item given at construction.
 */
package com.draralio.king.james.bible.free;

final class PlayerTrackListener2 implements PlaybackListener {
   final Audio83676 player;
   final AudioItem item;

   PlayerTrackListener2(Audio83676 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onError(String source, int code) {
      switch(code) {
         case -3: case -1: {
            this.player.lastHtml=source;
            break;
         }
      }
   }

   @Override
   public final void onMetadataLoaded(StreamMetadata metadata) {
      this.player.showMetadata(this.item, metadata);
   }
}
