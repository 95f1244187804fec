package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Audio83658's track info view; x stays 0.
 */
final class ScrollToEndRunnable implements Runnable
{
	final Audio83658 activity;
	final ScrollView scrollView;

	ScrollToEndRunnable(Audio83658 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// trackInfoScrollY is read at run time, so the latest saved offset is used.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
