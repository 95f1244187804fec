package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Makes Audio83658's current time blink: each run shows or hides it in turn.
 */
final class BlinkCallback implements Runnable
{
	final Audio83658 activity;

	BlinkCallback(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.timeCurrentView != null)
		{
			if (activity.pendingAction)
			{
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flips on each run: visible, hidden, visible. A null view leaves the flag unchanged.
			activity.pendingAction = !activity.pendingAction;
		}
	}
}
