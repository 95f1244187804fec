/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info. pendingItem, pendingTask
 * and showingTrackInfo on Audio83671 are left unchanged.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable
{
    final Audio83671 audio;

    TrackInfoErrorRunnable4(Audio83671 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
