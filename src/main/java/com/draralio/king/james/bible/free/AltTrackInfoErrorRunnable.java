package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Dismisses the loading dialog and reports that the track info could not be loaded.
 */
final class AltTrackInfoErrorRunnable implements Runnable {
    /**
     * Must run on the UI thread, because it removes a dialog and shows a Toast.
     */
    final Audio83630 activity;
    
    AltTrackInfoErrorRunnable(Audio83630 audio) {
        activity = audio;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is dismissed before the failure is reported.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
