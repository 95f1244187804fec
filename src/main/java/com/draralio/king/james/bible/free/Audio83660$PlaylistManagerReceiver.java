package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * This receiver waits for the {@link Audio83660_PlaylistManager} to
	 * report whether the playlist load, expansion or save was completed,
	 * canceled or failed.
	 */
	public class Audio83660$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83660 owner;

		public Audio83660$PlaylistManagerReceiver( Audio83660 owner ) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			if ( "com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals( action ) ) {
				// If the player uses the current playlist, then reset
				//   it but do it AFTER the new playlist is set
				boolean resetPlayer = false;
				// The check compares against the owner's previous playlist, so it must run before
				// the playlist is replaced below.
				if ( this.owner.audioService != null
						&& ( this.owner.audioService.getPlaylist() == null
							|| this.owner.audioService.getPlaylist()
								.isSamePlaylist(
										this.owner.playlist ) ) ) {
					resetPlayer = true;
				}
				// The repeat and playlist modes are read from the owner before the playlist is
				// swapped, so the user's modes carry over to it.
				RepeatMode repeatMode = this.owner.getRepeatMode();
				PlaylistMode playlistMode = this.owner.getPlaylistMode();
				Playlist playlist = Audio83660_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null ) {
					this.owner.playlist = playlist;
					this.owner.playlist.setRepeatMode(
							repeatMode );
					this.owner.playlist.setPlaylistMode(
							playlistMode );
					this.owner
					.showPlaylist( this.owner.playlist );
					this.owner
					.setupListView( this.owner.getListView() );
					this.owner.refreshTrackList();
					this.owner.onPlaylistLoaded();
					// The player is attached only after the playlist is replaced, so it
					// receives the new playlist.
					if ( resetPlayer ) {
						// Attach the player to the loaded playlist
						this.owner.audioService.setPlaylist(
								this.owner.playlist );
						this.owner.audioService.preparePlaylist();
					}
					Audio83660.refreshPlaybackState();
					this.owner.updatePlayerViews();
					Audio83660.initSeekBar();
					if ( this.owner.audioService != null
							&& this.owner.isServiceRunning()
							&& this.owner.audioService.getPlayerState() == PlayerState.Paused ) {
							this.owner.onPlayerPaused();
					}
					Audio83660.updateCacheStatus();
				}
			} else if ( "com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals( action ) ) {
				this.owner.onPlaylistNotLoaded();
			} else if ( "com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals( action ) ) {
				// If the player uses the current playlist, then reset
				//   it but do it AFTER the new playlist is set
				boolean resetPlayer = false;
				if ( this.owner.audioService != null
						&& ( this.owner.audioService.getPlaylist() == null
							|| this.owner.audioService.getPlaylist()
								.isSamePlaylist(
										this.owner.playlist ) ) ) {
					resetPlayer = true;
				}
				RepeatMode repeatMode = this.owner.getRepeatMode();
				PlaylistMode playlistMode = this.owner.getPlaylistMode();
				Playlist expandedPlaylist = Audio83660_PlaylistManager.getCurrentPlaylist();
				if ( expandedPlaylist != null ) {
					this.owner.playlist = expandedPlaylist;
					this.owner.playlist.setRepeatMode(
							repeatMode );
					this.owner.playlist.setPlaylistMode(
							playlistMode );
					this.owner
					.showPlaylist( this.owner.playlist );
					this.owner
					.setupListView( this.owner.getListView() );
					this.owner.refreshTrackList();
					if ( resetPlayer ) {
						// Attach the player to the expanded playlist
						this.owner.audioService.setPlaylist(
								this.owner.playlist );
						this.owner.audioService.preparePlaylist();
					}
					Audio83660.updateCacheStatus();
				}
				// This is called even when the expanded playlist is null, so the owner always
				// leaves the expanding state.
				this.owner.onPlaylistExpansionFinished();
			} else if ( "com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals( action ) ) {
				// Nothing to do after the playlist was saved
			} else if ( "com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.ERROR"
					.equals( action ) ) {
				String receivedStatus =
						intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS" );
				if ( receivedStatus != null ) {
					// An unknown status string makes valueOf throw; only ERROR_EXPANDING is acted
					// on here.
					PlaylistStatus status =
							PlaylistStatus.valueOf( receivedStatus );
					switch( status ) {
					case ERROR_EXPANDING:
						this.owner.onPlaylistExpansionFinished();
						break;
					default:
						break;
					}
				}
			}
		}
	}
