package com.draralio.king.james.bible.free;

/** 
* Playback listener for the loading of a track's stream metadata.
*/
final class TrackLoadListener6 implements PlaybackListener {
    /**
     * Reports the load result for this one item back to the activity.
     */
    final Audio83629 activity;
    final AudioItem item;
    
    TrackLoadListener6(Audio83629 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }  

    @Override
    public final void onMetadataLoaded(StreamMetadata track) {
         // The track was successfully loaded, pass its metadata on
        Audio83629.handleTrackReady(activity, item, track);
     }
  
    @Override
    public final void onError(String message, int what) {
        // Only codes -1 and -3 store the message on the activity; every other code is ignored.
        switch (what) {
            case -1:
            case -3:
                activity.errorMessage = message;
           }  
    }
}
