package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Anonymous Task Class
final class ScrollToPositionTask8 implements Runnable
{
	final Audio83647 activity;
	final ScrollView view;
	
	ScrollToPositionTask8(Audio83647 activity, ScrollView view)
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
