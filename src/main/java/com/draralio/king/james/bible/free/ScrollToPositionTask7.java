/*
 * Scrolls the track-info view to the saved vertical offset, with horizontal position 0. It reads
 * mTrackInfoScrollY when run, not when created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask7 implements Runnable
{
	ScrollToPositionTask7(Audio83642 a, ScrollView sv)
	{
		audio = a;
		scrollView = sv;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.mTrackInfoScrollY);
	}
	
	private final Audio83642 audio;
	private final ScrollView scrollView;
}
