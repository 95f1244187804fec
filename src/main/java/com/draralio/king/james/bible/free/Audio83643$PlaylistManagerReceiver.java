/*
 * Applies the playlist manager's results to the audio activity. A loaded or expanded playlist is
 * read from the manager's static current playlist and given the activity's repeat and playlist
 * modes, then shown in the list. It is handed to the audio service when that service has no
 * playlist or the same one the activity showed, and the audio cache service is started afterwards.
 * A playlist that could not be loaded leads to expandPlaylist, and an ERROR_EXPANDING error hides
 * the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The playlist manager's IntentService finished execution in the background.
public class Audio83643$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; all results are applied to this activity.
     */
    final Audio83643 activity;

    public Audio83643$PlaylistManagerReceiver(Audio83643 audioActivity) {
        super();
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the one the activity showed before this load. A service already on a different
            // playlist is left unchanged.
            final boolean updateAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The activity's current modes are read before the swap and then applied to the loaded
            // playlist, so they replace whatever modes the loaded playlist held.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio83643_PlaylistManager.getCurrentPlaylist();
            // A null current playlist makes this broadcast a no-op.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.setPlaylistThumbnail(activity.getListView());
                activity.enablePlaylistUI();
                activity.savePlaylist();
                if (updateAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
                activity.updateNowPlayingText();
                activity.updateSeekBar();
                activity.refreshPosition();
                if (activity.audioService != null
                        && activity.isPlayingFromPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.showPausedState();
                }
                activity.startAudioCacheService();
            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the activity falls back to expandPlaylist instead of
            // reporting an error.
            activity.expandPlaylist();
        }
        else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same order as for a load: the audio-service check and the modes are read before
            // activity.playlist is replaced.
            final boolean updateAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio83643_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.setPlaylistThumbnail(activity.getListView());
                activity.enablePlaylistUI();
                if (updateAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }
                activity.startAudioCacheService();
            }
            // The refresh progress is hidden even when no current playlist was available.
            activity.hideRefreshProgress();
        }
        else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // STATUS must hold a PlaylistStatus constant name, because valueOf throws on any
                // other text.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Only ERROR_EXPANDING has a visible effect here; every other error status is
                // ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
