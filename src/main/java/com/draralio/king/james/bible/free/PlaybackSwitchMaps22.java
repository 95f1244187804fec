/*
 * Holds four static lookup tables, each indexed by an enum constant's ordinal, whose values are
 * case numbers starting at 1 so a switch can branch on an int. Slots that are never assigned stay
 * 0. Each assignment sits in its own try block catching NoSuchFieldError, so if a listed constant
 * is absent from its enum at run time only that slot stays 0 and the remaining entries are still
 * filled.
 */
package com.draralio.king.james.bible.free;

final class PlaybackSwitchMaps22 {

    /**
     * Sized from PlaylistMode.values(), one slot per PlaylistMode constant; SEQUENTIAL maps to 1
     * and SHUFFLE to 2, and any other constant's slot keeps 0.
     */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static {
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        // Created inside the static block after the first table is filled; ERROR_SAVING,
        // ERROR_LOADING and ERROR_EXPANDING of PlaylistStatus map to 1, 2 and 3.
        $SwitchMap$com$draralio$king$james$bible$free$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order; for example, if
        // Paused has ordinal 3, slot 3 holds 4.
        $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
    }
}
