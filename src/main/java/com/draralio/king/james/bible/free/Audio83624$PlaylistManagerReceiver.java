/*
 * Applies the playlist manager's results to the activity. On a loaded or expanded broadcast, it
 * takes the playlist from Audio83624_PlaylistManager.getLoadedPlaylist(), keeps the activity's
 * current repeat and playlist modes on it, and shows it. It passes the playlist to the audio
 * service only when that service has no playlist or is playing the one shown before. A not-loaded
 * broadcast calls onPlaylistNotLoaded. An ERROR broadcast with status ERROR_EXPANDING ends
 * expanding just as a finished expansion does, and saved broadcasts are ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83624$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio83624 activity;
public Audio83624$PlaylistManagerReceiver(Audio83624 activity) { super(); this.activity = activity; }
@Override
public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
    if ("com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
    	// This is computed before activity.playlist is replaced, so the comparison uses the
    	// playlist shown before this broadcast.
    	boolean updatePlayer = activity.audioService != null &&
    			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
    	// The modes are read before the replacement so the user's current settings carry over to
    	// the new playlist.
    	RepeatMode repeatMode = activity.getRepeatMode();
    	PlaylistMode playlistMode = activity.getPlaylistMode();
      	Playlist playlist = Audio83624_PlaylistManager.getLoadedPlaylist();
        if (playlist != null)
        {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.showPlaylist(activity.playlist);
            activity.refreshListView(activity.getListView());
            activity.updatePlaylistViews();
            activity.refreshPlaylistInfo();
            if (updatePlayer)
            {
                // The playlist must be set before preparePlaylist so that preparation uses the new
                // one.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
            }
            Audio83624.refreshPlayerViews();
            activity.updateTrackList();
            Audio83624.updatePositionViews();
       		// A paused player gets its paused state applied again after the views are refreshed.
       		if (activity.audioService != null && activity.isAudioServiceBound() && activity.audioService.getPlayerState() == PlayerState.Paused)
       			activity.onPlaybackPaused();
            Audio83624.currentPlaybackIndex();
        }
    }
    else if ("com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
    	activity.onPlaylistNotLoaded();
	}
    else if ("com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
    	boolean updatePlayer = activity.audioService != null &&
    			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
    	RepeatMode repeatMode = activity.getRepeatMode();
    	PlaylistMode playlistMode = activity.getPlaylistMode();
      	Playlist playlist = Audio83624_PlaylistManager.getLoadedPlaylist();
        if (playlist != null)
        {
        	activity.playlist = playlist;
        	activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
        	activity.showPlaylist(activity.playlist);
        	activity.refreshListView(activity.getListView());
            activity.updatePlaylistViews();
            if (updatePlayer)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
            }
            Audio83624.currentPlaybackIndex();
        }
    	// This runs even when no playlist was returned, so the expanding state always ends.
    	activity.onExpandingFinished();
    }
    else if ("com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    }
    else if ("com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.ERROR".equals(action))
    {
    	String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
    	if (status != null)
    	{
    		// The status must be a PlaylistStatus name, because valueOf throws for any other
    		// string.
    		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        	switch (playlistStatus)
        	{
        	case ERROR_EXPANDING:
        		activity.onExpandingFinished();
        		break;
        	default:
        		break;
        	}
    	}
    }
}
}
