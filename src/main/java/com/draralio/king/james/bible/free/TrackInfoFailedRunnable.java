package com.draralio.king.james.bible.free;

import android.widget.Toast;

// TrackInfoFailedRunnable - tells the user via a Toast that we failed to get the track info
final class TrackInfoFailedRunnable implements Runnable {
    
    // Our instance data
    final Audio83623 host;
    
    // Constructor
    TrackInfoFailedRunnable(Audio83623 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The dialog is closed before the toast so the failure message is not hidden behind it.
        host.removeDialog(3);
        Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
