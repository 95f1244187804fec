/*
 * Removes the host's dialog 3, then shows a long Toast with the unable_to_get_track_info string.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoFailedRunnableB implements Runnable {
    
    final Audio83624 host;

    TrackInfoFailedRunnableB(Audio83624 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.removeDialog(3);
        Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
