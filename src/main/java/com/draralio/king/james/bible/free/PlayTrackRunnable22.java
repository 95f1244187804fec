/*
 * Swaps dialog 3 for dialog 2 for one item. It first sets track info from the item and stream
 * metadata, resets the saved scroll offset to the top and sets the showing flag. Only then does it
 * show the dialog and pass the item's URI to hasChangedHtml.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackRunnable22
implements Runnable
{
  final Audio83635 owner;
  final AudioItem item;
  final StreamMetadata track;
  
  PlayTrackRunnable22(Audio83635 owner, AudioItem item, StreamMetadata track)
  {
    this.owner = owner;
    this.item = item;
    this.track = track;
  }
  
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.setTrackInfo(this.item, this.track);
    this.owner.trackInfoScrollY = 0;
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
    this.owner.hasChangedHtml(this.item.getUri());
  }
}
