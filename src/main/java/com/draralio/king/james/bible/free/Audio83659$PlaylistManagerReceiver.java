package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for events broadcast by the playlist manager service
public class Audio83659$PlaylistManagerReceiver extends BroadcastReceiver {
    	final Audio83659 activity;
    	
    	public Audio83659$PlaylistManagerReceiver(Audio83659 activity) {
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Computed before activity.playlist is replaced. Playback starts only if the
    			// service has no playlist or holds the one the activity showed, so a playlist from
    			// elsewhere keeps playing.
    			boolean autoPlay = 
    				(((activity.audioService != null) &&
    				  ((activity.audioService.getPlaylist() == null) ||
    					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))))
    				? true : false);

    			// Set the mode in the new playlist object
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// Set the currently loaded playlist as the chapter menu's playlist
				Playlist playlist = Audio83659_PlaylistManager.getCurrentPlaylist();
				
				if (playlist != null) {
	    			// Update playlist property
	    			activity.playlist = playlist;
		    		
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlaylistMode(playlistMode);
	    			
	    			activity.updateServicePlaylist(activity.playlist);

	    			// Update the list view from the currently loaded playlist
	    			activity.updateList(activity.getListView());
	    			
					activity.updateModeIcons();
	
					// Only the loaded path saves the playlist state; the expanded path does not.
					activity.savePlaylistState();
					
					if (autoPlay) {
		        		// Load the new playlist and start playback
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}

					Audio83659.access$3300();

					activity.updateSeekBar();

					Audio83659.access$4000();
					
					if (activity.audioService != null) {
						if (activity.serviceConnected) {
							if (activity.audioService.getPlayerState() == PlayerState.Paused) {
								activity.startTimeBlinking();
							}
						}
        			}
					
					// Update the display to indicate the number of locally cached tracks
    				Audio83659.access$4800();
				}
    			
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// A saved playlist that is missing, stale or unreadable is rebuilt by expanding it
    			// from resources.
    			activity.expandPlaylist();
    			
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			boolean autoPlay = 
    				(((activity.audioService != null) &&
    				  ((activity.audioService.getPlaylist() == null) ||
    					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))))
    				? true : false);
    			
        		// Set the mode in the new playlist object
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// Set the currently loaded playlist as the chapter menu's playlist
				Playlist playlist = Audio83659_PlaylistManager.getCurrentPlaylist();
				
				if (playlist != null) {
	    			// Update playlist property
	    			activity.playlist = playlist;
		    		
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlaylistMode(playlistMode);
	    			
	    			activity.updateServicePlaylist(activity.playlist);

	    			// Update the list view from the currently loaded playlist
	    			activity.updateList(activity.getListView());

	    			activity.updateModeIcons();
	    			
					if (autoPlay) {
		        		// Load the new playlist and start playback
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					
					// Update the display to indicate the number of locally cached tracks
    				Audio83659.access$4800();
				}
    			// Progress is hidden even when no current playlist is available.
    			activity.hideRefreshProgress();
    			
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    			// Nothing to do when the playlist has been saved
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.ERROR".equals(action)) {
    			final String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
    			if (status != null) {
    				// The status must be a PlaylistStatus name. Only ERROR_EXPANDING hides the
    				// progress; other errors leave it shown.
    				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
    				switch (playlistStatus) {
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
