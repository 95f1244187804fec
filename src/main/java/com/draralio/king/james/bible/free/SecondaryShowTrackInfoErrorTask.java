/*
 * Removes dialog 3 first, then shows a long toast with the unable_to_get_track_info string, so the
 * message follows the dialog's removal.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class SecondaryShowTrackInfoErrorTask implements Runnable {
    final Audio83618 audioActivity;

    SecondaryShowTrackInfoErrorTask(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
