/*
 * When run, scrolls the given ScrollView to x 0 and to the vertical offset in the activity's
 * trackInfoScrollY. The field is read at run time rather than at construction, so later changes to
 * it take effect.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// ================================================================================
// Scroll to runnable
// ================================================================================

final class ScrollToRunnable2 implements Runnable {

	final Audio83652 activity;
	final ScrollView scrollView;
	
	ScrollToRunnable2(Audio83652 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
