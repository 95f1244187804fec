/*
 * Applies playlist-manager broadcasts to an Audio83668 activity. A loaded or expanded playlist is
 * taken from Audio83668_PlaylistManager.getCurrentPlaylist, given the activity's current repeat
 * and playlist modes, shown, and handed to the audio service when the service has none or holds
 * the same playlist; a playlist that could not be loaded leads to the activity's expandPlaylist,
 * and errors matter only for hiding the progress action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83668$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83668 activity;

    public Audio83668$PlaylistManagerReceiver(Audio83668 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new playlist to the service only if it has none or already plays this one
            boolean updateService = true;
            // The comparison uses activity.playlist before it is replaced below, so the service is
            // checked against the playlist the activity showed until now.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
                updateService = false;
            // Modes are read from the activity before activity.playlist is replaced and then set
            // on the loaded playlist, so the user's current choices override whatever it carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83668_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio83668.access$3800(this.activity, this.activity.playlist);
                Audio83668.access$3100(this.activity, this.activity.getListView());
                Audio83668.access$7100(this.activity);
                // Only the LOADED path saves the position and scrolls to the playing track; the
                // EXPANDED path below skips both.
                this.activity.savePosition();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83668.access$3300();
                this.activity.scrollToPlaying();
                Audio83668.access$4000();
                if ((this.activity.audioService != null) && (this.activity.isPlaylistActive()) && (this.activity.audioService.getPlayerState() == PlayerState.Paused))
                    Audio83668.access$6800(this.activity);
                Audio83668.access$4800();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Any NOT_LOADED result, whatever its status extra, falls back to expandPlaylist on
            // the activity.
            this.activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same service check as the loaded case, again made before activity.playlist is
            // replaced.
            boolean updateService = true;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
                updateService = false;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83668_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio83668.access$3800(this.activity, this.activity.playlist);
                Audio83668.access$3100(this.activity, this.activity.getListView());
                Audio83668.access$7100(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83668.access$4800();
            }
            // The progress action is hidden even when no playlist is available to show.
            this.activity.hideProgressAction();
        } else if (!"com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                switch (PlaylistStatus.valueOf(statusName)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
