package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Runnable that removes DIALOG_TRACK_INFO_LOADING and shows a long unable_to_get_track_info toast
 * using the Audio83639 activity as the context.
 */
final class TrackInfoErrorNotifier83639 implements Runnable {
        final Audio83639 audio;

        TrackInfoErrorNotifier83639(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void run() {
            audio.removeDialog(Audio83639.DIALOG_TRACK_INFO_LOADING);
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
