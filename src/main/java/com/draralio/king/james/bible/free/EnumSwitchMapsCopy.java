/*
 * Fills four ordinal-indexed tables with the same case numbers as EnumSwitchMaps2, for
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. The static initializer runs once on
 * first use of the class. Slots for unlisted constants keep the default 0, so only listed
 * constants read 1 or more.
 */
package com.draralio.king.james.bible.free;

final class EnumSwitchMapsCopy
{
    /**
     * Sized and indexed by PlaylistMode ordinals; SEQUENTIAL gets 1 and SHUFFLE gets 2.
     */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ErrorType;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static 
    {
        // A separate try around every store means a constant missing from the loaded enum throws
        // NoSuchFieldError for that store alone. The error is swallowed, the slot stays 0, and
        // filling goes on.
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING are numbered, as 1, 2 and 3; other
        // PlaylistStatus values read 0.
        $SwitchMap$com$draralio$king$james$bible$free$ErrorType = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // Numbers follow listing order rather than ordinal order: Preparing 1, Stopped 2, Playing
        // 3, Paused 4.
        $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
