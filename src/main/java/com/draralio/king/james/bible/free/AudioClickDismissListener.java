package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Any button click on the dialog clears showingTrackInfo on the owning Audio83634, whichever
 * button `which` names.
 */
final class AudioClickDismissListener
implements DialogInterface.OnClickListener
{
  final Audio83634 owner;
  
  AudioClickDismissListener(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    this.owner.showingTrackInfo = false;
  }
}
