/*
 * Updates the player screen of the given Audio83616 activity from audio service broadcasts. State
 * changes drive the play/pause buttons, seek bar and position poller; position changes move the
 * seek bar and time label; text changes and errors set the track title. Every broadcast is ignored
 * unless the activity reports that it is playing the playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83616$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83616 activity;

    public Audio83616$AudioServiceReceiver(final Audio83616 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if( this.activity.isPlayingPlaylist() ) {
            if( "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action) ) {
                String extra = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                // The STATE extra holds a PlayerState name. Playing stops the position poller,
                // while Paused starts it.
                switch( PlayerState.valueOf(extra) ) {
                    case Playing:
                        Audio83616.defaultTrue();
                        this.activity.updateSeekBar();
                        Audio83616.updatePlayPauseButtons(this.activity, true);
                        Audio83616.stopPositionPoller(this.activity);
                        break;

                    case Paused:
                        Audio83616.updatePlayPauseButtons(this.activity, false);
                        Audio83616.startPositionPoller(this.activity);
                        break;

                    case Stopped:
                        Audio83616.resetSeekBar(this.activity);
                        Audio83616.updatePlayPauseButtons(this.activity, false);
                        Audio83616.stopPositionPoller(this.activity);
                        // On stop, the title is cleared unless it already shows the no-track text.
                        if( this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)) ) {
                            this.activity.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        // Preparing shows the service's now-playing text and sets the seek bar and
                        // time label back to zero before playback begins.
                        if( this.activity.audioService != null )
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        Audio83616.updatePlayPauseButtons(this.activity, true);
                        Audio83616.stopPositionPoller(this.activity);
                        if( this.activity.seekBar != null )
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTime("0:00");
                        break;

                    default:
                        break;
                }
                // Runs after every state, including unhandled ones, so the list rows redraw for
                // the new state.
                BaseAdapter baseadapter = (BaseAdapter) this.activity.getListAdapter();
                if( baseadapter != null )
                    baseadapter.notifyDataSetChanged();
            } else
            if( "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action) ) {
                if( this.activity.seekBar != null ) {
                    int i = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    // The same position value sets both the seek bar progress and the formatted
                    // time label.
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime(Audio83616.formatTime(i));
                } else {
                    // Without a seek bar, the position is dropped and only defaultFalse is called.
                    Audio83616.defaultFalse();
                }
            } else
            if( "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                Audio83616.secondaryDefaultTrue();
                String s1 = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track string. A non-empty text becomes "" when
                // the service is Stopped and the title does not already show no-track; otherwise
                // it is shown as is. For example, text "Track 1" while Stopped with another title
                // gives "", and while Playing it gives "Track 1".
                String nowPlayingtext =
                        s1 != null && s1.length() != 0 ?
                                (this.activity.audioService != null &&
                                        this.activity.audioService.getPlayerState() == PlayerState.Stopped &&
                                        this.activity.statusText != null &&
                                        !this.activity.statusText.equals(this.activity.getString(R.string.no_track)) ?
                                        "" : s1) :
                                this.activity.getString(R.string.no_track);
                this.activity.setTrackTitle(nowPlayingtext);
            } else if( "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action) ) {
                // Track changes need no handling here.
            } else if( "com.draralio.king.james.bible.free.broadcast.ERROR".equals(action) ) {
                String extra = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // Only a present message replaces the title; a missing one leaves the title
                // unchanged.
                if( extra != null ) {
                    this.activity.setTrackTitle(extra);
                }
            }
        }
    }
}
