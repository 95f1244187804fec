/*
 * Holds one int table per enum, indexed by a constant's ordinal, mapping the listed constants to
 * case numbers that start at 1 in declaration order here. A switch reads table[value.ordinal()];
 * for example, PlayerState.Paused gives 4 and RepeatMode.ONE_TRACK gives 2. Any constant not
 * listed keeps the default 0, which matches no numbered case. Each store is wrapped so that a
 * NoSuchFieldError for a constant leaves only that slot at 0 and the other slots still fill.
 */
package com.draralio.king.james.bible.free;

// Ordinal lookup tables for switch statements over these enums
final class EnumSwitchMaps {

  /**
   * Although it is named for PlayOrder, this table is sized and filled from PlaylistMode.
   */
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder =
      new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistError;
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
  static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

  static {
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}

    // Each remaining table is sized from its enum's values() length, so every ordinal has a slot.
    $SwitchMap$com$draralio$king$james$bible$free$PlaylistError =
        new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}

    $SwitchMap$com$draralio$king$james$bible$free$PlayerState =
        new int[PlayerState.values().length];
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (final NoSuchFieldError e) {}

    $SwitchMap$com$draralio$king$james$bible$free$RepeatMode =
        new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}
  }
}
