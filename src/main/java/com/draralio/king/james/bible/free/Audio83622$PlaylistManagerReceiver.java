/*
 * Reacts to playlist-manager broadcasts by installing the manager's shared current playlist into
 * the activity. On load or expansion, the activity's repeat and playlist modes are copied onto the
 * new playlist. That playlist is then synced to the service, the list and mode indicators are
 * refreshed, and the service is handed it when it held none or the same playlist. A load also
 * saves the playlist. A not-loaded broadcast starts an expansion, so loading falls back to
 * expanding, and an expansion error hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Components to enable UI updates from the Playlist Manager service 
 */
public class Audio83622$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio83622 activity;

	public Audio83622$PlaylistManagerReceiver( Audio83622 activity )
	{
		super();
		this.activity = activity;
	}


	@Override public void onReceive( Context context, Intent intent )
	{
		boolean playing = false;

		String action = intent.getAction();

		if ( "com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
		{
			// This is decided before localPlaylist is replaced, by comparing the service's
			// playlist with the old local one. It is true when the service has no playlist or the
			// same one.
			playing = ( activity.audioService != null
					&& ( activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist( activity.localPlaylist ) ) );

			// The modes are read before the swap, so the activity's current choices carry over
			// onto the new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			// The playlist itself arrives through the manager's static field, not through the
			// intent.
			Playlist playlist = Audio83622_PlaylistManager.getCurrentPlaylist();

			if ( playlist != null )
			{
				activity.localPlaylist = playlist;
				activity.localPlaylist.setRepeatMode( repeatMode );
				activity.localPlaylist.setPlaylistMode( mode );
				activity.syncServicePlaylist( activity.localPlaylist );
				activity.refreshList( activity.getListView() );
				activity.updateModeIndicators();
				activity.savePlaylist();

				if ( playing )
				{
					// The service gets the new object and prepares it only when the check above
					// found it holding this playlist or none.
					activity.audioService.setPlaylist( activity.localPlaylist );
					activity.audioService.preparePlaylist();
				} // if

				Audio83622.refreshNowPlaying();
				activity.updateSeekBar();
				Audio83622.updateCacheStatus();

				if ( activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused )
				{
					activity.startTimeBlink();
				} // if
				Audio83622.updateCacheStatus();
			} // if
		} // if
		else if ( "com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
		{
			// The playlist could not be loaded, so expand it instead
			activity.expandPlaylist();
		} // else if
		else if ( "com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
		{
			playing = ( activity.audioService != null
					&& ( activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist( activity.localPlaylist ) ) );

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Audio83622_PlaylistManager.getCurrentPlaylist();

			if ( playlist != null )
			{
				activity.localPlaylist = playlist;
				activity.localPlaylist.setRepeatMode( repeatMode );
				activity.localPlaylist.setPlaylistMode( mode );
				activity.syncServicePlaylist( activity.localPlaylist );
				activity.refreshList( activity.getListView() );
				activity.updateModeIndicators();

				if ( playing )
				{
					activity.audioService.setPlaylist( activity.localPlaylist );
					activity.audioService.preparePlaylist();
				} // if

				Audio83622.updateCacheStatus();
			} // if

			// The refresh progress is hidden even when the manager shares no playlist.
			activity.hideRefreshProgress();
		} // else if
		else if ( "com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
		{
		}
		else if ( "com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.ERROR".equals( action ) )
		{
			String reason = intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS" );
			if ( reason != null )
			{
				// STATUS carries a PlaylistStatus name. Only ERROR_EXPANDING changes the UI here,
				// and every other failure is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf( reason );

				switch ( status )
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
				} // switch
			} // if
		} // else if
	}
} // class Audio83622$PlaylistManagerReceiver
