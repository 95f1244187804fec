package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83654$PlaylistManagerReceiver extends BroadcastReceiver {
		
		// Outer class member.
		final Audio83654 activity;
		
		public Audio83654$PlaylistManagerReceiver( Audio83654 activity ) {
			super( );
			this.activity = activity;
		}
		
		@Override
		public void onReceive( Context context, Intent intent ) {
			final String action = intent.getAction( );
			if( "com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
				
				// Hand the new Playlist to the service only if the service
				// has no Playlist or is using the current one.
				boolean servicePaused = 
					activity.audioService != null && 
					( activity.audioService.getPlaylist( ) == null || activity.audioService.getPlaylist( ).isSamePlaylist( activity.playlist ) );
					
				// Keep the playlist modes.
				final RepeatMode savedRepeatMode = activity.getRepeatMode( );
				final PlaylistMode savedPlaylistMode = activity.getPlaylistMode( );
				Playlist playlist = Audio83654_PlaylistManager.getCurrentPlaylist( );
				if( playlist != null ) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode( savedRepeatMode );
					activity.playlist.setPlaylistMode( savedPlaylistMode );
					activity.updateServicePlaylist( activity.playlist );
					
					// Show status text
					activity.updateListView( activity.getListView( ) );
					
					// Reset ListView to top.
					activity.updateModeIcons( );
					
					// Save "last playlist" in preferences.
					activity.savePlaylist( );
			
					if( servicePaused ) {
						// Reached only when servicePaused is true, which already requires
						// audioService to be non-null.
						activity.audioService.setPlaylist( activity.playlist );
						activity.audioService.preparePlaylist( );
					}
		
					Audio83654.access$3300( );
					
					// Update TextView with position in track while playing.
					activity.updateSeekBar( );
					Audio83654.access$4000( );

					if( activity.audioService != null && activity.isPlaylistPlaying( ) && activity.audioService.getPlayerState( ) == PlayerState.Paused ) {
						activity.startProgressTicker( );
					}
					
					// Check if media files are cached and update ListView if necessary.
					Audio83654.access$4800( );
				}
			} else if( "com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
				// A missing, stale or unreadable file causes the playlist to be rebuilt from
				// resources instead.
				activity.expandPlaylist( );
			} else if( "com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
				
				// Hand the new Playlist to the service only if the service
				// has no Playlist or is using the current one.
				boolean servicePaused = 
					activity.audioService != null && 
					( activity.audioService.getPlaylist( ) == null || activity.audioService.getPlaylist( ).isSamePlaylist( activity.playlist ) );
					
				// Keep the playlist modes.
				final RepeatMode savedRepeatMode = activity.getRepeatMode( );
				final PlaylistMode savedPlaylistMode = activity.getPlaylistMode( );
				
				// Try to get the Playlist from memory.
				Playlist playlist = Audio83654_PlaylistManager.getCurrentPlaylist( );
				if( playlist != null ) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode( savedRepeatMode );
					activity.playlist.setPlaylistMode( savedPlaylistMode );
					activity.updateServicePlaylist( activity.playlist );
					
					// Show status text
					activity.updateListView( activity.getListView( ) );
					
					// Reset ListView to top.
					activity.updateModeIcons( );

					if( servicePaused ) {
						activity.audioService.setPlaylist( activity.playlist );
						activity.audioService.preparePlaylist( );
					}

					// Check if media files are cached and update ListView if necessary.
					Audio83654.access$4800( );
				}
				// The progress indicator is hidden even when no playlist is in memory.
				activity.hideProgressAction( );
			} else if( "com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
			} else if( "com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.ERROR".equals( action ) ) {
				String status = intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS" );
				if( status != null ) {
					// Only an expand error needs UI handling, to hide the progress shown while
					// expanding.
					switch( PlaylistStatus.valueOf( status ) ) {
						case ERROR_EXPANDING:
							activity.hideProgressAction( );
							break;
						default:
							break;
					}
				}
			}
		}
	}
