/*
 * Clears the activity's showingTrackInfo flag when a dialog using this listener is cancelled, for
 * example with the back key.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83665CancelListener implements DialogInterface.OnCancelListener
{
    final Audio83665 audio;
    
    Audio83665CancelListener(final Audio83665 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
