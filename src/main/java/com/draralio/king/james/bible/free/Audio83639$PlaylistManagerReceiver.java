package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83639$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio83639 player;

    public Audio83639$PlaylistManagerReceiver(Audio83639 player)
    {
        super();

        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // This action uses the Audio83639 prefix while the manager broadcasts with the Audio83638
        // prefix, so these strings must match whatever is actually registered and sent.
        if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The new playlist goes to the service only when the service
            // has no loaded track or its track belongs to the current playlist.
            boolean loadIntoService = (this.player.audioService != null) &&
                ((this.player.audioService.getPlaylist() == null) ||
                this.player.audioService.getPlaylist().isSamePlaylist(this.player.playlist));

            // The user's current modes are captured first and carried over to the newly loaded
            // playlist.
            final RepeatMode repeatMode = this.player.getRepeatMode();
            final PlaylistMode playlistMode = this.player.getPlaylistMode();

            final Playlist loadedPlaylist = Audio83639_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                this.player.playlist = loadedPlaylist;

                this.player.playlist.setRepeatMode(repeatMode);
                this.player.playlist.setPlaylistMode(playlistMode);

                Audio83639.syncServicePlaylist(this.player, this.player.playlist);
                Audio83639.refreshList(this.player, this.player.getListView());
                Audio83639.updateModeIndicators(this.player);

                // The save is done here on loading but not on expansion, which saves through the
                // manager when asked to.
                this.player.savePlaylist();

                if (loadIntoService)
                {
                    this.player.audioService.setPlaylist(this.player.playlist);
                    this.player.audioService.preparePlaylist();
                }

                Audio83639.trueConstant();
                this.player.updateSeekBar();

                // Resume periodically updating the state of the seek bar
                Audio83639.falseConstant();

                if ((this.player.audioService != null) &&
                    this.player.isPlayingPlaylist() &&
                    (this.player.audioService.getPlayerState() == PlayerState.Paused))
                {
                    Audio83639.startTimeBlink(this.player);
                }

                // Determine which track should be
                // highlighted when the playlist is displayed
                Audio83639.otherFalseConstant();
            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Where the playlist does not yet exist,
            // try and create it by expanding the list of tracks
            this.player.expandPlaylist();
        }
        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The new playlist goes to the service only when the service
            // has no loaded track or its track belongs to the current playlist.
            boolean loadIntoService = (this.player.audioService != null) &&
                ((this.player.audioService.getPlaylist() == null) ||
                this.player.audioService.getPlaylist().isSamePlaylist(this.player.playlist));

            final RepeatMode repeatMode = this.player.getRepeatMode();
            final PlaylistMode playlistMode = this.player.getPlaylistMode();

            final Playlist expandedPlaylist = Audio83639_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                this.player.playlist = expandedPlaylist;

                this.player.playlist.setRepeatMode(repeatMode);
                this.player.playlist.setPlaylistMode(playlistMode);

                Audio83639.syncServicePlaylist(this.player, this.player.playlist);
                Audio83639.refreshList(this.player, this.player.getListView());
                Audio83639.updateModeIndicators(this.player);

                if (loadIntoService)
                {
                    this.player.audioService.setPlaylist(this.player.playlist);
                    this.player.audioService.preparePlaylist();
                }

                // Determine which track should be
                // highlighted when the playlist is displayed
                Audio83639.otherFalseConstant();
            }

            // Make sure the progress bar is no longer displayed
            this.player.hideRefreshProgress();
        }
        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws if the status extra is not a PlaylistStatus name.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    // Only an expansion failure changes the interface; other errors are ignored
                    // here.
                    case ERROR_EXPANDING:
                        // Make sure the progress bar is no longer displayed
                        this.player.hideRefreshProgress();
                    break;

                    default:
                    break;
                }
            }
        }
    }
}
