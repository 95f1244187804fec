/*
 * Applies playlist manager results to the parent activity. For a loaded or expanded playlist it
 * takes the playlist from Audio83650_PlaylistManager.getCurrentPlaylist(), keeps the activity's
 * current repeat and playlist modes on it, and syncs it to the service and the list. It also hands
 * the playlist to the audio service for preparing when the service held no playlist or the same
 * one. NOT_LOADED makes the activity expand instead, and an ERROR with status ERROR_EXPANDING
 * hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83650$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83650 activity;
		
		public Audio83650$PlaylistManagerReceiver(Audio83650 parentActivity) {
			super();
			activity = parentActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	// Computed before activity.playlist is replaced, so it compares the service's
	        	// playlist with the old one. It is true when the service is bound and holds none
	        	// or the same playlist, and false when the service is unbound or holds another
	        	// playlist, which is then left alone.
	        	boolean serviceListLoaded = 
        			(activity.audioService != null
        			   && (activity.audioService.getPlaylist() == null
        			   || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				
				// Read before the swap, so the user's current modes carry over onto the new
				// playlist.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist nowPlaylist = Audio83650_PlaylistManager.getCurrentPlaylist();
				if (nowPlaylist != null) {
	    			activity.playlist = nowPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlaylistMode(playlistMode);
	    			
        			activity.syncServicePlaylist(activity.playlist);
        			activity.bindList(activity.getListView());
        			activity.updateModeIndicators();
	    			
        			// Only the loaded path saves the playlist through the activity; the expanded
        			// path does not.
        			activity.savePlaylist();
        			
        			if (serviceListLoaded) {
                	    activity.audioService.setPlaylist(activity.playlist);
                	    activity.audioService.preparePlaylist();
                    }
            	    
                	Audio83650.access$3300();

					activity.refreshPlaybackUi();
					
					Audio83650.access$4000();
					
    				// After the refresh, a paused player restarts the time blink.
    				if (activity.audioService != null 
    						&& activity.hasCurrentPlaylist()
    						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
    					activity.startTimeBlink();
    				}
                    
	    			Audio83650.access$4800();
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			activity.expandPlaylist();  
			}
			else if ("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	boolean serviceListLoaded = 
	    			(activity.audioService != null
	    			   && (activity.audioService.getPlaylist() == null
	    			   || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist nowPlaylist = Audio83650_PlaylistManager.getCurrentPlaylist();
				if (nowPlaylist != null) {
	    			activity.playlist = nowPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlaylistMode(playlistMode);
				    
        			activity.syncServicePlaylist(activity.playlist);
        			activity.bindList(activity.getListView());
        			activity.updateModeIndicators();

	    			if (serviceListLoaded) {
    	    		    activity.audioService.setPlaylist(activity.playlist);
    	    		    activity.audioService.preparePlaylist();
	    			}
                    
	    			Audio83650.access$4800(); 
	    			
				} 
				
    			// Progress is hidden even when no playlist was returned.
    			activity.hideProgress();
			}
			else if (!"com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.ERROR".equals(action)) {
				String name = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				 if (name != null) {
					 PlaylistStatus status = PlaylistStatus.valueOf(name);
					 switch (status) {
						 case ERROR_EXPANDING:
							 activity.hideProgress();
							 break;
						 default:
							 break;
					 }
				 }
			}
		}
	}
