/*
 * Handles a failed track info lookup by removing dialog 3 and showing a long toast with
 * unable_to_get_track_info; no activity fields are reset.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable
{
    final Audio83640 activity;

    TrackInfoErrorRunnable11(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
