/*
 * Forwards playback events for one item to Audio83634. Loaded metadata is posted as that item's
 * track info. For error codes -3 and -1 the source string is kept in lastHtmlContent, and other
 * codes are ignored.
 */
package com.draralio.king.james.bible.free;

final class PlaybackCallback
implements PlaybackListener
{
  final Audio83634 owner;
  final AudioItem item;
  
  PlaybackCallback(Audio83634 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(StreamMetadata metadata)
  {
    this.owner.postTrackInfo(this.item, metadata);
  }
  
  @Override
  public final void onError(String source, int errorCode)
  {
    switch (errorCode)
    {
    case -3:
    case -1:
      this.owner.lastHtmlContent = source;
      break;
    default:
      break;
    }
  }
}
