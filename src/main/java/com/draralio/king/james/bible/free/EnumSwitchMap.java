/*
 * Builds four int tables that turn an enum constant's ordinal into a case number from 1 upward,
 * for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each table has one slot per
 * constant, so a slot not assigned stays 0. Every store sits in its own try block that catches
 * NoSuchFieldError, so a constant absent at run time leaves its slot 0 instead of failing class
 * initialization.
 */
package com.draralio.king.james.bible.free;

final class EnumSwitchMap {
    /* Ordinal lookup tables for switches over the player enums. */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static {
        try {
            // Example: if SEQUENTIAL has ordinal 0 and SHUFFLE ordinal 1, the table becomes {1,
            // 2}.
            $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$draralio$king$james$bible$free$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
        $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
