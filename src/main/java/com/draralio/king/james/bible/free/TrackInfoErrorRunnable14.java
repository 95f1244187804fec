/*
 * Closes Audio83650's progress dialog and shows a long toast saying the track info could not be
 * got.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

// Runnable for showing error toast
final class TrackInfoErrorRunnable14 implements Runnable {
    final Audio83650 audio;


    TrackInfoErrorRunnable14(Audio83650 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // removeDialog drops the dialog entirely, so the next showDialog(3) builds it again.
        audio.removeDialog(3); // DIALOG_PROGRESS
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
