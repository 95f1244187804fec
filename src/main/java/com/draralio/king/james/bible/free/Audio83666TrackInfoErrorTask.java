/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, reporting a
 * failed track-info lookup.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class Audio83666TrackInfoErrorTask implements Runnable
{
    final Audio83666 audio;
    
    Audio83666TrackInfoErrorTask(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
