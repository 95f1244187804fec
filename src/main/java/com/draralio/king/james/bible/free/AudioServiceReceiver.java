/*
 * Turns player broadcasts into screen updates on the owning Audio83630. It handles state changes,
 * seek position, now-playing text and error messages. Every broadcast is dropped while the owner
 * is not active.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    
    final Audio83630 owner;

    public AudioServiceReceiver(Audio83630 activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (owner.isActive()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String state_str = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                int player_type = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                PlayerState state = PlayerState.valueOf(state_str);
                switch (state) {
                // Preparing shows the player as playing and resets the seek bar and time to the
                // start, 0:00.
                case Preparing:
                    if (owner.audioService != null)
                        owner.setNowPlayingText(owner.audioService.getNowPlayingText());
                    owner.setPlaying(true);
                    owner.updatePlayButton();
                    if (owner.seekBar != null)
                        owner.seekBar.setProgress(0);
                    owner.setTimeText("0:00");
                    break;
                case Stopped:
                    owner.handleStopped();
                    owner.setPlaying(false);
                    owner.updatePlayButton();
                    // Clears the text unless it already shows the no_track placeholder, which is
                    // kept.
                    if (owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track)))
                        owner.setNowPlayingText("");
                    break;
                case Playing:
                    Audio83630.updateNowPlaying();
                    owner.updateTrackDisplay();
                    owner.setPlaying(true);
                    owner.updatePlayButton();
                    break;
                case Paused:
                    owner.setPlaying(false);
                    owner.handlePaused();
                    break;
                default:
                    break;
                }
                // Refreshed after every state change so that list rows reflect the new player
                // state. The list adapter must be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar, the broadcast position sets both the bar and the formatted time
                // text. Without one, it falls back to the static updateSeekBar.
                if (owner.seekBar != null) {
                    int seek_position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(seek_position);
                    owner.setTimeText(Audio83630.formatTime(seek_position));
                } else {
                    Audio83630.updateSeekBar();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio83630.onNowPlayingTextChanged();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track placeholder. Non-empty text is
                // blanked while the player is stopped, unless the display already shows the
                // placeholder.
                if (text == null || text.length() == 0) {
                    text = owner.getString(R.string.no_track);
                } else {
                    if (owner.audioService != null) {
                        if (owner.audioService.getPlayerState() == PlayerState.Stopped) {
                            if (owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track)))
                                text = "";
                        }
                    }
                }
                owner.setNowPlayingText(text);
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String error_message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An ERROR broadcast with no message leaves the now-playing text as it was.
                if (error_message != null) {
                    owner.setNowPlayingText(error_message);
                }
            }
        }              
    }
    
}
