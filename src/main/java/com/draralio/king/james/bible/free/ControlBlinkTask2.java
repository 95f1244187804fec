/*
 * Each run toggles Audio83642's current-time view between visible and invisible, driven by
 * mMetadataEnabled, which it then flips so repeated runs blink. It is a no-op while the view is
 * null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class ControlBlinkTask2 implements Runnable {
	final Audio83642 audio;
	
	ControlBlinkTask2(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
        if (audio.mTimeCurrentView != null) {
            if (audio.mMetadataEnabled) {
                audio.mTimeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                audio.mTimeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            audio.mMetadataEnabled = !audio.mMetadataEnabled;
        }
    }
}
