/*
 * Applies playlist-manager broadcasts to the activity. For a loaded or expanded playlist it takes
 * the one held by Audio83631_PlaylistManager, carries over the activity's repeat and playlist
 * modes, and rebuilds the list view and listeners. It hands that playlist to the player only when
 * the player has none or is on the activity's previous playlist. An error whose status is
 * ERROR_EXPANDING hides the refresh progress, while other statuses and saved broadcasts change
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83631$PlaylistManagerReceiver extends BroadcastReceiver {
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.ERROR";
	/**
	 * Same key string the playlist manager uses for its status extra, so the status name sent with
	 * ERROR is read back here.
	 */
	private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	
	final Audio83631 audio;

	public Audio83631$PlaylistManagerReceiver(Audio83631 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(BROADCAST_PLAYLIST_LOADED.equals(action)) {
			// This is computed before audio.playlist is replaced, so isSamePlaylist() compares against
			// the old playlist.
			boolean playlistRequiresUpdate = 
				audio.player != null 
				&& (audio.player.getPlaylist() == null		
				|| audio.player.getPlaylist().isSamePlaylist(audio.playlist));
			
			// The modes are read from the activity before audio.playlist is replaced, so the
			// user's settings survive the swap.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist playlist = Audio83631_PlaylistManager.getCurrentPlaylist();
    		// When the manager holds no playlist, nothing is updated for this broadcast.
    		if(playlist != null) {
    			// apply the current repeat and playlist modes to the new playlist
    			audio.playlist = playlist;
    			audio.playlist.setRepeatMode(repeatMode);
    			audio.playlist.setPlaylistMode(playlistMode);
    			audio.populateListView(audio.playlist);
    			audio.setupListViewItemClickListener(audio.getListView());
    			audio.addMenuItemAndButtonClickListeners();
    			audio.updatePlaylistView();
    			// Example: a player with no playlist, or one whose playlist isSamePlaylist as the
    			// old list, gets the new list and prepares it; a player on some other playlist
    			// keeps its own.
    			if(playlistRequiresUpdate) {
	    			audio.player.setPlaylist(audio.playlist);
	    			audio.player.preparePlaylist();
    			}    				
    			
    			audio.resetSeekUpdate();
    			
    			// refresh the state
    			audio.refreshState();
    			
    			audio.startSeekUpdate();
    			
    			// Pause is applied again after the refresh only when the activity is bound and the
    			// player reports Paused.
    			if(audio.player != null
    			&& audio.isBound()
    			&& audio.player.getPlayerState() == PlayerState.Paused)
    				audio.updatePause();
    			
    			audio.updateActionsButtons();
    		}
		} // end of PLAYLIST_LOADED
		else if(BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
			audio.onPlaylistNotLoaded();
		}
		else if(BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
			// Same test as for a load, also made before audio.playlist is replaced.
			boolean playlistRequiresUpdate = 
				audio.player != null 
				&& (audio.player.getPlaylist() == null
				|| audio.player.getPlaylist().isSamePlaylist(audio.playlist));
				
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist playlist = Audio83631_PlaylistManager.getCurrentPlaylist();
    		// Unlike a load, an expansion does not refresh the playlist view, the seek updates or
    		// the player state.
    		if(playlist != null) {
    			// apply the current repeat and playlist modes to the new playlist
    			audio.playlist = playlist;
    			audio.playlist.setRepeatMode(repeatMode);
    			audio.playlist.setPlaylistMode(playlistMode);
    			audio.populateListView(audio.playlist);
    			audio.setupListViewItemClickListener(audio.getListView());
    			audio.addMenuItemAndButtonClickListeners();
    			
    			if(playlistRequiresUpdate) {
	    			audio.player.setPlaylist(audio.playlist);
	    			audio.player.preparePlaylist();
    			}
    			
    			audio.updateActionsButtons();
    		}
    		
    		// Runs even when the manager holds no playlist, so every expansion broadcast dismisses
    		// the refresh indicator.
    		audio.hideRefreshProgress();	    				
		} // end of PLAYLIST_EXPANDED
		else if(BROADCAST_PLAYLIST_SAVED.equals(action)) {
			// nothing to do
		}			
		else if(BROADCAST_ERROR.equals(action)) {
			String statusName = 
				intent.getStringExtra(EXTRA_STATUS);
			
			if(statusName != null) {
				// A status name that is not a PlaylistStatus constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
				}
			}
		}
	}

}
