/*
 * Playback callbacks for one item. Loaded metadata is passed, together with the item, to
 * applyStreamMetadata. Errors with code -3 or -1 store the URL in lastBadHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener9 implements PlaybackListener {
   final Audio83649 activity;
   final AudioItem item;

   TrackLoadListener9(Audio83649 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(StreamMetadata metadata) {
      this.activity.applyStreamMetadata(this.item, metadata);
   }

   @Override
   public final void onError(String url, int code) {
      switch(code) {
      // Only codes -3 and -1 are recorded, and each such error overwrites the URL stored before
      // it; every other code is ignored.
      case -3:
      case -1:
         this.activity.lastBadHtml = url;
         break;
      default:
         break;
      }
   }
}
