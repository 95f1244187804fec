package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Any button click on the dialog clears mShowingTrackInfo on the owning Audio83633, whichever
 * button `which` names.
 */
final class AudioClickResetListener
implements DialogInterface.OnClickListener
{
  final Audio83633 owner;
  
  AudioClickResetListener(Audio83633 owner)
  {
    this.owner = owner;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    this.owner.mShowingTrackInfo = false;
  }
}
