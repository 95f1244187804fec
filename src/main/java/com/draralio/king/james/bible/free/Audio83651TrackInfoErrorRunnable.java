/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched. It
 * touches views, so it has to run on the UI thread.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

// Runnable for showing error toast
final class Audio83651TrackInfoErrorRunnable implements Runnable {
    final Audio83651 audio;


    Audio83651TrackInfoErrorRunnable(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3); // DIALOG_PROGRESS
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
