/*
 * Turns player-service broadcasts into UI updates on the activity passed in, and acts only while
 * that activity is playing its playlist. The action picks the branch. A state change sets the
 * play/pause buttons, seek bar, time label and time blink, then redraws the list. A position
 * change moves the seek bar and time label. A now-playing text change sets the track title, and an
 * error shows its message as the title. The activity's fields audioService, seekBar and statusText
 * are read directly and null-checked where they may be absent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Components to enable UI updates from the player service
 */
public class Audio83622$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views and service handle every branch updates; it is fixed when the receiver
	 * is built.
	 */
	final Audio83622 activity;

	public Audio83622$AudioServiceReceiver( Audio83622 activity )
	{
		super();
		this.activity = activity;
	}


	@Override public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		// Any broadcast that arrives while the activity is not playing its playlist is ignored
		// entirely, whatever its action.
		if ( activity.isPlayingPlaylist() )
		{
			if ( "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals( action ) )
			{
				String state = intent.getStringExtra( "com.draralio.king.james.bible.free.extra.STATE" );
				intent.getIntExtra( "com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0 );

				// The STATE extra is expected to hold the name of a PlayerState constant. States
				// other than the four handled here fall to the empty default and only refresh the
				// list below.
				switch ( PlayerState.valueOf( state ) )
				{
				case Preparing:
					// While preparing, the seek bar and time label are reset to zero, so no old
					// position shows while the next track gets ready.
					if ( activity.audioService != null )
					{
						activity.setTrackTitle( activity.audioService.getNowPlayingText() );
					} // if
					activity.updatePlayPauseButtons( true );
					activity.stopTimeBlink();
					if ( activity.seekBar != null )
					{
						// Reset UI components to unknown state
						activity.seekBar.setProgress( 0 );
					} // if
					activity.setCurrentTime( "0:00" );
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons( false );
					activity.stopTimeBlink();
					// On stop, the title is cleared only when the status text is something other
					// than the "no track" string, so that placeholder stays visible.
					if ( activity.statusText != null
							&& !activity.statusText.equals( activity.getString( R.string.no_track ) ) )
					{
						activity.setTrackTitle( "" );
					} // if
					break;

				case Playing:
					Audio83622.refreshNowPlaying();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons( true );
					activity.stopTimeBlink();
					break;

				case Paused:
					activity.updatePlayPauseButtons( false );
					// Paused is the only state that starts the time blink; each other handled
					// state stops it.
					activity.startTimeBlink();
					break;

				default:
				} // switch

				// The list adapter is refreshed after every state change, so list rows can redraw
				// to match the new player state.
				@SuppressWarnings("rawtypes") BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if ( adapter != null )
				{
					adapter.notifyDataSetChanged();
				} // if
			} // if
			else if ( "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals( action ) )
			{
				if ( activity.seekBar != null )
				{
					// The seek position serves both as the progress value and, once formatted, as
					// the time label; it defaults to 0 when missing.
					int seekPosition = intent.getIntExtra( "com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0 );
					activity.seekBar.setProgress( seekPosition );
					activity.setCurrentTime( Audio83622.formatTime( seekPosition ) );
				} // if
				else
				{
					// With no seek bar to move, the position broadcast refreshes the cache status
					// instead.
					Audio83622.updateCacheStatus();
				} // else
			} // else if
			else if ( "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
				Audio83622.refreshNowPlaying();
				String nowPlaying = intent.getStringExtra( "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT" );

				// A missing or empty text is replaced by the "no track" string.
				if ( nowPlaying == null
						|| nowPlaying.length() == 0 )
				{
					nowPlaying = activity.getString( R.string.no_track );
				} // if
				else
				{
					// If the player is stopped and the status text is not the "no track" string,
					// the title is cleared instead of showing the new text.
					if ( activity.audioService != null
							&& activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals( activity.getString( R.string.no_track ) ) )
					{
						nowPlaying = "";
					} // if
				} // else

				activity.setTrackTitle( nowPlaying );
			} // else if
			else if ( "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals( action ) )
			{
			} // else if
			else if ( "com.draralio.king.james.bible.free.broadcast.ERROR".equals( action ) )
			{
				String errorMessage = intent.getStringExtra( "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE" );
				// A broadcast without a message leaves the current title unchanged.
				if ( errorMessage != null )
				{
					activity.setTrackTitle( errorMessage ) ;
				} // if
			} // else if
		} // if
	}
}
