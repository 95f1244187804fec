/*
 * Fills four arrays, one per enum, so that each named constant's ordinal leads to a case number
 * starting at 1. Switches then stay correct when enum order changes. Slots for unnamed constants
 * stay 0 and fall to a default case.
 */
package com.draralio.king.james.bible.free;

// Ordinal lookup tables used when switching over these enums.
final class PlayModeSwitchMap83639 {
        /**
         * PlaylistMode ordinal to case: SEQUENTIAL is 1, SHUFFLE is 2.
         */
        static final int[] PLAY_MODE;
        /**
         * PlaylistStatus ordinal to case: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
         */
        static final int[] STORAGE_ERROR;
        /**
         * PlayerState ordinal to case: Preparing 1, Stopped 2, Playing 3, Paused 4.
         */
        static final int[] PLAYER_STATE;
        /**
         * RepeatMode ordinal to case: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
         */
        static final int[] REPEAT_MODE;
        static {
                // One slot per constant from values().length, so lookups never go out of bounds.
                PLAY_MODE = new int[PlaylistMode.values().length];
            // Separate try blocks keep one missing constant, which raises NoSuchFieldError, from
            // stopping the rest of the table being filled.
            try {
                PLAY_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {}
            try {
                PLAY_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {}
                STORAGE_ERROR = new int[PlaylistStatus.values().length];
            try {
                STORAGE_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {}
            try {
                STORAGE_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {}
            try {
                STORAGE_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {}
                PLAYER_STATE = new int[PlayerState.values().length];
            try {
                PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {}
            try {
                PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {}
            try {
                PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {}
            try {
                PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {}
                REPEAT_MODE = new int[RepeatMode.values().length];
            try {
                REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {}
            try {
                REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {}
            try {
                REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {}
        }
}
