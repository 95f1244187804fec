/*
 * Applies playlist manager broadcasts to an Audio83649 instance. On a load or expand broadcast it
 * takes the playlist held by Audio83649_PlaylistManager and keeps the instance's repeat and
 * shuffle modes on it. It then redraws the list and controls, and hands the playlist to the audio
 * service when that service holds no playlist or the same one. A not-loaded broadcast goes to
 * onPlaylistNotLoaded. An error whose status is ERROR_EXPANDING ends expanding, as a successful
 * expand does.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receives a broadcast when the playlist is loaded or expanded and updates the current playlist in PlayerService
 */
public class Audio83649$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83649 audio;
	
	public Audio83649$PlaylistManagerReceiver(Audio83649 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		boolean changedPlaylist = false;
		
		if ("com.draralio.king.james.bible.free.Audio83649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before audio.playlist is replaced. It is true only when the service
			// exists and holds either no playlist or the one shown before, so a different playlist
			// already in the service is not replaced.
			changedPlaylist = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			
			// Update the playlist, as well as the repeat/shuffle options if they had been toggled before
			// loading the playlist
			RepeatMode repeat_mode_save = audio.getRepeatMode();
			PlaylistMode shuffle_mode_save = audio.getPlaylistMode();
			// The playlist is read from the manager's static field, not from the intent. If that
			// field is null, neither the screen nor the service changes.
			Playlist newPlaylist = Audio83649_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeat_mode_save);
				audio.playlist.setPlaylistMode(shuffle_mode_save);
				
				audio.showPlaylist(audio.playlist);
				audio.setupListView(audio.getListView());
				audio.updatePlaylistControls();
				
				audio.updateSongList();

				// Update the playlist in PlayerService
				if (changedPlaylist)
				{
					// The service is given the playlist first and then asked to prepare it, so it
					// prepares the newly set list.
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.preparePlaylist();
				}

				Audio83649.prepareTrackDisplay();
				audio.updateNowPlaying();
				Audio83649.refreshPlaybackUi();
				
				// If the service is paused on this playlist, the paused state is applied again
				// after the refresh calls above.
				if ((audio.audioService != null) && audio.isPlayingPlaylist() && (audio.audioService.getPlayerState() == PlayerState.Paused))
				{
					audio.onPlaybackPaused();
				}
				
				Audio83649.updateCacheStatus();
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			audio.onPlaylistNotLoaded();
		}
		else if ("com.draralio.king.james.bible.free.Audio83649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The same rule as for a load applies here. Unlike a load, an expand does not rebuild
			// the song list or the now-playing display.
			changedPlaylist = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));

			// Update the playlist, as well as the repeat/shuffle options if they had been toggled before
			// loading the playlist
			RepeatMode repeat_mode_save = audio.getRepeatMode();
			PlaylistMode shuffle_mode_save = audio.getPlaylistMode();
			Playlist newPlaylist = Audio83649_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeat_mode_save);
				audio.playlist.setPlaylistMode(shuffle_mode_save);
				
				audio.showPlaylist(audio.playlist);
				audio.setupListView(audio.getListView());
				audio.updatePlaylistControls();
				
				// Update the playlist in PlayerService
				if (changedPlaylist)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.preparePlaylist();
				}

				Audio83649.updateCacheStatus();
			}
			
			// finishExpanding runs even when the manager holds no playlist, so this broadcast
			// always ends the expanding state.
			audio.finishExpanding();
		}
		else if ("com.draralio.king.james.bible.free.Audio83649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.draralio.king.james.bible.free.Audio83649.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status_name = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			 
			if (status_name != null)
			{
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING is
				// acted on; other error statuses are ignored here.
				PlaylistStatus status = PlaylistStatus.valueOf(status_name);
				
				switch (status)
				{
					case ERROR_EXPANDING:
						audio.finishExpanding();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
