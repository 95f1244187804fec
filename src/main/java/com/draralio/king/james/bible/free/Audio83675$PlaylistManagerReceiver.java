/*
 * Reacts to playlist-manager broadcasts on the Audio83675 screen. On LOADED or EXPANDED it takes
 * the playlist from Audio83675_PlaylistManager.getCurrentPlaylist() and keeps the screen's repeat
 * and shuffle modes. It then syncs the audio service and rebuilds the list, preparing playback
 * when the service had no playlist or the same one. NOT_LOADED starts an expansion, and an ERROR
 * with ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83675$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Audio83675 owner;

	public Audio83675$PlaylistManagerReceiver(Audio83675 owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		boolean play = false;
		String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(String.valueOf(action))) 
		{
			// play is worked out before owner.playlist is replaced, so it compares the service's
			// playlist with the old one on screen.
			play = owner.audioService != null && (owner.audioService.getPlaylist() == null ||
																owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			
			// The current modes are read before the swap and put back on the new playlist, so a
			// reload does not reset the user's repeat and shuffle settings.
			final RepeatMode oldRepeatMode = owner.getRepeatMode();
			final PlaylistMode oldShuffleMode = owner.getShuffleMode();
			final Playlist newPlaylist = Audio83675_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(oldRepeatMode);
				owner.playlist.setPlaylistMode(oldShuffleMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.setupList(owner.getListView());
				owner.updateModeIndicators();
				// Only the loaded path saves the playlist here; the expanded path does not.
				owner.savePlaylist();
				if (play)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
				Audio83675.access$3300();
				owner.updatePlaybackUi();
				Audio83675.access$4000();
				if (owner.audioService != null && owner.isServicePlayingPlaylist()
						&& owner.audioService.getPlayerState() == PlayerState.Paused)
					owner.startTimeBlink();
				Audio83675.access$4800();
			}
		} 
		else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(String.valueOf(action))) 
		{
			// Any NOT_LOADED status, whether stale, missing or failed, leads to an expansion.
			owner.expandPlaylist();
		} 
		else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(String.valueOf(action))) 
		{
			play = owner.audioService != null && (owner.audioService.getPlaylist() == null ||
																owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			
			final RepeatMode oldRepeatMode = owner.getRepeatMode();
			final PlaylistMode oldShuffleMode = owner.getShuffleMode();
			final Playlist newPlaylist = Audio83675_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(oldRepeatMode);
				owner.playlist.setPlaylistMode(oldShuffleMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.setupList(owner.getListView());
				owner.updateModeIndicators();
				if (play)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
				Audio83675.access$4800();
			}
			// Runs even when no new playlist was found, so the progress indicator is cleared
			// either way.
			owner.hideRefreshProgress();
		}
		else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(String.valueOf(action))) 
		{
		}
		else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.ERROR".equals(String.valueOf(action))) 
		{
			// The key comes from Audio83674_PlaylistManager, and valueOf below needs it to hold a
			// PlaylistStatus constant name.
			final String status = intent.getStringExtra (Audio83674_PlaylistManager.EXTRA_STATUS);
			if (status != null)
			{
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				
				switch (playlistStatus) 
				{
				case ERROR_EXPANDING:
					owner.hideRefreshProgress();
					break;
				default:
					break;
	    		}
			}
		}
	}

}
