/*
 * Closes dialog 3 on the Audio83635 activity, then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {
    final Audio83635 audio;

    TrackInfoErrorToast4(Audio83635 audio1) {
        super();
        audio = audio1;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
