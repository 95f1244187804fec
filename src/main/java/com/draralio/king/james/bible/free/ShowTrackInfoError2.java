package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a long toast when track info is unavailable.
 */
final class ShowTrackInfoError2
    implements Runnable
{
    final Audio83669 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ShowTrackInfoError2(Audio83669 audio)
    {
        this.audio = audio;
    }
}
