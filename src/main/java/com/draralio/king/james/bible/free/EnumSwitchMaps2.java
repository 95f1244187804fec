/*
 * Builds four lookup tables indexed by enum ordinals for PlaylistMode, PlaylistStatus, PlayerState
 * and RepeatMode, each holding a small case number. All four are filled once, in the static
 * initializer, when the class is first used. A constant not assigned here keeps the array default
 * of 0, so a reader can tell listed constants (1 and up) from any other.
 */
package com.draralio.king.james.bible.free;

final class EnumSwitchMaps2
{
    /**
     * Sized by and indexed with PlaylistMode ordinals: SEQUENTIAL holds 1 and SHUFFLE holds 2.
     */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinals and created in the static block, where only the three
     * error statuses get 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$ErrorType;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
    static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

    static 
    {
        // Each store sits in its own try, so a NoSuchFieldError raised because the loaded enum
        // lacks one constant leaves only that slot at 0, and the remaining stores still run.
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$draralio$king$james$bible$free$ErrorType = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // Case numbers follow the order listed here, not the ordinals: Preparing 1, Stopped 2,
        // Playing 3, Paused 4. For example, if Paused had ordinal 0, slot 0 would hold 4.
        $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        // RepeatMode entries: OFF 1, ONE_TRACK 2, ALL_TRACKS 3; any other constant reads 0.
        $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
