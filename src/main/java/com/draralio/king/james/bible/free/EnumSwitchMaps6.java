/*
 * Holds four static tables, each indexed by an enum constant's ordinal and holding a case number
 * from 1 upward, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. A switch on
 * table[value.ordinal()] keeps its case numbers fixed even if an enum's constants are reordered.
 * All four tables are filled once, in the static initializer, when the class is first used.
 */
package com.draralio.king.james.bible.free;

final class EnumSwitchMaps6
{
  /**
   * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1, SHUFFLE to 2, and any other constant
   * reads 0.
   */
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

  static
  {
    // Each store has its own try. A constant missing at run time throws NoSuchFieldError, which
    // leaves only that slot at 0 while the rest still get filled.
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch(NoSuchFieldError error) { }
    // PlaylistStatus slots: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3. For example, if
    // ERROR_LOADING has ordinal 0, slot 0 holds 2; unlisted constants stay 0 and match no case.
    $SwitchMap$com$draralio$king$james$bible$free$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch(NoSuchFieldError error) { }
    // PlayerState slots: Preparing 1, Stopped 2, Playing 3, Paused 4.
    $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch(NoSuchFieldError error) { }
    // RepeatMode slots: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
    $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch(NoSuchFieldError error) { }
    try
    {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch(NoSuchFieldError error) { }
  }

  EnumSwitchMaps6()
  {
  }
}
