/*
 * Each run makes the indicator visible when blinkVisible is true and invisible otherwise, then
 * flips the flag so repeated runs alternate; a null indicator skips the run and leaves the flag
 * untouched.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Task to handle the indicator blink.
 */
final class PlayerBlinkTask2 implements Runnable {
	
	final Audio83663 audio;

	/**
	 * Constructor.
	 */
	PlayerBlinkTask2(Audio83663 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
	    if (this.audio.indicator != null) {
	        if (this.audio.blinkVisible) {
	            this.audio.indicator.setVisibility(View.VISIBLE);
	        } else {
	            this.audio.indicator.setVisibility(View.INVISIBLE);
	        }
	        this.audio.blinkVisible = !this.audio.blinkVisible;
	    }
	}
}
