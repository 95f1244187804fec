package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a long toast (duration 1) when track info is unavailable.
 */
final class ShowTrackInfoError2
    implements Runnable
{
    final Audio83669 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    ShowTrackInfoError2(Audio83669 audio)
    {
        this.audio = audio;
    }
}
