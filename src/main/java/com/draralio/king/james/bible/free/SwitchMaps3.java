/*
 * Holds four static int tables, each indexed by an enum constant's ordinal, that turn enum values
 * into case numbers starting at 1 for switch statements. The static initializer fills them once,
 * and any slot left unassigned keeps the default 0, which selects no numbered case. Each
 * assignment is guarded on its own, so if a constant is missing, the NoSuchFieldError leaves only
 * that slot at 0 and the rest are still filled.
 */
package com.draralio.king.james.bible.free;

// ==============================================================================
// Ordinal lookup tables for switches over enums
// ==============================================================================

final class SwitchMaps3 {
	/**
	 * Sized by PlaylistMode's constant count. SEQUENTIAL maps to 1 and SHUFFLE to 2; for example,
	 * if SHUFFLE has ordinal 1, index 1 holds 2.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
	/**
	 * Sized by PlaylistStatus. ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3,
	 * and every other status stays 0.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
	/**
	 * PlayerState values Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
	/**
	 * RepeatMode values OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
	 */
	static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

	static {
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		// Each of the remaining tables is allocated here, just before its entries are set.
		$SwitchMap$com$draralio$king$james$bible$free$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
