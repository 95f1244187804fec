/*
 * Holds lookup tables that turn enum constants into small case numbers for switch statements. Each
 * array is indexed by ordinal() and sized from its enum's values(), so it matches the enum's
 * length at run time. Constants not listed map to 0, which matches no case.
 */
package com.draralio.king.james.bible.free;

final class EnumSwitchMaps5 {
    static final int[] PLAY_ORDER = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each entry is set in its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only that slot at 0 and does not abort the static initialiser.
        try {
            EnumSwitchMaps5.PLAY_ORDER[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAY_ORDER[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try {
            EnumSwitchMaps5.PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
        // Example: PlayerState.Paused.ordinal() looks up 4, so a switch on
        // PLAYER_STATE[state.ordinal()] goes to case 4.
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            EnumSwitchMaps5.PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            EnumSwitchMaps5.REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            EnumSwitchMaps5.REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
    }
}
