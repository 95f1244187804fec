/*
 * Fills four static lookup tables, keyed by enum ordinal, with case numbers starting at 1, all in
 * one static initializer that runs on first use of the class. Lookups return 0 for any constant
 * not assigned below.
 */
package com.draralio.king.james.bible.free;

final class AudioSwitchMap2
{

    /**
     * PlaylistMode ordinal to number: SEQUENTIAL 1, SHUFFLE 2. The array length equals
     * PlaylistMode.values().length.
     */
    static final int $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[] = new int[PlaylistMode.values().length];
    /**
     * Sized from PlaylistStatus in the static block. ERROR_SAVING, ERROR_LOADING and
     * ERROR_EXPANDING map to 1, 2 and 3.
     */
    static final int $SwitchMap$com$draralio$king$james$bible$free$StorageError[];
    static final int $SwitchMap$com$draralio$king$james$bible$free$PlayerState[];
    static final int $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[];

    static
    {
        // Catching NoSuchFieldError per constant means a constant that cannot be resolved leaves
        // its slot 0 and does not stop the other stores.
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        $SwitchMap$com$draralio$king$james$bible$free$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        // Four PlayerState entries: Preparing 1, Stopped 2, Playing 3, Paused 4. Reading a slot
        // for any other state yields 0.
        $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        // RepeatMode entries run OFF 1, ONE_TRACK 2, ALL_TRACKS 3, stored at each constant's
        // ordinal.
        $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
