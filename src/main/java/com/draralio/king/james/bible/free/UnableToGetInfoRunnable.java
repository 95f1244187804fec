package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Failure path of the track info lookup.
 */
final class UnableToGetInfoRunnable implements Runnable {
    final Audio83670 audio;

    UnableToGetInfoRunnable(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        /* Dismisses loading dialog and shows a toast that the track info could not be retrieved. */
        this.audio.removeDialog(Audio83670.GETTING_TRACK_INFO_DIALOG);
        // Shown for the long duration, after the loading dialog is closed.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
