/*
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make it blink.
 * The phase is held in playlistLocked.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class Audio83666VisibilityToggle implements Runnable
{
    final Audio83666 audio;
    
    Audio83666VisibilityToggle(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            // When playlistLocked is true the view is shown and when false it is hidden, then the
            // flag flips. A null view leaves the flag unchanged.
            if (this.audio.playlistLocked) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.playlistLocked = !this.audio.playlistLocked;
        }
    }
}
