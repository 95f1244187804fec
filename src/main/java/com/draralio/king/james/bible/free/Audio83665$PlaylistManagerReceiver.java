/*
 * Applies playlist-manager results to the Audio83665 fragment. A loaded or expanded playlist
 * replaces the fragment's own and keeps the fragment's repeat and playlist modes. It then
 * refreshes the list, and it is handed to the audio service only when that service exists and has
 * no playlist or plays the same one. PLAYLIST_NOT_LOADED triggers an expansion from resources. Any
 * PLAYLIST_EXPANDED broadcast, or an ERROR with status ERROR_EXPANDING, hides the refresh
 * progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83665$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83665 fragment;

    public Audio83665$PlaylistManagerReceiver(Audio83665 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        final String action = intent.getAction();
        // The check below compares against fragment.playlist before it is replaced, and it can
        // leave this true only when audioService is not null.
        boolean changeSets = true;
        if ("com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Leave the player alone when it is missing or running another playlist
            if ((fragment.audioService == null) || ((fragment.audioService.getPlaylist() != null) && !fragment.audioService.getPlaylist().isSamePlaylist(fragment.playlist))) {
                changeSets = false;
            }
            // The modes are read from the fragment before its playlist is swapped, so the current
            // choices carry over to the new playlist.
            RepeatMode repeatMode = fragment.getRepeatMode();
            PlaylistMode playlistMode = fragment.getPlaylistMode();
            Playlist playlist = Audio83665_PlaylistManager.getPlaylist();
            if (playlist != null) {
                fragment.playlist = playlist;
                fragment.playlist.setRepeatMode(repeatMode);
                fragment.playlist.setPlaylistMode(playlistMode);
                fragment.updateSubtitle(fragment.playlist);
                Audio83665.setListView(fragment, fragment.getListView());
                fragment.setPlaylistData();
                // Only the loaded branch writes the playlist file; the expanded branch does not.
                fragment.savePlaylistFile();
                if (changeSets) {
                    fragment.audioService.setPlaylist(fragment.playlist);
                    fragment.audioService.preparePlaylist();
                }
                Audio83665.showBestScreenOrientation();
                fragment.updateSeekBar();
                Audio83665.requestSeekBarUpdate();
                if ((fragment.audioService != null) && (fragment.isPlayingFromPlaylist())) {
                    if (fragment.audioService.getPlayerState() == PlayerState.Paused) {
                        fragment.hideTrackProgress();
                    }
                }
                Audio83665.refreshCacheState();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing, stale or unreadable file leads to rebuilding the playlist from resources.
            fragment.expandPlaylistFromResources();
        } else if ("com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Leave the player alone when it is missing or running another playlist
            if ((fragment.audioService == null) || ((fragment.audioService.getPlaylist() != null) && !fragment.audioService.getPlaylist().isSamePlaylist(fragment.playlist))) {
                changeSets = false;
            }
            RepeatMode repeatMode = fragment.getRepeatMode();
            PlaylistMode playlistMode = fragment.getPlaylistMode();
            Playlist playlist = Audio83665_PlaylistManager.getPlaylist();
            if (playlist != null) {
                fragment.playlist = playlist;
                fragment.playlist.setRepeatMode(repeatMode);
                fragment.playlist.setPlaylistMode(playlistMode);
                fragment.updateSubtitle(fragment.playlist);
                Audio83665.setListView(fragment, fragment.getListView());
                fragment.setPlaylistData();
                if (changeSets) {
                    fragment.audioService.setPlaylist(fragment.playlist);
                    fragment.audioService.preparePlaylist();
                }
                Audio83665.refreshCacheState();
            }
            // Runs even when no playlist was available.
            fragment.hideRefreshProgress();
        } else if ("com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.ERROR".equals(action)) {
            String result = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (result != null) {
                // The status must name a PlaylistStatus constant; only ERROR_EXPANDING changes the
                // screen, and other errors leave it as it is.
                PlaylistStatus status = PlaylistStatus.valueOf(result);
                switch (status) {
                    case ERROR_EXPANDING:
                        fragment.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
