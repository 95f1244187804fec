/*
 * Applies playlist manager broadcasts to the activity. A loaded or expanded playlist is taken from
 * the manager's static current playlist and given the activity's present repeat and shuffle modes.
 * It is then pushed into the list, the mode indicators and, when the service matches, the audio
 * service. A failed load starts an expansion, and an error broadcast hides the progress indicator
 * only for ERROR_EXPANDING.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83638$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83638 activity;

    public Audio83638$PlaylistManagerReceiver(Audio83638 activity){
        this.activity =  activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: the service is updated only when it has no playlist or holds the
            // same playlist the activity showed.
            boolean updateAudioService = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Read before the playlist is swapped and then copied onto the new one, so the current
            // repeat and shuffle choices carry over to the loaded playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();

            Playlist playlist = Audio83638_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {

                // Copy the current repeat and shuffle settings
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());

                activity.updateModeIndicators();
                // Unlike the EXPANDED branch, a loaded playlist is also saved by the activity.
                activity.savePlaylist();

                // setPlaylist comes before preparePlaylist so the service prepares the new
                // playlist.
                if (updateAudioService) {
                    // If there is already an audioService, add the newly loaded playlist to it
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                }

                activity.refreshSeekBar();
                activity.startSeekBarUpdates();

                activity.updateCurrentTime();

                // Restore the paused state after reloading the playlist
                if (activity.audioService != null &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }

                // Show the name of the current track in the player
                activity.showCurrentTrack();

            }
        } else if ("com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No usable stored playlist, for example a stale or missing one, so the activity
            // builds one by expansion instead.
            activity.expandPlaylist();

        } else if ("com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same test as for a load, again made before activity.playlist changes.
            boolean updateDisplay = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();

            Playlist playlist = Audio83638_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // Copy the current repeat and shuffle settings
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateModeIndicators();

                if (updateDisplay) {

                    // If there is already an audioService, add the newly loaded playlist to it
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();

                }

                // Show the name of the current track in the player

                activity.showCurrentTrack();

            }
            // Runs even when no current playlist is found, so the progress indicator is hidden
            // either way.
            activity.hideProgressAction();

        } else if ("com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing extra is skipped by the null check, but valueOf throws
            // IllegalArgumentException for a name that is not a PlaylistStatus constant.
            String name = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

            if (name != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(name);
                // Only ERROR_EXPANDING has an effect, hiding the progress indicator as the
                // EXPANDED branch does.
                switch (playlistStatus) {
                    case UNKNOWN:
                        break;
                    case LOADING:
                        break;
                    case ERROR_LOADING:
                        break;
                    case NOT_FOUND:
                        break;
                    case STALE:
                        break;
                    case FRESH:
                        break;
                    case SAVING:
                        break;
                    case ERROR_SAVING:
                        break;
                    case SAVED:
                        break;
                    case EXPANDING:
                        break;
                    case CANCELLED_EXPANDING:
                        break;
                    case CANCELLED_LOADING:
                        break;
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    case EXPANDED:
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
