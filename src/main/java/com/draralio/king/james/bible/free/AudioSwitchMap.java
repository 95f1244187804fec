/*
 * Builds four int tables once, at class load, that map enum constants to small case numbers. Each
 * table is sized to its enum's values() and indexed by ordinal. Code can then branch on the stored
 * number instead of the constant. A slot that is never set stays 0, which matches none of the
 * numbers 1 to 4.
 */
package com.draralio.king.james.bible.free;

final class AudioSwitchMap
{

    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2. It is created in
     * its declaration, so it exists before the static block runs.
     */
    static final int $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[] = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinal, whatever the field name says. The static block sets
     * ERROR_SAVING to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int $SwitchMap$com$draralio$king$james$bible$free$StorageError[];
    static final int $SwitchMap$com$draralio$king$james$bible$free$PlayerState[];
    static final int $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[];

    static
    {
        // Each store sits in its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 and the later stores still run.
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
        // PlayerState table: Preparing 1, Stopped 2, Playing 3, Paused 4. For example, if Paused
        // had ordinal 3, slot 3 would hold 4.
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
        // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Any other RepeatMode constant reads
        // as 0.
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
