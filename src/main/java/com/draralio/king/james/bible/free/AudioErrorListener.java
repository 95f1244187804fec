/*
 * Playback listener tied to one activity and item: error codes -3 and -1 store the error id on the
 * activity, any other code is ignored, and loaded stream metadata goes to the activity together
 * with the item.
 */
package com.draralio.king.james.bible.free;

final class AudioErrorListener
    implements PlaybackListener
{

    final Audio83673 audio;
    final AudioItem item;

    AudioErrorListener(Audio83673 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i)
    {
        switch (i)
        {
        case -3: 
        case -1: 
            audio.lastErrorId = s;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        Audio83673.access$3700(audio, item, streammetadata);
    }
}
