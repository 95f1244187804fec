/*
 * Builds four lookup tables, one per enum. Each is indexed by a constant's ordinal and holds a
 * case number starting at 1. Ordinals not assigned stay 0. Example:
 * playerStates[PlayerState.Paused.ordinal()] is 4, and repeatModes[RepeatMode.ONE_TRACK.ordinal()]
 * is 2.
 */
package com.draralio.king.james.bible.free;

// Constants class for switch statements
final class SwitchMapHolder {

    /**
     * Each array is sized from its enum's values().length, so every ordinal is a valid index.
     */
    static final int[] shuffleModes = new int[PlaylistMode.values().length];
    static final int[] playlistStatuses;
    static final int[] playerStates;
    static final int[] repeatModes;

    static {
        // Each assignment sits in its own try. A NoSuchFieldError for one constant leaves only
        // that slot at 0, and the remaining entries are still filled.
        try {
            shuffleModes[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
        try {
            shuffleModes[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
        playlistStatuses = new int[PlaylistStatus.values().length];
        try {
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {

        }
        playerStates = new int[PlayerState.values().length];
        try {
            playerStates[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
        try {
            playerStates[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
        try {
            playerStates[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {

        }
        try {
            playerStates[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {

        }
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {

        }
    }
}
