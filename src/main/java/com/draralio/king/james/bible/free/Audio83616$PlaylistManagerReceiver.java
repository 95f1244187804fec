/*
 * Applies playlist manager results to the given Audio83616 activity. A loaded or expanded playlist
 * is fetched from Audio83616_PlaylistManager, given the activity's repeat and playlist modes, and
 * shown in the list. When the audio service holds no playlist or the same one, the new playlist is
 * handed to the service and prepared. A not-loaded broadcast starts an expansion, and an expanded
 * or ERROR_EXPANDING result hides the refresh spinner.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83616$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83616 activity;

    public Audio83616$PlaylistManagerReceiver(final Audio83616 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if( "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the one shown before this load. It is false when there is no audio service.
            boolean playOnCompletion = (this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

            Playlist playlist;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The playlist is read from the manager's static field rather than from the broadcast;
            // if that field is null, nothing happens.
            Playlist loadedPlaylist = Audio83616_PlaylistManager.getCurrentPlaylist();
            if( loadedPlaylist != null ) {
                this.activity.playlist = playlist = loadedPlaylist;
                // The activity's current modes override those stored with the loaded playlist.
                playlist.setRepeatMode(repeatMode);
                playlist.setPlaylistMode(playlistMode);
                Audio83616.syncServicePlaylist(this.activity, playlist);
                Audio83616.refreshList(activity, this.activity.getListView());
                Audio83616.updateModeIndicators(activity);
                // Only the load path saves the playlist through the activity; the expanded path
                // does not.
                this.activity.savePlaylist();
                if( playOnCompletion ) {
                    this.activity.audioService.setPlaylist(playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83616.defaultTrue();
                this.activity.updateSeekBar();
                Audio83616.defaultFalse();
                // The position poller is restarted only when the player is paused on this
                // playlist.
                if( this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused )
                    Audio83616.startPositionPoller(this.activity);
                Audio83616.secondaryDefaultFalse();
            }
        } else if( "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
            // Any not-loaded result falls back to expanding the playlist, whatever its status.
            this.activity.expandPlaylist();
        } else if( "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
            boolean playReady = (this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

            Playlist playlist;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83616_PlaylistManager.getCurrentPlaylist();
            if( loadedPlaylist != null ) {
                this.activity.playlist = playlist = loadedPlaylist;
                playlist.setRepeatMode(repeatMode);
                playlist.setPlaylistMode(playlistMode);
                Audio83616.syncServicePlaylist(this.activity, playlist);
                Audio83616.refreshList(activity, this.activity.getListView());
                Audio83616.updateModeIndicators(activity);
                if( playReady ) {
                    this.activity.audioService.setPlaylist(playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83616.secondaryDefaultFalse();
            }
            // The spinner is hidden whether or not a playlist was published.
            this.activity.hideRefreshSpinner();
        } else if( "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
            // Nothing to do once the playlist is saved.
        } else if( "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.ERROR".equals(action) ) {
            String s4 = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if( s4 != null ) {
                // Only ERROR_EXPANDING is acted on; other error statuses leave the screen as it
                // is.
                PlaylistStatus status = PlaylistStatus.valueOf(s4);
                switch( status ) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
