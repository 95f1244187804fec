/*
 * Applies playlist results to an Audio83634 player; its action strings match the broadcasts
 * defined in Audio83633_PlaylistManager. A loaded or expanded playlist is fetched from
 * Audio83634_PlaylistManager.getCurrentPlaylist() and given the player's current repeat and
 * playlist modes. It is then pushed to the player's views and audio service, and prepared for
 * playback when the service had no playlist or the same one. A failed load leads to
 * player.expandPlaylist(), and an ERROR broadcast with status ERROR_EXPANDING hides the progress
 * display.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83634$PlaylistManagerReceiver
        extends
        BroadcastReceiver
{

    public Audio83634$PlaylistManagerReceiver(
            Audio83634 audio83634)
    {
        player = audio83634;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before player.playlist is replaced, so the comparison uses the playlist
            // shown until now; it is false when no audio service is bound.
            boolean playTrackImmediately = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSamePlaylist(player.playlist));

            // Modes are taken from the player first and written onto the new playlist, so the
            // player's settings override those stored with it.
            RepeatMode rm = player.getRepeatMode();
            PlaylistMode pm = player.getPlaylistMode();

            Playlist pl = Audio83634_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {

                player.playlist = pl;
                player.playlist.setRepeatMode(rm);
                player.playlist.setPlaylistMode(pm);
                player.updateServicePlaylist(player.playlist);
                player.updateListAdapter(
                        player.getListView());
                player.updateModeIndicators();

                // Only the load path saves through the player; the expanded path below does not.
                player.savePlaylist();
                if (playTrackImmediately) {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.preparePlaylist();
                }

                Audio83634.access$3300();
                player.updateSeekBar();

                Audio83634.access$4000();

                if (player.audioService != null
                        && player.isPlayingPlaylist()
                        && player.audioService.getPlayerState()
                        == PlayerState.Paused)
                {
                    player.startTimeBlinking();
                }
                Audio83634.access$4800();

            } // end if pl != null

        }

        else if ("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // Any NOT_LOADED broadcast, whatever its status, leads to an expansion request.
            player.expandPlaylist();

        }

        else if ("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            boolean playTrackImmediately =
                    player.audioService != null
                            &&
                            (player.audioService.getPlaylist() == null || player.audioService
                                    .getPlaylist().isSamePlaylist(
                                            player.playlist));
            RepeatMode rm = player.getRepeatMode();
            PlaylistMode pm = player.getPlaylistMode();

            Playlist pl = Audio83634_PlaylistManager.getCurrentPlaylist();

            if (pl != null) {

                player.playlist = pl;
                player.playlist.setRepeatMode(rm);
                player.playlist.setPlaylistMode(pm);
                player.updateServicePlaylist(player.playlist);
                player.updateListAdapter(player.getListView());
                player.updateModeIndicators();

                if (playTrackImmediately) {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.preparePlaylist();
                }
                Audio83634.access$4800();
            }

            // Progress is hidden even when no current playlist is found.
            player.hideProgress();
        }

        else if (!"com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here, since SAVED matches no branch; valueOf throws
            // for a name that is not a PlaylistStatus constant, and statuses other than
            // ERROR_EXPANDING are ignored.
            String statusStr = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                case ERROR_EXPANDING:

                    player.hideProgress();

                    break;
                }
            }
        }
    }


    final Audio83634 player;
}
