/*
 * Scrolls the given view to the owner's trackInfoScrollY at x 0, reading that value when run
 * rather than when the task was built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask6 implements Runnable {
		final Audio83613 owner;
		final ScrollView scrollView;

		ScrollToPositionTask6(Audio83613 owner, ScrollView scrollView) {
			this.owner = owner;
			this.scrollView = scrollView;
		}

		@Override
		public final void run() {
			this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
	}
	}
