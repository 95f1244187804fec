/*
 * Holds four lookup tables that map an enum constant's ordinal to a small fixed case number. Each
 * array is sized to its enum's constant count and filled once in the static initializer.
 * PlaylistMode maps SEQUENTIAL to 1 and SHUFFLE to 2. PlaylistStatus maps ERROR_SAVING to 1,
 * ERROR_LOADING to 2 and ERROR_EXPANDING to 3. PlayerState maps Preparing, Stopped, Playing and
 * Paused to 1 through 4, and RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1 through 3.
 * Unlisted constants read 0.
 */
package com.draralio.king.james.bible.free;

final class SecondarySwitchMaps {
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$StorageError;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static {
        // Every store has its own try, so a constant named here but missing from its enum at run
        // time throws NoSuchFieldError for that entry alone. The entry is skipped, its slot stays
        // 0, and the remaining entries are still written.
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$draralio$king$james$bible$free$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Example: RepeatMode aside, the slot at PlayerState.Stopped.ordinal() holds 2. A stopped
        // state therefore looks up 2 whatever Stopped's position in the enum declaration.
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
