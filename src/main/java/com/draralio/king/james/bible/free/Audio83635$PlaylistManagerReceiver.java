/*
 * Applies playlist manager results to the Audio83635 screen. A loaded or expanded playlist is read
 * from the manager's shared static field (not from the intent), given the activity's current
 * repeat and playlist modes, bound to the list and passed to the audio service. A failed load
 * falls back to expansion, and only an ERROR_EXPANDING status is acted on.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83635$PlaylistManagerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before the activity's playlist is replaced, so it compares the service
            // against the previous playlist: true when the service has no playlist or holds the
            // same one.
            boolean audioServicePlayingCurrent = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
            // Read first so the user's current modes override whatever modes the loaded playlist
            // carries.
            RepeatMode repeat = audioActivity.getRepeatMode();
            PlaylistMode mode = audioActivity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83635_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null)
            {
                audioActivity.playlist = loadedPlaylist;
                audioActivity.playlist.setRepeatMode(repeat);
                audioActivity.playlist.setPlaylistMode(mode);
                audioActivity.updateServicePlaylist(audioActivity.playlist);
                audioActivity.bindListAdapter(audioActivity.getListView());
                audioActivity.updateModeIndicators();
                // Only the load path saves the playlist; the expand path below does not.
                audioActivity.savePlaylist();
                // The service is switched to the new playlist only when it was not playing a
                // different one, so playback of another playlist is left alone.
                if(audioServicePlayingCurrent)
                {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.preparePlaylist();
                }
                Audio83635.access$3300();
                audioActivity.updateSeekBar();
                Audio83635.access$4000();
                if(audioActivity.audioService != null && audioActivity.isPlayingPlaylist() && audioActivity.audioService.getPlayerState() == PlayerState.Paused)
                    audioActivity.startTimeBlink();
                Audio83635.access$4800();
            }
        } else
        if("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            audioActivity.expandPlaylist();
        else
        if("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean audioServicePlayingCurrent = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
            RepeatMode repeat = audioActivity.getRepeatMode();
            PlaylistMode mode = audioActivity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83635_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null)
            {
                audioActivity.playlist = loadedPlaylist;
                audioActivity.playlist.setRepeatMode(repeat);
                audioActivity.playlist.setPlaylistMode(mode);
                audioActivity.updateServicePlaylist(audioActivity.playlist);
                audioActivity.bindListAdapter(audioActivity.getListView());
                audioActivity.updateModeIndicators();
                if(audioServicePlayingCurrent)
                {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.preparePlaylist();
                }
                Audio83635.access$4800();
            }
            // Runs even when no playlist was available, so the refresh indicator is always cleared
            // after an expansion broadcast.
            audioActivity.hideRefreshProgress();
        } else
        if("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action));
        else
        if("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PlaylistStatus.valueOf throws IllegalArgumentException if the extra is not a known
            // status name.
            String statusText = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if(statusText != null)
                switch(PlaylistStatus.valueOf(statusText))
                {
                default:
                    break;

                case ERROR_EXPANDING:
                    audioActivity.hideRefreshProgress();
                    break;
                }
        }
    }

    final Audio83635 audioActivity;

    public Audio83635$PlaylistManagerReceiver(Audio83635 audio83635)
    {
        super();
        audioActivity = audio83635;
    }
}
