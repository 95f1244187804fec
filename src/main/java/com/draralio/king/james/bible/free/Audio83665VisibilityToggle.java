/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink. The phase is kept in showTitleBar.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class Audio83665VisibilityToggle implements Runnable
{
    final Audio83665 audio;
    
    Audio83665VisibilityToggle(final Audio83665 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            // When showTitleBar is true the view is shown, then the flag is inverted for the next
            // run. A null view leaves the flag unchanged.
            if (this.audio.showTitleBar) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.showTitleBar = !this.audio.showTitleBar;
        }
    }
}
