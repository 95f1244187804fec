/*
 * Receives the result of one item's metadata load on an Audio83646 screen. Loaded metadata goes to
 * postTrackInfo, and error codes -3 and -1 record the url in lastBadHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadCallback3 implements PlaybackListener
{
  TrackLoadCallback3(Audio83646 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onMetadataLoaded(StreamMetadata metadata)
  {
    activity.postTrackInfo(item, metadata);
  }

  public final void onError(String url, int errorCode)
  {
    switch (errorCode)
    {
      // Only these two codes store the url; every other code is ignored.
      case -3:
      case -1:
    	activity.lastBadHtml = url;
        break;

      default:
        break;
    }
  }

  final Audio83646 activity;
  final AudioItem item;
}
