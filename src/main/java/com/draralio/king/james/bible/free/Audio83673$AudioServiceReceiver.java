/*
 * Updates the Audio83673 screen from playback broadcasts, but only while isServiceBound reports
 * true; otherwise every broadcast is ignored. State changes adjust play enabling, button state,
 * the seek bar and the now-playing text, then refresh the list adapter. Position changes move the
 * seek bar, and text-change and error broadcasts replace the now-playing text.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83673$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83673		service;

	
	/**
	 * Keeps the instance whose widgets and methods every branch below updates.
	 */
	public Audio83673$AudioServiceReceiver(Audio83673 audioActivity)
	{
		service = audioActivity;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (service.isServiceBound())
		{
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent
						.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws if the STATE extra is missing or is not a PlayerState
				// constant name.
				switch (PlayerState.valueOf(state))
				{
					// A new track is starting, so the seek bar and position text go back to zero
					// and the text is fetched from audioService when it exists.
					case Preparing:

						if (service.audioService != null)
							service.setNowPlayingText(service.audioService.getNowPlayingText());

						service.setPlayEnabled(true);
						service.syncButtonState();

						if (service.seekBar != null)
							service.seekBar.setProgress(0);

						service.setPositionText("0:00");
						break;

					case Stopped:

						service.onPlaybackStopped();

						service.setPlayEnabled(false);
						service.syncButtonState();

						// Clears the text unless it already shows the no_track string, so that
						// message stays visible after stopping.
						if (service.nowPlayingText != null && !service.nowPlayingText.equals(service.getString(R.string.no_track)))
							service.setNowPlayingText("");

							break;

					case Playing:
						Audio83673.saveTrackFiles();
						service.updateCurrentTrack();
						service.setPlayEnabled(true);
						service.syncButtonState();
						break;

					case Paused:
						service.setPlayEnabled(false);
						service.onPlaybackPaused();
						break;

					default:
						break;
				}

				// Runs after every state change so the list redraws with the new player state.
				BaseAdapter adapter = (BaseAdapter) service.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
			{
				if (service.seekBar != null)
				{
					// Falls back to position 0 when the extra is missing.
					int pos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					service.seekBar.setProgress(pos);
					service.setPositionText(Audio83673.access$3000(pos));
				}
				else
					Audio83673.access$4000();
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action))
			{
				Audio83673.logNowPlayingText();

				String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");

				// Example: a null or empty text shows no_track. A non-empty text arriving while
				// the player is Stopped and the screen shows something other than no_track is
				// blanked to "".
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = service.getString(R.string.no_track);
				}
				else
				{
					if (service.audioService != null
							&& service.audioService.getPlayerState() == PlayerState.Stopped
							&& service.nowPlayingText != null && !service.nowPlayingText.equals(service.getString(R.string.no_track)))
						nowPlayingText = "";
				}

				service.setNowPlayingText(nowPlayingText);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent
						.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the current text unchanged.
				if (errorMessage != null)
					service.setNowPlayingText(errorMessage);
			}
		}
	}
}
