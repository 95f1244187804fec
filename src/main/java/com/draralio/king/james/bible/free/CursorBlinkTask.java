package com.draralio.king.james.bible.free;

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
			// Visibility 0 is VISIBLE and 4 is INVISIBLE, so each run flips the time text between
			// shown and hidden while keeping its layout space.
			int orgVisibility = this.audio.dirtyFlag ? 0 : 4;
			this.audio.timeCurrentView.setVisibility(orgVisibility);
			this.audio.dirtyFlag = !this.audio.dirtyFlag;
		}
	}
}
