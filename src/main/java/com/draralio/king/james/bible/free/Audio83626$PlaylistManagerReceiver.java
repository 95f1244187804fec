/*
 * Applies playlist manager results to the activity. For a loaded or expanded playlist it takes the
 * shared current playlist, keeps the activity's repeat and playlist modes, and rebuilds the list.
 * It hands the playlist to the audio service when allowed and then schedules a save. For a
 * not-loaded result it defers to the activity, and an expand error hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83626$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83626 audio;

	public Audio83626$PlaylistManagerReceiver(Audio83626 audio) {
		this.audio = audio;
	}
			
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The decision is taken before audio.playlist is replaced, because isSamePlaylist compares
			// against the old playlist.
			boolean updateNeeded = true;
			// Only hand the new playlist to the service if it has none or still holds this activity's playlist
			if (audio.audioService == null)
				updateNeeded = false;
	        else { 
        		Playlist existingPlaylist = audio.audioService.getPlaylist();
        		if (existingPlaylist != null && !existingPlaylist.isSamePlaylist(audio.playlist))
        			updateNeeded = false; 
	        } 
            // Modes are read from the activity before the playlist is swapped and then reapplied,
            // so the user's settings carry over to the new playlist.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();
			// When the shared playlist is null, the activity and service are left as they were.
			Playlist playlist = Audio83626_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	audio.playlist = playlist;
            	audio.playlist.setRepeatMode(repeatMode);
        		audio.playlist.setPlaylistMode(playlistMode);
        		audio.setPlaylist(audio.playlist);
        		audio.setPlaylistAdapter(audio.getListView());

            	audio.finishLoad();
	            audio.findPlaylistIndex();
					
                // updateNeeded is false whenever audioService is null, so this dereference is
                // reached only with a service.
                if (updateNeeded) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.preparePlaylist();
                }
	            audio.scheduleHideMediaControls();
	            audio.updateSeekBar();

	            audio.startControlsClock();
	            // The blink resumes only for a paused player that is playing here.
	            if (audio.audioService != null && audio.isPlayingHere() && audio.audioService.getPlayerState() == PlayerState.Paused) {
	            	audio.startTimeBlink();
	            }
	            
	        	audio.scheduleSavePlaylist();
            }
		} else if ("com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			audio.onPlaylistNotLoaded();
		} else if ("com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateNeeded = true;
			// Only hand the new playlist to the service if it has none or still holds this activity's playlist
			if (audio.audioService == null)
				updateNeeded = false;
	        else { 
        		Playlist existingPlaylist = audio.audioService.getPlaylist();
        		if (existingPlaylist != null && !existingPlaylist.isSamePlaylist(audio.playlist))
        			updateNeeded = false; 
	        } 
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist playlist = Audio83626_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
         		audio.playlist = playlist;
            	audio.playlist.setRepeatMode(repeatMode);
        		audio.playlist.setPlaylistMode(playlistMode);
        		audio.setPlaylist(audio.playlist);
        		audio.setPlaylistAdapter(audio.getListView());

            	audio.finishLoad();
                if (updateNeeded) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.preparePlaylist();
                }            	
            	audio.scheduleSavePlaylist();
            }
            
			// Progress is hidden even when no shared playlist was available.
			audio.hideRefreshProgress();
		} else if ("com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
      } else if ("com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.ERROR".equals(action)) {
          // The key matches the manager's EXTRA_STATUS; valueOf throws on text that is not a
          // PlaylistStatus name.
          final String playlistStatus = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
          if (playlistStatus != null) {
		    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
		    // Only ERROR_EXPANDING hides the refresh progress, the same step the expanded branch
		    // ends with; other error statuses are ignored.
		    switch (status) {
			    case ERROR_EXPANDING:
		            audio.hideRefreshProgress();
			      	break;
			    default:
			    	break;
		    }	
		}
      }
	}
}
