/*
 * Reacts to playlist manager broadcasts for the Audio83633 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the playlist from Audio83633_PlaylistManager.getCurrentPlaylist and give
 * it the screen's current repeat and playlist modes. They then sync and redraw the screen, and
 * they hand the playlist to the audio service only when the service has no playlist or the same
 * one. PLAYLIST_NOT_LOADED asks the activity to expand instead. An expansion result or an
 * ERROR_EXPANDING error hides the progress indicator, and PLAYLIST_SAVED is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83633$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83633 activity;

    public Audio83633$PlaylistManagerReceiver(Audio83633 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean force = true;
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            // && binds tighter than ||, so force turns false when there is no service or when the
            // service holds a different playlist. For example, a service whose playlist is null
            // keeps force true, while a service holding another playlist sets it false.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)){
                // Another playlist is assigned to the service
                force = false;
            }
            // Keep the current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            // The modes are read before activity.playlist is replaced and are then set on the new
            // playlist, so the screen's modes override the ones stored with it.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio83633_PlaylistManager.getCurrentPlaylist();

            if(playlist != null){
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Audio83633.syncServicePlaylist(activity, activity.playlist);

                Audio83633.refreshListFor(activity, activity.getListView());

                Audio83633.updateModeIndicators(activity);

                // Only the loaded branch calls activity.savePlaylist; the expanded branch does
                // not.
                activity.savePlaylist();
                // Only reassign the playlist in the media player
                // if it has none or the same playlist
                if(force){
                    // Assign the new playlist to the AudioService
                    activity.audioService.setPlaylist(activity.playlist);
                    // force stays true only when audioService is non-null, so these calls run only
                    // when a service is present.
                    activity.audioService.preparePlaylist();
                }

                Audio83633.alwaysTrue();
                activity.updateSeekBar();
                Audio83633.alwaysFalse();

                // A paused player restarts the progress ticker, the same as the Paused case in the
                // audio service receiver.
                if(activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused){
                    // Paused
                    Audio83633.startProgressTicker(activity);
                }

                Audio83633.alwaysFalseToo();
            }
        } else if("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
            // Expand
            activity.expandPlaylist();
        } else if("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)){
                // Another playlist is assigned to the service
                force = false;
            }
            // Keep the current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio83633_PlaylistManager.getCurrentPlaylist();

            if(playlist != null){
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Audio83633.syncServicePlaylist(activity, activity.playlist);

                Audio83633.refreshListFor(activity, activity.getListView());

                Audio83633.updateModeIndicators(activity);

                // Only reassign the playlist in the media player
                // if it has none or the same playlist
                if(force){
                    // Assign the new playlist to the AudioService
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }

                Audio83633.alwaysFalseToo();
            }

            // Runs even when no current playlist was available, so the progress indicator is
            // hidden after every expansion broadcast.
            activity.hideProgressAction();
        } else if("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
        } else if("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.ERROR".equals(action)){
            String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if(statusName != null){
                // Only ERROR_EXPANDING is acted on, and other statuses leave the screen unchanged.
                // valueOf throws if the name is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status){
                    case ERROR_EXPANDING: {
                        activity.hideProgressAction();
                        break;
                    }
                }
            }
        }
    }

}
