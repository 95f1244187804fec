/*
 * Each run shows the current-time view when autoplayOnLoad is true and hides it otherwise, then
 * flips that flag, so repeated runs make the time blink.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkTask3 implements Runnable {
		final Audio83614 owner;

		BlinkTask3(Audio83614 owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			if (this.owner.currentTimeView != null) {
				if (this.owner.autoplayOnLoad) {
					this.owner.currentTimeView.setVisibility(View.VISIBLE);
				} else {
					this.owner.currentTimeView.setVisibility(View.INVISIBLE);
				}
				this.owner.autoplayOnLoad = !this.owner.autoplayOnLoad;
	}
		}
	}
