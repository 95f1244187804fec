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
	    			
	    			Audio83659.updateUnplayableTracks(activity, activity.playlist);

	    			// Update the list view from the currently loaded playlist
	    			Audio83659.populateListView(activity, activity.getListView());
	    			
					Audio83659.enableMenuItems(activity);
	
					activity.restorePlaybackPosition();
					
					if (autoPlay) {
		        		// Load the new playlist and start playback
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}

					Audio83659.refreshTrackList();

					activity.updateTrackDisplay();

					Audio83659.updateHighlightedTrack();
					
					if (activity.audioService != null) {
						if (activity.isAudioServiceBound()) {
							if (activity.audioService.getPlayerState() == PlayerState.Paused) {
								Audio83659.savePlaybackPosition(activity);
							}
						}
        			}
					
					// Update the display to indicate the number of locally cached tracks
    				Audio83659.updateCachedTrackCount();
				}
    			
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			activity.onPlaylistNotLoaded();
    			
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
	    			
	    			Audio83659.updateUnplayableTracks(activity, activity.playlist);

	    			// Update the list view from the currently loaded playlist
	    			Audio83659.populateListView(activity, activity.getListView());

	    			Audio83659.enableMenuItems(activity);
	    			
					if (autoPlay) {
		        		// Load the new playlist and start playback
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					
					// Update the display to indicate the number of locally cached tracks
    				Audio83659.updateCachedTrackCount();
				}
    			activity.hideLoadingView();
    			
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    			// Nothing to do when the playlist has been saved
    		} else if ("com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.ERROR".equals(action)) {
    			final String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
    			if (status != null) {
    				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
    				switch (playlistStatus) {
	    				case ERROR_EXPANDING:
	    	    			activity.hideLoadingView();
	    	    			break;
	    				
	    				default:
	    					break;
    				}
    			}
    		}
    	}
    }
