/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class NoTrackRunnable
        implements Runnable
{
    NoTrackRunnable(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83654 audio;
}
