package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the playlist manager service and applies loaded or expanded
 * playlists to the activity and its player.
 */
public class Audio83663$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83663 activity;
    
    public Audio83663$PlaylistManagerReceiver(Audio83663 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean changePlaylist = false;
        
        String action = intent.getAction();
        
        if ("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the playlist to the player only if there is a player and its
            // playlist is missing or the same as the activity's.
            changePlaylist = activity.audioService != null;
            if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
                // isSamePlaylist is checked against the activity's previous playlist, before it is
                // replaced below, so the player only follows when it was showing that playlist.
                changePlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            
            // Keep the activity's repeat and playlist modes on the new playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            // The playlist is taken from the static field, not from the intent, because it is not
            // carried in the broadcast.
            Playlist playlist = Audio83663_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.showPlaylist(activity.playlist);
                activity.setUpListView(activity.getListView());
                activity.restoreListPosition();
                activity.refreshList();
                
                if (changePlaylist) {
                	// Send the playlist to the player.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
    
                Audio83663.refreshTrackInfo();
                activity.updatePlayerViews();
                Audio83663.refreshSeekBar();
                
                if (activity.audioService != null) {
                    if (activity.isServiceBound()) {
                        PlayerState playerState = activity.audioService.getPlayerState();
                        if (playerState == PlayerState.Paused) {
                        	activity.onPlaybackPaused();
                        }
                    }
                }           
                
                Audio83663.refreshCacheStatus();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.onPlaylistNotLoaded();
        } else if ("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Hand the playlist to the player only if there is a player and its
            // playlist is missing or the same as the activity's.
            changePlaylist = activity.audioService != null;
            if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
                changePlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            
            // Keep the activity's repeat and playlist modes on the new playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            Playlist playlist = Audio83663_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.showPlaylist(activity.playlist);
                activity.setUpListView(activity.getListView());
                activity.restoreListPosition();
                
                // Send the playlist to the player.
                if (changePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }                
                
                Audio83663.refreshCacheStatus();
            }
            
            // Called even when no playlist was available, so the UI always leaves the expanding
            // state.
            activity.onExpandFinished();
        } else if ("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do when a playlist was saved.
        } else if ("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.ERROR".equals(action)) {
            // React to the status code of the error.
            String s = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws if the status name is not a PlaylistStatus constant.
                PlaylistStatus errorCode = PlaylistStatus.valueOf(s);
                switch (errorCode) {
                    case ERROR_EXPANDING:
                        // Even if an error occurs, let's make sure that the user can continue 
                        // to use the UI.
                        activity.onExpandFinished();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
