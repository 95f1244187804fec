/*
 * Updates an Audio83634 player's screen from audio service broadcasts, but only while the player
 * reports that it is playing a playlist. State changes drive the play/pause buttons, the seek bar,
 * the current-time display and its blinking, and then refresh the list adapter. Position,
 * now-playing-text and error broadcasts each update one part of the display. The player passed to
 * the constructor is the only target, and the receiver reads its views, its audioService and its
 * statusText.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83634$AudioServiceReceiver extends BroadcastReceiver {

    public Audio83634$AudioServiceReceiver(Audio83634 player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped while no playlist is playing, so no part of the player
        // changes then.
        if (player.isPlayingPlaylist()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws for a missing or unknown state name, so senders must always
                // include a valid PlayerState.
                PlayerState playbackState = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                switch (playbackState) {
                    case Stopped:
                        player.resetSeekBar();
                        player.updatePlayPauseButtons(false);
                        player.stopTimeBlinking();
                        // The title is cleared only when the status does not already show the
                        // no-track text, so that text stays visible after a stop.
                        if (player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track))) {
                            player.setTrackTitle("");
                        }
                        break;

                    // Resets the display to the start of a track, with progress 0 and time 0:00;
                    // the title comes from the service only when it is bound.
                    case Preparing:
                        if (player.audioService != null) {
                            player.setTrackTitle(player.audioService.getNowPlayingText());
                        }
                        player.updatePlayPauseButtons(true);
                        player.stopTimeBlinking();
                        if (player.seekBar != null) {
                            player.seekBar.setProgress(0);
                        }
                        player.setCurrentTime("0:00");
                        break;

                    case Playing:
                        Audio83634.access$3300();
                        player.updateSeekBar();
                        player.updatePlayPauseButtons(true);
                        player.stopTimeBlinking();
                        break;

                    case Paused:
                        player.updatePlayPauseButtons(false);
                        player.startTimeBlinking();
                        break;

                    default:
                        break;
                }
                // Runs after every state change, including states the switch ignores; the cast
                // needs the list adapter to be a BaseAdapter, and a null adapter is skipped.
                android.widget.ListAdapter listAdapter = player.getListAdapter();
                BaseAdapter adapter = (BaseAdapter) listAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                if (player.seekBar != null) {
                    // One value feeds both the seek bar and the formatted time, so the two stay in
                    // step; a missing extra means position 0.
                    int seekPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    player.seekBar.setProgress(seekPos);
                    player.setCurrentTime(Audio83634.formatTime(seekPos));
                } else {

                    Audio83634.access$4000();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio83634.access$4400();
                String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string; a non-empty text is
                // blanked when the service is stopped and the status shows something other than
                // no-track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = player.getString(R.string.no_track);
                } else if (player.audioService != null && player.audioService.getPlayerState() == PlayerState.Stopped && player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                player.setTrackTitle(nowPlayingText);
            } else if (!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action) && "com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String errMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (errMessage != null) {
                    player.setTrackTitle(errMessage);
                }
            }
        }
    }

    final Audio83634 player;
}
