/*
 * Applies playlist manager results to an Audio83614 screen. On loaded and expanded broadcasts it
 * takes the shared current playlist from Audio83614_PlaylistManager, reapplies the screen's repeat
 * and playlist modes, hands it to the service and redraws the list and mode indicators. A
 * not-loaded broadcast starts an expansion. An error broadcast whose status is ERROR_EXPANDING
 * hides the refresh progress. Saved broadcasts need no action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83614$PlaylistManagerReceiver extends BroadcastReceiver {

  private static final String PLAYLIST_MANAGER_LOADED_INTENT = "com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String PLAYLIST_MANAGER_NOT_LOADED_INTENT = "com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_MANAGER_EXPANDED_INTENT = "com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PLAYLIST_MANAGER_SAVED_INTENT = "com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String PLAYLIST_MANAGER_ERROR_INTENT = "com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.ERROR";
  private static final String PLAYLIST_MANAGER_INTENT_EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";

	/**
	 * PlaylistManagerReceiver constructor
	 *
	 * @param audio the Audio83614 instance this receiver updates
	 */
	public Audio83614$PlaylistManagerReceiver(final Audio83614 audio) {
		super();
		this.audio = audio;
	}

  final Audio83614 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean isActive;
    String action = intent.getAction();
    if (PLAYLIST_MANAGER_LOADED_INTENT.equals(action)) {
      // Computed before audio.playlist is replaced, so it compares the service's playlist with the
      // old one. It is true when the service has no playlist or holds the same one, and only then
      // is the new playlist given to the service and prepared.
      isActive = audio.audioService != null
              && (audio.audioService.getPlaylist() == null
              || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
      // The modes are read from the screen before the swap and set on the incoming playlist, so
      // the screen's current choices replace whatever the loaded playlist carried.
      RepeatMode repeatMode = audio.getRepeatMode();
      PlaylistMode shuffleMode = audio.getPlaylistMode();
      Playlist playlist = Audio83614_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(shuffleMode);
				audio.updateServicePlaylist(audio.playlist);
				audio.refreshList(audio.getListView());
				audio.updateModeIndicators();
				// Only the load path calls audio.savePlaylist; the expanded path does not.
				audio.savePlaylist();
				if (isActive) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.preparePlaylist();
				}
				audio.setTrackDuration();
        audio.updateSeekBar();
        Audio83614.access$4000();
          // Blinking restarts when the service is paused while playing from the playlist, matching
          // the receiver's handling of a Paused state change.
          if (audio.audioService != null
								&& audio.isPlayingFromPlaylist()
								&& audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startBlinking();
          }
				Audio83614.updateTrackDisplay();
			}
    } else if (PLAYLIST_MANAGER_NOT_LOADED_INTENT.equals(action)) {
    	// Any reason for not loading leads to an expansion, because the status extra is not
    	// inspected here.
    	audio.expandPlaylist();
    } else if (PLAYLIST_MANAGER_EXPANDED_INTENT.equals(action)) {
      isActive = audio.audioService != null
              && (audio.audioService.getPlaylist() == null
              || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
      RepeatMode repeatMode = audio.getRepeatMode();
      PlaylistMode shuffleMode = audio.getPlaylistMode();
      Playlist playlist = Audio83614_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(shuffleMode);
				audio.updateServicePlaylist(audio.playlist);
				audio.refreshList(audio.getListView());
				audio.updateModeIndicators();
				if (isActive) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.preparePlaylist();
				}
				Audio83614.updateTrackDisplay();
			}
			// The refresh progress is hidden even when there is no current playlist to apply.
			audio.hideRefreshProgress();
    } else if (PLAYLIST_MANAGER_SAVED_INTENT.equals(action)) {
      // Nothing to do once a playlist is saved
   	} else if (PLAYLIST_MANAGER_ERROR_INTENT.equals(action)) {
      // A missing status is ignored. A name that is not a PlaylistStatus makes valueOf throw
      // IllegalArgumentException. Only ERROR_EXPANDING causes an action.
      String statusValue = intent.getStringExtra(PLAYLIST_MANAGER_INTENT_EXTRA_STATUS);
			if (statusValue != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
    }
  }
}
