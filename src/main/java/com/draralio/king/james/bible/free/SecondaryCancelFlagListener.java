/*
 * When the Audio83643 track-info dialog is cancelled, this clears showingTrackInfo so the screen
 * no longer treats it as showing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class SecondaryCancelFlagListener implements DialogInterface.OnCancelListener
{
	SecondaryCancelFlagListener(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
	
	private final Audio83643 audio;
}
