package com.draralio.king.james.bible.free;

import android.view.View;

// Anonymous Task Class
final class CursorBlinkTaskTwo implements Runnable
{
	final Audio83648 activity;
	
	CursorBlinkTaskTwo(Audio83648 activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		// Blink the time text
		if (this.activity.timeCurrentView != null)
		{
			// Each run flips the time text, and the flag holds which state comes next.
			int orgVisibility = this.activity.destroyedFlag ? View.VISIBLE : View.INVISIBLE;
			this.activity.timeCurrentView.setVisibility(orgVisibility);
			this.activity.destroyedFlag = !this.activity.destroyedFlag;
		}
	}
}
