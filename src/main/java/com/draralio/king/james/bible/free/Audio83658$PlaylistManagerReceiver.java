package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
	PlaylistManagerReceiver class
	
	Encapsulates a BroadcastReceiver that is used to receive broadcast messages from the Playlist Manager.
*/
public class Audio83658$PlaylistManagerReceiver extends BroadcastReceiver
{

		final Audio83658 activity;

		public Audio83658$PlaylistManagerReceiver(Audio83658 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Get the intent's action:
			String action = intent.getAction();

			// Perform the action:
			if ("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the playlist is replaced: the player is switched only when it has
				// no playlist or already holds the activity's current one.
				boolean setPlayer = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// Save the previous playlist mode and repeat mode:
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// Initialize the playlist:
				Playlist playlist = Audio83658_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					// Apply the previously-selected playlist mode and repeat mode to the newly-loaded playlist:
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updatePlayerPlaylist(activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					activity.updateModeIcons();
					// Only a loaded playlist is saved here; the expanded branch below does not
					// save.
					activity.savePlaylist();
					if (setPlayer)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					Audio83658.access$3300();
					activity.updateSeekBar();
					Audio83658.access$4000();
					if (activity.audioService != null)
					{
						if (activity.isPlaylistPlaying() && activity.audioService.getPlayerState() == PlayerState.Paused)
							activity.startBlinking();
					}
					Audio83658.access$4800();
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				// Request the Playlist Manager to expand the playlist:
				activity.expandPlaylist();
			else if ("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean setPlayer = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// Save the previous repeat mode and playlist mode:
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// Initialize the playlist:
				Playlist playlist = Audio83658_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					// Apply the previously-selected playlist mode and repeat mode to the newly-loaded playlist:
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updatePlayerPlaylist(activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					activity.updateModeIcons();
					if (setPlayer)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					Audio83658.access$4800();
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshSpinner();
			}
			else if ("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// No action required here.
			}
			else if ("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Get the status code and process the error:
				String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// valueOf throws on a status string that is not a PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						// Only an expansion error needs UI work: it ends the refresh spinner.
						case ERROR_EXPANDING:
							activity.hideRefreshSpinner();
							break;
						case UNKNOWN:
						case ERROR_LOADING:
						case FRESH:
						case STALE:
						case NOT_FOUND:
						case EXPANDED:
						case ERROR_SAVING:
						case SAVING:
						case LOADING:
						case EXPANDING:
						case SAVED:
						case CANCELLED_LOADING:
						case CANCELLED_EXPANDING:
						default:
							;
					}
				}
			}
		}
	
}
