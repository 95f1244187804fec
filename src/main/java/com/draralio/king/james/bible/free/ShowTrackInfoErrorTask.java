/*
 * Closes dialog 3 on Audio83642 and shows a long toast saying that the track info is unavailable.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable
{
	ShowTrackInfoErrorTask(Audio83642 a)
	{
		audio = a;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audio83642 audio;
}
