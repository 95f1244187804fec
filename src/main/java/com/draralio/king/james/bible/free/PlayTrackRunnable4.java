/*
 * Swaps dialog 3 for dialog 2 for one item. It first posts the item and stream metadata to the
 * owner, updates controls and sets the showing flag. Only then does it show the dialog and pass
 * the item's URI to isNewHtml.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackRunnable4
implements Runnable
{
  final Audio83634 owner;
  final AudioItem item;
  final StreamMetadata track;
  
  PlayTrackRunnable4(Audio83634 owner, AudioItem item, StreamMetadata track)
  {
    this.owner = owner;
    this.item = item;
    this.track = track;
  }
  
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.postMetadata(this.item, this.track);
    Audio83634.updateControls(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
    this.owner.isNewHtml(this.item.getUri());
  }
}
