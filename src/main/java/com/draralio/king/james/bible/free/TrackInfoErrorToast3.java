/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving
 * showingTrackInfo and the track-info fields untouched.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

    final class TrackInfoErrorToast3 implements Runnable {
        final Audio83620 activity;
        
        TrackInfoErrorToast3(final Audio83620 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
