/*
 * Holds four lookup tables that map an enum constant's ordinal to a small fixed case number. Each
 * array is sized to its enum's constant count and filled once in the static initializer.
 * PlaylistMode maps SEQUENTIAL to 1 and SHUFFLE to 2. PlaylistStatus maps ERROR_SAVING,
 * ERROR_LOADING and ERROR_EXPANDING to 1, 2 and 3. PlayerState maps Preparing through Paused to 1
 * through 4, and RepeatMode maps OFF through ALL_TRACKS to 1 through 3. Any constant not listed
 * reads 0.
 */
package com.draralio.king.james.bible.free;

final class PrimarySwitchMaps {
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$StorageError;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static {
        // Each store sits in its own try, so a constant named here but absent from the enum at run
        // time raises NoSuchFieldError for that entry only. That entry is skipped, its slot stays
        // 0, and the rest of the table still fills.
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
        // Example: the slot at PlayerState.Paused.ordinal() is set to 4. A lookup for a paused
        // state therefore gives 4 wherever Paused sits in the enum's declaration order.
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
