/*
 * Mirrors player broadcasts onto the Audio83667 instance given to the constructor: play/pause
 * buttons, blinking, seek bar, elapsed time and track title. STATE_CHANGED updates the controls
 * according to the PlayerState and then refreshes the list. POSITION_CHANGED moves the seek bar,
 * and NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83667$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83667 audioActivity;

    public Audio83667$AudioServiceReceiver(Audio83667 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast, errors included, is dropped while the playlist is not active.
        if (audioActivity.isPlaylistActive()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateStr = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

                // A missing STATE extra makes valueOf throw NullPointerException, and an unknown
                // name makes it throw IllegalArgumentException.
                PlayerState playerState = PlayerState.valueOf(playerStateStr);
                switch (playerState) {

                    case Paused:
                        audioActivity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts blinking. The other handled states
                        // stop it.
                        audioActivity.startBlinking();
                        break;

                    case Playing:
                        Audio83667.access$3300();
                        audioActivity.updateSeekBar();
                        audioActivity.updatePlayPauseButtons(true);
                        audioActivity.stopBlinking();
                        break;

                    case Stopped:
                        audioActivity.resetSeekBar();
                        audioActivity.updatePlayPauseButtons(false);
                        audioActivity.stopBlinking();
                        // A title already showing the no_track string is left as it is. Otherwise
                        // the title is cleared.
                        if (audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
                            audioActivity.setTrackTitle("");
                        }
                        break;
                    // Shows the playing buttons and resets the position to 0 and "0:00" before any
                    // POSITION_CHANGED arrives.
                    case Preparing:
                        if (audioActivity.audioService != null) {
                            audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
                        }
                        audioActivity.updatePlayPauseButtons(true);
                        audioActivity.stopBlinking();
                        if (audioActivity.seekBar != null) {
                            audioActivity.seekBar.setProgress(0);
                        }
                        audioActivity.setCurrentTime("0:00");
                        break;

                    default:
                        break;
                }

                // Runs after every STATE_CHANGED, including states the switch ignores. The cast
                // throws ClassCastException if the adapter is not a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) audioActivity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                if (audioActivity.seekBar != null) {
                    // One value drives both the seek bar and the time text through
                    // TimeFormat.format.
                    int progress = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    audioActivity.seekBar.setProgress(progress);
                    audioActivity.setCurrentTime(TimeFormat.format(progress));
                }
                else {
                    // Without a seek bar, the position is ignored and the static access$4000 is
                    // called instead.
                    Audio83667.access$4000();
                }
            }
            else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                Audio83667.access$4400();

                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is blanked
                // while the service reports Stopped, the same rule the Stopped case uses.
                if (text == null || text.length() == 0) {
                    text = audioActivity.getString(R.string.no_track);
                }
                else {
                    if (audioActivity.audioService != null && audioActivity.audioService.getPlayerState() == PlayerState.Stopped && audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                audioActivity.setTrackTitle(text);
            }
            else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    audioActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
