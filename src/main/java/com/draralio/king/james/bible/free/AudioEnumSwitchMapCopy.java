/*
 * Holds four static int arrays mapping enum ordinals to switch case numbers: playOrder for
 * PlaylistMode, playlistError for PlaylistStatus, playerState for PlayerState and repeatMode for
 * RepeatMode. Each array has one slot per constant, and the static block writes 1, 2, 3 and so on
 * in the order listed. Any constant not written keeps 0, so a switch on it falls to its default
 * branch.
 */
package com.draralio.king.james.bible.free;

/**
 * Synthetic class to hold the ordinal switch maps that javac generates
 * when one needs to switch on the ordinal value of an enum. Holds
 * initialized arrays to use in generated switch statements.
 *
 */
final class AudioEnumSwitchMapCopy
{
	static final int[] playOrder = new int[PlaylistMode.values().length];
	static final int[] playlistError;
	static final int[] playerState;
	static final int[] repeatMode;

	static
	{
		// A NoSuchFieldError is swallowed per entry, so a constant that no longer exists cannot
		// stop the class from loading; only its own slot stays 0.
		try
		{
			playOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		playlistError = new int[PlaylistStatus.values().length];
		try
		{
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		// PlayerState gets four cases: Preparing 1, Stopped 2, Playing 3, Paused 4.
		playerState = new int[PlayerState.values().length];
		try
		{
			playerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			playerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		repeatMode = new int[RepeatMode.values().length];
		try
		{
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
	}
}
