/*
 * Applies results from the playlist manager to the activity. On LOADED or EXPANDED it takes the
 * playlist from Audio83664_PlaylistManager's static field and keeps the activity's current repeat
 * and playlist modes on it. It then pushes the playlist to the service and list, and hands it to
 * the player when that player has none or the same one; a load also saves the file. NOT_LOADED
 * starts an expand instead, and an ERROR with ERROR_EXPANDING status hides the refresh spinner.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83664$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Audio83664 activity;

	public Audio83664$PlaylistManagerReceiver(Audio83664 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			// Worked out before activity.playlist is replaced, so the player's playlist is
			// compared with the one the activity showed until now.
			boolean attachToPlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
			// Modes are read from the activity first and set on the new playlist, so the user's
			// current modes win over those stored with it.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist nowPlaylist = Audio83664_PlaylistManager.getCurrentPlaylist();
			if (nowPlaylist != null)
			{
				activity.playlist = nowPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				activity.savePlaylistFile();
				
				if (attachToPlayer)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				
				Audio83664.access$3300();
				activity.refreshSeekBar();
	
				Audio83664.access$4000();
				
				// The progress ticker is restarted only when the active playlist is paused.
				if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getPlayerState() == PlayerState.Paused)
					activity.startProgressTicker();
				
				Audio83664.access$4800();
			}
		} 
		else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
		{
			// A load that produced no playlist falls back to expanding one.
			activity.expandPlaylist();
		}
		else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
		{
			boolean attachToPlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist nowPlaylist = Audio83664_PlaylistManager.getCurrentPlaylist();
			if (nowPlaylist != null)
			{
				activity.playlist = nowPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				
				if (attachToPlayer)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				
				Audio83664.access$4800();
			}
			
			// Outside the null check, so the spinner is hidden after any EXPANDED broadcast.
			activity.hideRefreshSpinner();
		}
		else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
		{
			
		}
		else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.ERROR".equals(action)) 
		{
			String statusString = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// Only ERROR_EXPANDING needs action; loading and saving errors are ignored here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
