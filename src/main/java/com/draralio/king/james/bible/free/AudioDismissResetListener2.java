package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo on the owning Audio83634, so it no longer counts
 * as showing.
 */
final class AudioDismissResetListener2
implements DialogInterface.OnCancelListener
{
  final Audio83634 owner;
  
  AudioDismissResetListener2(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    this.owner.showingTrackInfo = false;
  }
}
