package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Audio83657's track info view; x stays 0.
 */
final class ScrollRestoreTask implements Runnable
{
	final Audio83657 audio;
	final ScrollView scrollView;

	ScrollRestoreTask(Audio83657 audio, ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// trackInfoScrollY is read at run time, so a value saved after posting still applies.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
