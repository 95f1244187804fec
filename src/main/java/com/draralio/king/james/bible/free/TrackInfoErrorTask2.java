/*
 * Closes dialog 3 and shows a long toast that the track info is unavailable, using Audio83657 as
 * the Context.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable
{
	final Audio83657 audio;

	TrackInfoErrorTask2(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
