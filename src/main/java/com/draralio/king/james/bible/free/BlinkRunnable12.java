/*
 * Shows or hides the shared blink view according to blinkOn on each run. It then flips blinkOn,
 * but only when a view existed, so a missing view leaves the state unchanged.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable12 implements Runnable
{
	BlinkRunnable12(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void run()
	{
		boolean didBlink = false;
		if(audio.blinkView != null)
		{
			if(audio.blinkOn)
				audio.blinkView.setVisibility(View.VISIBLE);
			else
				audio.blinkView.setVisibility(View.INVISIBLE);
			
			didBlink = true;
		}

		//	Toggle the blink state for the next run
		if(didBlink)
			audio.blinkOn = !audio.blinkOn;
	}
	
	private final Audio83643 audio;
}
