/*
 * Applies playlist manager results to Audio83640. On a loaded or expanded result, it takes the
 * playlist that Audio83640_PlaylistManager.getPlaylist returns and keeps the activity's current
 * repeat and playlist modes. It then passes the playlist to the service and the list, and prepares
 * playback again when the service has no playlist or has the same one. A not-loaded result starts
 * an expansion, and an ERROR broadcast with ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83640$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83640 activity;
	
	public Audio83640$PlaylistManagerReceiver(Audio83640 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		final String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before activity.playlist is replaced, so the comparison is made against
			// the playlist shown before this load.
			boolean pause = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes are read before the playlist is swapped, so the user's current choices
			// override the ones stored in the loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist playlistFromManager = Audio83640_PlaylistManager.getPlaylist();
			if (playlistFromManager != null)
			{
				activity.playlist = playlistFromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				activity.updateModeIndicators();
				// Only the loaded path saves the playlist here; the expanded path does not.
				activity.savePlaylist();
				if (pause)
		    	{
					activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.preparePlaylist();
		    	}
				
				Audio83640.ensureNotifyDataIsSynchronised();
				activity.updateSeekBar();
				Audio83640.ensureSeekBarPositionOK();
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                {
                    activity.startTimeBlink();
                }
				Audio83640.ensureOptionsMenuOK();
			}

		}
        else if ("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// A stale, missing or unreadable file falls back to rebuilding the playlist from
        	// resources.
        	activity.expandPlaylist();
        }
		else if ("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean pause = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlistFromManager = Audio83640_PlaylistManager.getPlaylist();
			if (playlistFromManager != null)
			{
				activity.playlist = playlistFromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
																
				if (pause)
		    	{
					activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.preparePlaylist();
		    	}
				
				Audio83640.ensureOptionsMenuOK();
			}
			// The refresh progress is hidden even when no playlist is available.
			activity.hideRefreshProgress();
		}
		else if ("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.ERROR".equals(action))
		{
	        String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
	        if (status != null)
	        {
	        	// The STATUS extra must be the name of a PlaylistStatus constant, or Enum.valueOf
	        	// throws.
	        	PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(status);
	        	switch (playlistManagerStatus)
	        	{
	        	case ERROR_EXPANDING:
	        		activity.hideRefreshProgress();
	        		break;
	        	default:
	        		break;
	        	}
	        }
		}
    }    	
}
