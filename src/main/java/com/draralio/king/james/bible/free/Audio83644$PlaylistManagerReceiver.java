/*
 * Applies the playlist manager's results to the owning screen. Loaded and expanded playlists are
 * taken from the manager's static current playlist, not from the intent. The user's current repeat
 * and playlist modes are kept, and the list is refreshed. The player is switched to the new
 * playlist only when it has none or is already using the screen's playlist. Expansion endings,
 * successful or failed, are reported to the owner, and other errors are ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83644$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83644 owner;
	
	public Audio83644$PlaylistManagerReceiver(Audio83644 audio83643)
	{
		owner = audio83643;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		String action = intent.getAction();
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		Playlist receivedPlaylist;
		boolean updatePlayer;
						
		if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Decided before the screen's playlist is replaced. A player using a different
			// playlist keeps it.
			updatePlayer = ((owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
			
			// Read before the replacement, so the user's modes override those stored in the loaded
			// file.
			repeatMode = owner.getRepeatMode();
			playlistMode = owner.getPlaylistMode();
			
			receivedPlaylist = Audio83644_PlaylistManager.getCurrentPlaylist();
			if (receivedPlaylist != null)
			{
				owner.playlist = receivedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				
				owner.displayPlaylist(owner.playlist);
						
				owner.startFindChapterTask(owner.getListView());
				
				owner.refreshList();
				owner.updateSelection();
				if (updatePlayer)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
				owner.resume();
				owner.updateNowPlaying();
				owner.updateSeekBar();
																		
				// After resume, the screen returns to paused if the player is paused, so the
				// controls match the player.
				if ((owner.audioService != null) && owner.isRunning() && (owner.audioService.getPlayerState() == PlayerState.Paused))
				{
					owner.pause();
				}
						
				owner.refreshViews();
			}
		}
		
		else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			owner.onPlaylistNotLoaded();
		}
		
		else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{	
			// Same handoff as a load, but selection, now-playing text and seek bar are left
			// unchanged.
			updatePlayer = ((owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
			
			repeatMode = owner.getRepeatMode();
			playlistMode = owner.getPlaylistMode();
			
			receivedPlaylist = Audio83644_PlaylistManager.getCurrentPlaylist();
			if (receivedPlaylist != null)
			{
				owner.playlist = receivedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				
				owner.displayPlaylist(owner.playlist);
						
				owner.startFindChapterTask(owner.getListView());
				
				owner.refreshList();
				
				if (updatePlayer)
				{	
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
						
				owner.refreshViews();				
			}
			
			// Called even when no playlist was received, so the owner always learns that the
			// expansion ended.
			owner.onExpandFinished();
		}
		
		else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{	
			// Nothing to do once saved.
		}

		else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.ERROR".equals(action))
		{	
			String statusStr = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{	
				// Only ERROR_EXPANDING needs handling here, to end the owner's expansion state.
				// Other statuses fall through without effect.
				switch (PlaylistStatus.valueOf(statusStr))
				{	
					case ERROR_EXPANDING:
					{
						owner.onExpandFinished();
						break;
					}
					
					default:
					{
						break;
					}				
				}
			}
		}
	}
}
