/*
 * When dialog 3 is cancelled on Audio83643, this interrupts and cancels any track-info loader,
 * resets it, clears the track info and removes the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class SecondaryCancelLoadListener implements DialogInterface.OnCancelListener
{
	SecondaryCancelLoadListener(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		//	Cancel the loader 
		if(audio.trackInfoLoader != null)
		{
			audio.trackInfoLoader.cancel(true);
			// Without a loader nothing runs, so dialog 3 is left in place.
			Audio83643.resetTrackInfoLoader(audio);

			Audio83643.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}
	
	private final Audio83643 audio;
}
