/*
 * Applies playlist-manager results to the owning Audio83629 screen. On loaded and expanded
 * broadcasts it takes the static current playlist from Audio83629_PlaylistManager and keeps the
 * owner's repeat and playlist modes on it. It then installs the playlist in the owner and its list
 * view, and hands it to the audio service when the service has no playlist or holds the same one.
 * Not-loaded broadcasts and ERROR_EXPANDING errors go to the owner's callbacks.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83629$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83629 owner;

    public Audio83629$PlaylistManagerReceiver(Audio83629 owner) {
    	this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

        	// Decided before owner.playlist is replaced, so isSamePlaylist compares the service's
        	// playlist with the old one. No service means no attach, and a service without a
        	// playlist always takes the new one.
        	boolean attachPlayer = false;
        	if (null != owner.audioService) {
        		if (null == owner.audioService.getPlaylist()) {
        			attachPlayer = true;
        		} else {
        			attachPlayer = owner.audioService.getPlaylist().isSamePlaylist(owner.playlist);
        		}
        	}
            
        	// Modes are read from the owner before the swap, so the owner's current settings carry
        	// over to the new playlist.
        	RepeatMode repeatMode = owner.getRepeatMode();
        	PlaylistMode playlistMode = owner.getPlaylistMode();
        	
        	Playlist playlist = Audio83629_PlaylistManager.getCurrentPlaylist();
        	// With no current playlist, nothing on screen changes.
        	if (null != playlist) {
        		
        		owner.playlist = playlist;
        		owner.playlist.setRepeatMode(repeatMode);
        		owner.playlist.setPlaylistMode(playlistMode);
        		Audio83629.access$3800(owner, owner.playlist);
        		Audio83629.access$3100(owner, owner.getListView());

        		Audio83629.access$7100(owner);
        		owner.onPlaylistLoaded();

        		if (attachPlayer) {
					// Attach the playlist to the player
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
        		}
        		
        		Audio83629.access$3300();
        		owner.updatePlayerControls();
        		Audio83629.access$4000();

        		// Only in the foreground with a Paused player does the owner repeat the step it
        		// takes for a Paused state.
        		if (null != owner.audioService
        			&& owner.isInForeground()) {
        			if (owner.audioService.getPlayerState() == PlayerState.Paused) {
        				Audio83629.access$6800(owner);
        			}
        		}
        		
                Audio83629.access$4800();
        	}
        } else if ("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            
        	owner.onPlaylistNotLoaded();

        } else if ("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

        	boolean attachPlayer = false;
        	if (null != owner.audioService) {
        		if (null == owner.audioService.getPlaylist()) {
        			attachPlayer = true;
        		} else {
        			attachPlayer = owner.audioService.getPlaylist().isSamePlaylist(owner.playlist);
        		}
        	}

        	RepeatMode repeatMode = owner.getRepeatMode();
        	PlaylistMode playlistMode = owner.getPlaylistMode();
        	
            Playlist playlist = Audio83629_PlaylistManager.getCurrentPlaylist();
            if (null != playlist) {

        		owner.playlist = playlist;
        		owner.playlist.setRepeatMode(repeatMode);
        		owner.playlist.setPlaylistMode(playlistMode);
        		Audio83629.access$3800(owner, owner.playlist);
        		Audio83629.access$3100(owner, owner.getListView());

        		Audio83629.access$7100(owner);

        		if (attachPlayer) {
					// Attach the playlist to the player
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
        		}
        		
                Audio83629.access$4800();
            }
            // Called whether or not a playlist was available, so the owner is told expansion ended
            // either way.
            owner.onExpandingFinished();

        } else if ("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { 

        } else if ("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.ERROR".equals(action)) {

        	// Only ERROR_EXPANDING is acted on; other statuses and a missing status are ignored,
        	// and an unknown name makes valueOf throw.
        	String statusString = intent.getStringExtra(Audio83629_PlaylistManager.EXTRA_STATUS);
        	if (null != statusString) {
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	        	switch (status) {
	        	case ERROR_EXPANDING:
	                owner.onExpandingFinished();
	        		break;
	        	}
        	}
        }
    }
}
