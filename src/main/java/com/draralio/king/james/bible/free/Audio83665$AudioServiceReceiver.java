/*
 * Updates the track display of the Audio83665 fragment from player broadcasts: state changes, seek
 * position, now-playing text and errors. Each broadcast is ignored unless the fragment reports
 * that it is playing from its playlist. After a state change the list adapter is notified, so the
 * rows redraw to match the new state.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83665$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83665 fragment;

    /**
     * The fragment reference is fixed for the life of the receiver, and every update goes through
     * it.
     */
    public Audio83665$AudioServiceReceiver(Audio83665 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        final String action = intent.getAction();
        if (fragment.isPlayingFromPlaylist()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                // The state extra must be present and name a PlayerState constant, otherwise
                // valueOf throws.
                switch (PlayerState.valueOf(state)) {
                    case Paused:
                        fragment.setTrackRunning(false);
                        fragment.hideTrackProgress();
                        break;
                    case Playing:
                        Audio83665.showBestScreenOrientation();
                        fragment.updateSeekBar();
                        fragment.setTrackRunning(true);
                        fragment.cancelNotification();
                        break;
                    // Resets the seek bar and time to zero for the coming track and takes the
                    // title from the service when one is bound.
                    case Preparing:
                        if (fragment.audioService != null) {
                            fragment.setTrackTitleText(fragment.audioService.getNowPlayingText());
                        }
                        fragment.setTrackRunning(true);
                        fragment.cancelNotification();
                        if (fragment.seekBar != null) {
                            fragment.seekBar.setProgress(0);
                        }
                        fragment.setCurrentTimeText("0:00");
                        break;
                    // The title is cleared only when the status text exists and does not already
                    // show the no-track string, so that message stays on screen.
                    case Stopped:
                        fragment.resetTrackProgress();
                        fragment.setTrackRunning(false);
                        fragment.cancelNotification();
                        if ((fragment.statusText != null) && (!fragment.statusText.equals(fragment.getString(R.string.no_track)))) {
                            fragment.setTrackTitleText("");
                        }
                        break;
                }
                final BaseAdapter listAdapter = (BaseAdapter) fragment.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped and a fresh seek bar update is
                // requested instead.
                if (fragment.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    fragment.seekBar.setProgress(seekPosition);
                    fragment.setCurrentTimeText(Audio83665.formatTime(seekPosition));
                } else {
                    Audio83665.requestSeekBarUpdate();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio83665.showServiceNotification();
                String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = fragment.getString(R.string.no_track);
                } else {
                    // While stopped, a new text becomes an empty title unless the no-track string
                    // is showing, matching the Stopped case above.
                    if ((fragment.audioService != null) && (fragment.audioService.getPlayerState() == PlayerState.Stopped)) {
                        if ((fragment.statusText != null) && (!fragment.statusText.equals(fragment.getString(R.string.no_track)))) {
                            nowPlayingText = "";
                        }
                    }
                }
                fragment.setTrackTitleText(nowPlayingText);
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    fragment.setTrackTitleText(errorMessage);
                }
            }
        }
    }
}
