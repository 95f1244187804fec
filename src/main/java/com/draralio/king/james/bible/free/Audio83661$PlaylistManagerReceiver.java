/*
 * Applies playlist-manager broadcasts to the owning Audio83661 screen. A loaded or expanded
 * playlist replaces the owner's, takes on the owner's repeat and playlist modes, is synced to the
 * audio service and shown. A not-loaded result starts an expansion, and an ERROR whose status is
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83661$PlaylistManagerReceiver extends BroadcastReceiver{

    final Audio83661 owner;

    public Audio83661$PlaylistManagerReceiver(Audio83661 activity){
        super();
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent){

        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            boolean wasplaying = false;
            if(owner.audioService != null){
                // Computed before owner.playlist is replaced: true when the service has no
                // playlist or holds the same one the owner was showing, which decides whether the
                // service gets the new playlist and prepares it.
                wasplaying = (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            }

            // Modes are read before the replacement so the user's current choices carry over onto
            // the incoming playlist.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlaylistMode playlistMode = owner.getPlaylistMode();

            Playlist playlist = Audio83661_PlaylistManager.getLoadedPlaylist();
            // A null playlist leaves the screen unchanged.
            if(playlist != null){
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);

                Audio83661.syncServicePlaylist(owner, owner.playlist);
                Audio83661.showPlaylist(owner, owner.getListView());
                Audio83661.updateModeIndicators(owner);
                // Only the loaded case saves through the owner; the expanded case does not.
                owner.savePlaylist();
                // wasplaying can be true only when audioService was non-null above.
                if(wasplaying){
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }
                Audio83661.featureEnabled();
                owner.updateSeekBar();
                Audio83661.loggingEnabled();
                if(owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused)
                    Audio83661.startTimeBlinking(owner);
                Audio83661.verboseLogging();
            }
        }else if("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
            owner.expandPlaylist();
        }else if("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
            boolean wasplaying = false;
            if(owner.audioService != null)
                wasplaying = (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));

            RepeatMode repeatMode = owner.getRepeatMode();
            PlaylistMode playlistMode = owner.getPlaylistMode();

            Playlist playlist = Audio83661_PlaylistManager.getLoadedPlaylist();
            if(playlist != null){
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);
                Audio83661.syncServicePlaylist(owner, owner.playlist);
                Audio83661.showPlaylist(owner, owner.getListView());
                Audio83661.updateModeIndicators(owner);
                if(wasplaying){
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }
                Audio83661.verboseLogging();
            }
            // The refresh progress is hidden even when no playlist came back.
            owner.hideRefreshProgress();
        }else if("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
            // nothing to do
        }
        else if("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.ERROR".equals(action)){
            String statestr = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is treated as UNKNOWN; every status except ERROR_EXPANDING is
            // then ignored.
            if(statestr == null)
                statestr = PlaylistStatus.UNKNOWN.name();
            PlaylistStatus status = PlaylistStatus.valueOf(statestr);
            switch(status){

                case ERROR_EXPANDING:
                    owner.hideRefreshProgress();
                    break;
            }
        }
    }
}
