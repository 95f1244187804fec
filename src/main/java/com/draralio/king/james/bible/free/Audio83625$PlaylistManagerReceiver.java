/*
 * Reacts to playlist manager broadcasts on behalf of an Audio83625 instance. A loaded or expanded
 * playlist, taken from Audio83625_PlaylistManager.getCurrentPlaylist(), replaces the screen's
 * playlist and keeps the repeat and playlist modes already chosen on screen. It then refreshes the
 * list and mode indicators and may be handed to the player. A not-loaded result starts an
 * expansion, and an ERROR_EXPANDING error hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83625$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio83625 audioService;
	
	public Audio83625$PlaylistManagerReceiver(Audio83625 as)
	{
		super();
		audioService = as;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
				if ("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
				{
					// Hand the playlist to the player only when it has none or the same one.
					boolean newPlaylist = audioService.audioService != null 
							&& (audioService.audioService.getPlaylist()==null
							|| audioService.audioService.getPlaylist().isSamePlaylist(audioService.playlist));
				
					// The modes are read before the playlist is swapped so that the user's current
					// repeat and playlist modes carry over to the new one.
					RepeatMode repeatMode = audioService.getRepeatMode();
					PlaylistMode playlistMode = audioService.getPlaylistMode();
					Playlist cachedPlaylist = Audio83625_PlaylistManager.getCurrentPlaylist();
					// If no playlist is available nothing else runs, so the screen, player and
					// notification stay as they were.
					if (cachedPlaylist != null) {
						audioService.playlist = cachedPlaylist;
						audioService.playlist.setRepeatMode(repeatMode);
						audioService.playlist.setPlaylistMode(playlistMode);
						audioService.updateServicePlaylist(audioService.playlist);
						audioService.populateList(audioService.getListView());
						audioService.updateModeIndicators();
						// Only the loaded path saves the playlist; the expanded path below skips
						// this call.
						audioService.savePlaylist();
						if (newPlaylist) {
				    		// newPlaylist was computed against the screen's previous playlist,
				    		// before it was replaced above.
				    		audioService.audioService.setPlaylist(audioService.playlist);
				    		audioService.audioService.preparePlaylist();
						}
						Audio83625.refreshPlaybackState();
						audioService.updateSeekBar();
						Audio83625.updateNotification();
						if (audioService.audioService != null && audioService.isPlayingHere()
								&& audioService.audioService.getPlayerState() == PlayerState.Paused) {
							audioService.blink();
						}
						Audio83625.updateNotification();
					}
				} else
				if ("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				{
					// A playlist that could not be loaded is rebuilt through expandPlaylist()
					// instead.
					audioService.expandPlaylist();
				} else
				if ("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
				{
					// Hand the playlist to the player only when it has none or the same one.
					boolean newPlaylist = audioService.audioService != null 
							&& (audioService.audioService.getPlaylist()==null
							|| audioService.audioService.getPlaylist().isSamePlaylist(audioService.playlist));
				
					RepeatMode repeatMode = audioService.getRepeatMode();
					PlaylistMode playlistMode = audioService.getPlaylistMode();
					Playlist cachedPlaylist = Audio83625_PlaylistManager.getCurrentPlaylist();
					if (cachedPlaylist != null) {
						audioService.playlist = cachedPlaylist;
						audioService.playlist.setRepeatMode(repeatMode);
						audioService.playlist.setPlaylistMode(playlistMode);
						audioService.updateServicePlaylist(audioService.playlist);
						audioService.populateList(audioService.getListView());
						audioService.updateModeIndicators();
						if (newPlaylist) {
				    		audioService.audioService.setPlaylist(audioService.playlist);
				    		audioService.audioService.preparePlaylist();
						}
						Audio83625.updateNotification();
					}
					// This runs whether or not a playlist was available, so the refresh progress
					// ends after every expansion broadcast.
					audioService.hideRefreshProgress();
				} else
				if ("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
				{
				}
				else
			if ("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.ERROR".equals(action))
			{
				PlaylistStatus status = null;
				// A missing status extra counts as UNKNOWN; any other name must match a
				// PlaylistStatus constant or valueOf throws.
				String playlistStatus = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					status = PlaylistStatus.valueOf(playlistStatus);
				} else {
					status = PlaylistStatus.UNKNOWN;
				}
		    	// Only ERROR_EXPANDING hides the refresh progress; load, save and cancel errors
		    	// leave it showing.
		    	switch (status) {
			    case ERROR_EXPANDING:
			    	audioService.hideRefreshProgress();
			    	break;
			    default:
			    	break;
		    	}
			}
		}
}
