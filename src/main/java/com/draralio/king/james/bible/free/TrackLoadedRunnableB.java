/*
 * Displays loaded stream metadata for one item on an Audio83647 screen. It replaces dialog 3 with
 * dialog 2 after applying the metadata through applyStreamMetadata.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadedRunnableB implements Runnable
{
  TrackLoadedRunnableB(Audio83647 activity, AudioItem item, StreamMetadata info)
  {
    this.activity = activity;
    this.item = item;
    this.info = info;
  }

  public final void run()
  {
    activity.removeDialog(3);
    Audio83647.applyStreamMetadata(activity, item, info);
    // Zeroing the scroll before showDialog(2) makes the new info open at its top.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isNewMetadata(item.getUri());
  }

  final Audio83647 activity;
  final AudioItem item;
  final StreamMetadata info;
}
