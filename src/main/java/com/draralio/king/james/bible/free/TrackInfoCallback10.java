/*
 * Receives tag info for one item and shows it in dialog 2 on Audio83634, in place of dialog 3. The
 * title and description come from the item, and the shoutcast field is blanked. Unlike
 * ShowTrackDialogRunnable, resetTrackInfo runs after the fields are filled, just before
 * showDialog.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback10
implements TrackInfoListener4
{
  final Audio83634 owner;
  final AudioItem item;
  
  TrackInfoCallback10(Audio83634 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    Audio83634.clearTrackInfo(this.owner);
    this.owner.trackInfoTitle = this.item.getTitle();
    // A null TrackInfo still opens the dialog, only with empty artist, album and year.
    if (trackInfo != null)
    {
      this.owner.trackInfoArtist = trackInfo.getArtist();
      this.owner.trackInfoAlbum = trackInfo.getAlbum();
      this.owner.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.getDescription();
    Audio83634.updateControls(this.owner);
    this.owner.showingTrackInfo = true;
    Audio83634.resetTrackInfo(this.owner);
    this.owner.showDialog(2);
  }
}
