/*
 * Clears showingTrackInfo on Audio83643 when any button of its dialog is clicked, whatever the
 * which argument is.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class SecondaryClearFlagClickListener2 implements DialogInterface.OnClickListener
{
	SecondaryClearFlagClickListener2(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
	
	private final Audio83643 audio;
}
