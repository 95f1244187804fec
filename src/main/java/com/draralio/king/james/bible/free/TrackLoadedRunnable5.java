/*
 * Shows loaded metadata for one item on an Audio83646 screen. It closes dialog 3, applies the item
 * and info, resets the scroll position, sets showingTrackInfo and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadedRunnable5 implements Runnable
{
  TrackLoadedRunnable5(Audio83646 activity, AudioItem item, StreamMetadata info)
  {
    this.activity = activity;
    this.item = item;
    this.info = info;
  }

  public final void run()
  {
    activity.removeDialog(3);
    activity.setTrackInfo(item, info);
    // The scroll is reset after setTrackInfo and before showDialog, so the dialog opens at the
    // top.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isDifferentFromLastHtml(item.getUri());
  }

  final Audio83646 activity;
  final AudioItem item;
  final StreamMetadata info;
}
