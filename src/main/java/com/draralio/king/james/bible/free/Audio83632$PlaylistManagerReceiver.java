/*
 * Reacts to playlist-manager broadcasts for an Audio83632 activity, matched by literal action
 * strings. On loaded and expanded, it takes the playlist from
 * Audio83632_PlaylistManager.getCurrentPlaylist(), reapplies the activity's repeat and playlist
 * modes, and pushes the playlist into the service, the list view and the indicators. It starts the
 * service on the playlist only when the service had none or had the same one. When a playlist is
 * not loaded, the receiver falls back to activity.expandPlaylist(). An error broadcast whose
 * status is ERROR_EXPANDING hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver used to allow the playlist manager to broadcast events to the activity.
 */
public class Audio83632$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    /**
     * The activity whose playlist, service and views every handler updates. It is set once by the
     * constructor.
     */
    final Audio83632 activity;

    public Audio83632$PlaylistManagerReceiver(Audio83632 bibleActivity)
    {
        activity = bibleActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Received the broadcast that the playlist was loaded.
        if ("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so the service's playlist is compared
            // with the activity's previous playlist. The value is true when the service has no
            // playlist or already holds that same one.
            boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio83632_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                // The activity's current modes override those stored with the loaded playlist.
                // They were read before activity.playlist was replaced.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.updateServicePlaylist(activity.playlist);
                activity.setupListView(activity.getListView());
                activity.updateIndicators();

                // Only the load path calls activity.savePlaylist. The expand path leaves saving to
                // the manager's SAVE_AFTER_EXPANDING option.
                activity.savePlaylist();

                if (playNow)
                {
                    // The service's playlist is replaced and prepared only when playNow is true,
                    // so a service busy with a different playlist keeps playing it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }

                activity.refreshNowPlaying();
                activity.updateSeekBar();
                activity.updateSeekBar();

                // The paused blinking is restored after the views are rebuilt, but only when the
                // service is hosting this playlist and is paused.
                if (activity.audioService != null &&
                    activity.isServicePlayingPlaylist() &&
                    activity.audioService.getPlayerState() == PlayerState.Paused)
                {
                    activity.startBlinking();
                }

                activity.updateTrackStatus();
            }
        }

        // The playlist could not be loaded, so expand it instead.
        else if ("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load, whether stale, missing or unreadable, leads to building the playlist
            // by expansion instead.
            activity.expandPlaylist();
        }

        // Received the broadcast that the playlist was expanded.
        else if ("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio83632_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.setupListView(activity.getListView());
                activity.updateIndicators();

                if (playNow)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }

                activity.updateTrackStatus();
            }

            // The progress indicator is hidden even when no playlist is available, so it does not
            // stay on screen after an expand finishes.
            activity.hideProgressIndicator();
        }

        // Handle the "playlist saved" broadcast
        else if ("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do when the playlist has been saved.
        }

        // Handle the error broadcast
        else if ("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status extra must be a PlaylistStatus constant name for valueOf. A broadcast
            // without it is ignored.
            final String errorStatus = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (errorStatus != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);

                switch (status)
                {
                    // Only ERROR_EXPANDING needs action here, because an expansion shows the
                    // progress indicator. Every other error status is ignored.
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
