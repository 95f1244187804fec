/*
 * Forwards playback callbacks for one AudioItem to Audio83669. Metadata goes to postTrackInfo with
 * that item. Error codes -1 and -3 store the url in lastHtml; any other code is ignored.
 */
package com.draralio.king.james.bible.free;

final class PlaylistTrackListener2
    implements PlaybackListener
{
	final Audio83669 audio;
    final AudioItem item;
    PlaylistTrackListener2(Audio83669 audio, AudioItem item)
    {
    	this.audio = audio;
    	this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        switch(code)
        {
        default:
            return;

        case -3: 
        case -1: 
            audio.lastHtml = url;
            break;
        }
    }
}
