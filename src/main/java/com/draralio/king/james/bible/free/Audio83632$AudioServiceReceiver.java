/*
 * Turns audio-service broadcasts into UI updates on an Audio83632 activity, and ignores every
 * broadcast while activity.isServicePlayingPlaylist() returns false. Actions and extras are
 * matched by literal strings. A state change switches on the PlayerState name to set the
 * play/pause buttons, the seek bar, the blinking and the title, then refreshes the list adapter.
 * Position, now-playing text and error broadcasts each update one display element. The receiver
 * keeps no state of its own; it reads and changes only fields and methods of the activity it was
 * built with.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver used to allow the audio service to broadcast events to the activity.
 */
public class Audio83632$AudioServiceReceiver
    extends BroadcastReceiver
{
    /**
     * Set once by the only constructor. There is no no-argument constructor, so the receiver is
     * created with its activity rather than instantiated by the system.
     */
    final Audio83632 activity;

    public Audio83632$AudioServiceReceiver(Audio83632 bibleActivity)
    {
        activity = bibleActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Handle events only when the activity is hosting the audio service.
        if (activity.isServicePlayingPlaylist())
        {
            // Activate/deactivate relevant UI elements on the activity.
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
            {
                // PlayerState.valueOf requires this extra to hold an exact PlayerState constant
                // name, and valueOf fails on a missing or unknown value.
                final String stateString = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                final int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

                PlayerState state = PlayerState.valueOf(stateString);
                switch (state)
                {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is cleared on stop unless it already shows the "no track"
                        // text, which keeps that placeholder visible.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        // Let the world know we're preparing to play.
                        if (activity.audioService != null)
                        {
                            // The service's now-playing text is used as the title while preparing,
                            // before any NOW_PLAYING_TEXT_CHANGED broadcast arrives.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null)
                        {
                            // The progress and time label are reset, so the previous track's
                            // position is not shown while the next one prepares.
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts the blinking. Stopped, Preparing and Playing all stop
                        // it.
                        activity.startBlinking();
                        break;

                    default:
                        break;
                }

                // Runs after the switch for every state, including unhandled ones, so list rows
                // are redrawn on any state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            /// Keep the seek bar position updated.
            else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The same position value drives both the seek bar progress and the formatted
                    // time label. The position defaults to 0 when the extra is missing.
                    final int pos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio83632.formatTime(pos));
                }
                else
                {
                    // With no seek bar present, the activity's own updateSeekBar is used instead
                    // of the position carried by the broadcast.
                    activity.updateSeekBar();
                }
            }

            // Update the items 'head text'
            else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                activity.refreshNowPlaying();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");

                // Non-empty text is blanked while the player is stopped and the title is not the
                // "no track" text. Empty or missing text becomes "no track". For example, text
                // "Genesis 1" arriving while Stopped with a non-placeholder statusText sets the
                // title to "".
                if (text != null && text.length() != 0)
                {
                    if (   activity.audioService != null
                        && activity.audioService.getPlayerState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            }

            else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do when the track changes.
            }

            else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
            {
                // An error message replaces the track title. A broadcast without a message leaves
                // the title unchanged.
                final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
