package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Does the same as ScrollToPositionTask6 for Audio83614: restores the saved vertical scroll
 * offset of the track info view; x stays 0.
 */
final class ScrollToPositionTaskCopy implements Runnable {
		final Audio83614 owner;
		final ScrollView scrollView;

		ScrollToPositionTaskCopy(Audio83614 owner, ScrollView scrollView) {
			this.owner = owner;
			this.scrollView = scrollView;
		}

		@Override
		public final void run() {
			// The owner's offset is read at run time, so the latest saved value is used.
			this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
	}
	}
