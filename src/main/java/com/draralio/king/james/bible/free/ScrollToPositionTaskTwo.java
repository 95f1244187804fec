package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Anonymous Task Class
final class ScrollToPositionTaskTwo implements Runnable
{
	final Audio83648 activity;
	final ScrollView view;
	
	ScrollToPositionTaskTwo(Audio83648 activity, ScrollView view)
	{
		this.activity = activity;
		this.view = view;
	}
	
	public final void run()
	{
		// Scroll the screen to the desired position
		this.view.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
