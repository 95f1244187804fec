/*
 * When run, scrolls the given ScrollView to x 0 and y Audio83656.mTrackInfoScrollY, restoring the
 * saved vertical position.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
	final Audio83656 audio;
	final ScrollView scrollView;

	ScrollToPositionTask(Audio83656 audio, ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.mTrackInfoScrollY);
	}
}
