/*
 * Clears showingTrackInfo when any button is pressed on a dialog using this listener, whichever
 * button it is.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83666ClickListener implements DialogInterface.OnClickListener
{
    final Audio83666 audio;
    
    Audio83666ClickListener(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
