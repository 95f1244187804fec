/*
 * Removes dialog 3 from the owning Audio83634 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable10
implements Runnable
{
  final Audio83634 owner;
  
  TrackInfoErrorRunnable10(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
