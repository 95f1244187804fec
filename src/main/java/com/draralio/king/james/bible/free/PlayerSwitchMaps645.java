/*
 * Holds four lookup tables, indexed by ordinal, that map constants of PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode to small case numbers. Each table is sized to its
 * enum's value count and filled once when the class loads. A switch on a table entry depends only
 * on these numbers, not on ordinals, so reordering an enum does not change which case runs. Slots
 * for constants that are not listed stay zero.
 */
package com.draralio.king.james.bible.free;

final class PlayerSwitchMaps645 {
	/**
	 * Only this table is allocated at its declaration; the other three are allocated in the static
	 * block just before they are filled.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

	static {
		try {
			// Each assignment has its own try, so a constant that no longer exists throws
			// NoSuchFieldError, which is swallowed; that slot stays zero while the rest still
			// fill.
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// This table is indexed by PlaylistStatus ordinals; for example, ERROR_LOADING maps to 2
		// wherever it sits in the enum.
		$SwitchMap$com$draralio$king$james$bible$free$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Case numbers follow the listing order here, Preparing 1 through Paused 4, whatever the
		// ordinals are.
		$SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// A RepeatMode constant that is not listed keeps the value zero, which matches none of
		// cases 1 to 3.
		$SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
