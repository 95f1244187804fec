/*
 * Swaps dialog 3 for dialog 2 using only what the item itself provides. The title and description
 * come from the item, while artist, album, year and shoutcast are blanked. Track-info state is
 * cleared and reset before the fields are filled, and controls are updated before the flag is set
 * and the dialog shown.
 */
package com.draralio.king.james.bible.free;

final class ShowTrackDialogRunnable
implements Runnable
{
  final Audio83634 owner;
  final AudioItem item;
  
  ShowTrackDialogRunnable(Audio83634 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  public final void run()
  {
    this.owner.removeDialog(3);
    Audio83634.clearTrackInfo(this.owner);
    Audio83634.resetTrackInfo(this.owner);
    this.owner.trackInfoTitle = this.item.getTitle();
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.getDescription();
    Audio83634.updateControls(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
