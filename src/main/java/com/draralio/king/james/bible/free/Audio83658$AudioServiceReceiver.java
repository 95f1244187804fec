package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
	AudioServiceReceiver class
	
	Encapsulates a BroadcastReceiver that is used to receive broadcast messages from the Audio Service.
*/
public class Audio83658$AudioServiceReceiver extends BroadcastReceiver
{

		// The activity to which this receiver belongs:
		final Audio83658 activity;
		
		public Audio83658$AudioServiceReceiver(Audio83658 activity) {
			super();
			this.activity = activity;
		}
		
		/**
		 * Broadcasts are ignored unless the activity's playlist is the one playing, so another
		 * playlist's events do not change this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Get the intent's action:
			String action = intent.getAction();

			// Do the following only if the playlist is playing:
			if (activity.isPlaylistPlaying())
			{
				// Perform the action:
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
				{
					// Get the new state and player type:
					String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// valueOf throws if STATE is missing or is not a PlayerState name.
					PlayerState playerState = PlayerState.valueOf(state);
					switch (playerState)
					{
						case Preparing:
							// Do something when the state changes to Preparing:
							if (activity.audioService != null)
								activity.setTrackTitle(activity.audioService.getNowPlayingText()); // display the current track title
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							break;
						case Playing:
							// Start the timer that controls updates to the Seek Bar:
							Audio83658.access$3300();
							activity.updateSeekBar();
							// Do other things when the state changes to Playing: 
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							break;
						case Paused:
							activity.updatePlayButtons(false);
							activity.startBlinking();
							break;
						case Stopped:
							// Cancel the timer that controls updates to the Seek Bar:
							activity.resetSeekBar();
							activity.updatePlayButtons(false);
							activity.stopBlinking();
							// The title is cleared only when it is not the no-track text, so that
							// placeholder stays on screen.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
								activity.setTrackTitle("");
							break;
						default:
							; // don't do anything
					}
					// Update the list item text:
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
				{
					if (activity.seekBar != null)
					{
						// Get the seek position (in milliseconds):
						int seekTo = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						// Update the Seek Bar values:
						activity.seekBar.setProgress(seekTo);
						// The seek position is in milliseconds and is passed in that unit for the
						// time text.
						activity.setCurrentTime(TimeFormat.format(seekTo));
					}
					else
						Audio83658.access$4000();
				}
				else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					Audio83658.access$4400();
					// Get the Now Playing text and display it:
					String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					if (nowPlayingText == null || nowPlayingText.length() == 0)
						nowPlayingText = activity.getString(R.string.no_track);
					else if (activity.audioService != null)
					{
						switch (activity.audioService.getPlayerState())
						{
							case Stopped:
								// While stopped, an existing title is blanked; the no-track text,
								// or an absent status text, is kept.
								if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
									;
								else
									nowPlayingText = "";
								break;
							case Preparing:
							case Playing:
							case Paused:
							default:
								;
						}
					}
					activity.setTrackTitle(nowPlayingText);
				}
				else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
				{
					// Nothing to do for track changes.
				}
				else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
				{
					// Get the error message:
					String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						activity.setTrackTitle(errorMessage);
				}
			}
		}
}
