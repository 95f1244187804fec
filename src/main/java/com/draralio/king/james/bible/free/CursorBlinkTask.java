package com.draralio.king.james.bible.free;

import android.view.View;

// Anonymous Task Class
final class CursorBlinkTask implements Runnable
{
	final Audio83647 audio;
	
	CursorBlinkTask(Audio83647 audio)
	{
		this.audio = audio;
	}
	
	public final void run()
	{
		// Blink the time text
		if (this.audio.timeCurrentView != null)
		{
			// Each run flips the time text between shown and hidden while keeping its layout space.
			int orgVisibility = this.audio.dirtyFlag ? View.VISIBLE : View.INVISIBLE;
			this.audio.timeCurrentView.setVisibility(orgVisibility);
			this.audio.dirtyFlag = !this.audio.dirtyFlag;
		}
	}
}
