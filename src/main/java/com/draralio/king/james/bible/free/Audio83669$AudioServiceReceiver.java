/*
 * Keeps the Audio83669 playback screen in step with broadcasts from the audio service, acting only
 * while the activity reports that a playlist is playing. onReceive dispatches on the action. State
 * changes drive the seek bar, play/pause buttons, time blinking and track title, then refresh the
 * list adapter. Position changes move the seek bar and elapsed-time text, now-playing text changes
 * set the title, and error broadcasts show their message as the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive information broadcast by the audio service whilst a playlist is
 * playing
 *
 */
public class Audio83669$AudioServiceReceiver extends
        BroadcastReceiver {

    /**
     * Activity whose views and audio service every callback reads and updates; set once in the
     * constructor.
     */
    final Audio83669 activity;
    public Audio83669$AudioServiceReceiver(Audio83669 audio83669) {
        super();
        activity = audio83669;
    }

    /**
     * Receives intents broadcast when the audio service sends update
     * notifications
     *
     */
    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String title;
        final String action = intent.getAction();
        // Broadcasts arriving while no playlist is playing are dropped, whatever their action.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws if the state extra is missing or names no PlayerState
                // constant, so senders must supply an exact constant name.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                switch (state) {
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        // Blank the title only when the status text isn't already the no-track
                        // string, so that message stays visible after a stop.
                        if ((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Set track title
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        // Reset seekBar
                        if (this.activity.seekBar != null) {
                            // A track being prepared starts from zero, so progress and elapsed
                            // time are reset together.
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Blinking the time marks the paused state; the other handled states stop
                        // it.
                        this.activity.startTimeBlink();
                        break;
                    case Playing:
                        this.activity.refreshSeekBar();
                        Audio83669.access$3300();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    default:
                        break;
                }
                // Update # tracks and # loading tracks
                BaseAdapter adapter = ((BaseAdapter) this.activity
                        .getListAdapter());
                // Runs after every state broadcast, whichever case matched, so the track list
                // redraws.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (this.activity.seekBar != null) {
                    // The same position, 0 if the extra is absent, feeds both the seek bar
                    // progress and the formatted time text, so both use the same units.
                    int seekPosition = intent.getIntExtra(
                            "com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(Audio83669.formatTime(seekPosition));
                } else {
                    Audio83669.access$4000();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Audio83669.access$4400();
                title = intent
                        .getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Otherwise, if the player is
                // stopped and the status text isn't already no-track, the title is blanked: new
                // text arriving after a stop clears the display instead of naming a track.
                if ((title == null) || (title.length() == 0)) {
                    // Display 'no track' string resource
                    title = this.activity.getString(R.string.no_track);
                } else if ((this.activity.audioService != null) && (this.activity.audioService.getPlayerState() == PlayerState.Stopped)) { // No track
                    // Clear if not already the case
                    if ((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        title = "";
                    }
                }
                this.activity.setTrackTitle(title);
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it was.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
