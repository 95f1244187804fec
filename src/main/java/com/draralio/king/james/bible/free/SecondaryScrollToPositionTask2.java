/*
 * Scrolls the track-info view vertically to trackInfoScrollY, reading the value when run rather
 * than when constructed.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class SecondaryScrollToPositionTask2 implements Runnable
{
	SecondaryScrollToPositionTask2(Audio83643 a, ScrollView sv)
	{
		audio = a;
		scrollView = sv;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
	
	private final Audio83643 audio;
	private final ScrollView scrollView;
}
