/*
 * When track info can't be fetched, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class AudioTrackInfoFailRunnable implements Runnable {
    final Audio83625 audio;
    AudioTrackInfoFailRunnable(Audio83625 activity) { audio = activity; }
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
