/*
 * Holds the same four ordinal-to-case-number tables, with the same numbers, as
 * PlaybackSwitchMaps5. Each array has one slot per constant of its enum, taken from
 * values().length. A constant listed here gets its 1-based position in the list, and every other
 * slot stays 0. All four tables are filled once, during static initialization of the class.
 */
package com.draralio.king.james.bible.free;

// Anonymous Map Class
final class PlaybackSwitchMapsTwo
{
	/**
	 * Although named after PlayOrder, this array is indexed by PlaylistMode ordinals. It is
	 * allocated at the declaration, before the static block runs.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$FileError;
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

	static
	{
		// The try around each single store confines a NoSuchFieldError to that constant. Its slot
		// keeps 0, and the following stores still execute.
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Allocated here, ahead of its writes, with one slot per PlaylistStatus. ERROR_SAVING,
		// ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3.
		$SwitchMap$com$draralio$king$james$bible$free$FileError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		// For example, PlayerState.Stopped.ordinal() selects a slot holding 2, and an unlisted
		// state yields 0.
		$SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Three repeat modes are numbered here; a RepeatMode constant outside these three keeps 0.
		$SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
