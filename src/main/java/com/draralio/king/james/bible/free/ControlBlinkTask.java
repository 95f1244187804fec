/*
 * Each run toggles Audio83641's current-time view between visible and invisible and flips
 * playerActive, so successive runs alternate. Nothing happens while the view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class ControlBlinkTask implements Runnable {
	final Audio83641 audio;
	
	ControlBlinkTask(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.playerActive) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.playerActive = !audio.playerActive;
        }
    }
}
