/*
 * Each table is indexed by an enum constant's ordinal and holds a case number starting at 1, so
 * switches on these numbers do not depend on ordinals. For example,
 * playerStateMap[PlayerState.Paused.ordinal()] is 4. Constants not listed stay 0. Each assignment
 * catches NoSuchFieldError, so a constant absent at runtime leaves its slot 0 instead of failing
 * class initialisation.
 */
package com.draralio.king.james.bible.free;

// Maps enum ordinals to switch case indices.
final class PlaybackSwitchMaps3 {

    /**
     * Sized from values().length, so every ordinal has a slot; SEQUENTIAL maps to 1 and SHUFFLE to
     * 2.
     */
    static final int[] playOrderMap = new int[PlaylistMode.values().length];
    static final int[] playlistErrorMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // This and the next two arrays are assigned once inside the static block. ERROR_SAVING,
        // ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3.
        playlistErrorMap = new int[PlaylistStatus.values().length];
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
