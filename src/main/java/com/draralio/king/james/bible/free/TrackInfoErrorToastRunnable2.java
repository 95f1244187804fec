/*
 * Closes dialog 3 on an Audio83646 screen, then shows a long toast saying track info could not be
 * fetched.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable2 implements Runnable
{
 TrackInfoErrorToastRunnable2(Audio83646 activity)
 {
     this.activity = activity;
 }

 public final void run()
 {
	 activity.removeDialog(3);
     Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }

 final Audio83646 activity;
}
