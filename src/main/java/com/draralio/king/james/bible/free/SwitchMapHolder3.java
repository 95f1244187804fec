/*
 * Holds static int tables indexed by enum ordinal. Each table maps the listed constants of
 * PlaylistMode, PlaylistStatus, PlayerState or RepeatMode to case numbers counting up from 1, and
 * every unlisted ordinal stays 0. The tables are filled once, in the static initializer, when the
 * class is first used.
 */
package com.draralio.king.james.bible.free;

// Ordinal lookup tables for switches over the playback enums
final class SwitchMapHolder3 {
    /**
     * Each table is sized from values().length, so every ordinal has a slot; SEQUENTIAL's slot
     * holds 1 and SHUFFLE's holds 2, whatever their ordinals are.
     */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ErrorType;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static {
        // Each store sits in its own try, so a NoSuchFieldError, raised when a named constant is
        // absent from the enum at run time, skips only that entry and leaves its slot at 0.
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The later tables are created inside the block, each one before its entries are written.
        $SwitchMap$com$draralio$king$james$bible$free$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: Paused maps to 4, so a switch using this table goes to the fourth case for a
        // paused player.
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
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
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
