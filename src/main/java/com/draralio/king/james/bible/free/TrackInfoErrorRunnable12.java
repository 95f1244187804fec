/*
 * Closes dialog 3 on an Audio83645 screen and shows a long toast that track info could not be
 * fetched.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable12 implements Runnable
{
  TrackInfoErrorRunnable12(Audio83645 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio83645 activity;
}
