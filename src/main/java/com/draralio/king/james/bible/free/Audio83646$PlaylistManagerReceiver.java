/*
 * Applies playlist-manager results to the Audio83646 screen. When a playlist is loaded or
 * expanded, it takes the manager's static current playlist, keeps the owner's repeat and playlist
 * modes, hands the playlist to the player service and refreshes the list. When no playlist is
 * loaded, it asks the owner to expand one instead. An expansion error hides the progress action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implements a broadcast receiver which monitors broadcasts from the playlist manager.
 */
public class Audio83646$PlaylistManagerReceiver extends BroadcastReceiver
{	
	// Owner activity instance.
	final Audio83646 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner - The owner activity instance.
	 */
	public Audio83646$PlaylistManagerReceiver(Audio83646 owner)
	{
		super();
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before owner.playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist or holds that
			// same one, and only then is the service switched to the new playlist and prepared.
			boolean shouldClearPlaylist =
				(owner.playerService != null &&
				(owner.playerService.getPlaylist() == null ||
				owner.playerService.getPlaylist().isSamePlaylist(owner.playlist)));
			// The owner's current modes are read first and applied to the new playlist, replacing
			// the modes stored in the file.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();					
			Playlist playlist = Audio83646_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.setServicePlaylist(owner.playlist);						
				owner.restoreListPosition(owner.getListView());
				owner.updateModeIndicators();
				// Only a loaded playlist is saved back here; an expanded one is saved by the
				// manager when requested.
				owner.savePlaylist();
				if (shouldClearPlaylist)
				{
					owner.playerService.setPlaylist(owner.playlist);
					owner.playerService.preparePlaylist();
				}						
				Audio83646.access$3300();
				owner.updateSeekBar();
				Audio83646.access$4000();					
				if (owner.playerService != null && owner.isPlayingPlaylist())
				{
					if (owner.playerService.getPlayerState() == PlayerState.Paused)
						owner.startProgressTicker();
				}						
				Audio83646.access$4800();					
			}			
		}
		else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A stale, missing or unreadable file leads to a rebuild from resources, which answers
			// with PLAYLIST_EXPANDED or ERROR.
			owner.expandPlaylist();
		}
		else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{			
			boolean shouldClearPlaylist =
				(owner.playerService != null &&
				(owner.playerService.getPlaylist() == null ||
				owner.playerService.getPlaylist().isSamePlaylist(owner.playlist)));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();				
			Playlist playlist = Audio83646_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.setServicePlaylist(owner.playlist);						
				owner.restoreListPosition(owner.getListView());
				owner.updateModeIndicators();
				if (shouldClearPlaylist)
				{
					owner.playerService.setPlaylist(owner.playlist);
					owner.playerService.preparePlaylist();
				}						
				Audio83646.access$4800();
			}
			// The progress action is hidden even when no current playlist is available.
			owner.hideProgressAction();
		}
		else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			
		}
		else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String strStatus = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (strStatus != null)
			{
				// Only ERROR_EXPANDING triggers any action here; every other error status is
				// ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				switch (status)
				{
				case ERROR_EXPANDING:
					owner.hideProgressAction();
					break;					
				default:
					break;
				}
			}
		}
	}
}
