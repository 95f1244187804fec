/*
 * When any dialog button is pressed, clears Audio83657.showingTrackInfo; the button index is not
 * looked at.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio83657 audio;

	DialogClickListener2(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int witch)
	{
		audio.showingTrackInfo = false;
	}

}
