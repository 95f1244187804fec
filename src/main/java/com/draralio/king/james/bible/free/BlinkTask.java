/*
 * Runnable that flips the current-time view between visible and invisible on each run, keeping the
 * toggle state in loadingInfo; it does nothing while timeCurrent is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkTask implements Runnable
{
	final Audio83657 audio;

	BlinkTask(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		//toggles the visibility of the current time display
		if (audio.timeCurrent != null)
		{
			if (audio.loadingInfo)
			{
				audio.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			audio.loadingInfo = !audio.loadingInfo;
		}
	}
}
