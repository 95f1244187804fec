/*
 * Holds lookup tables that turn enum constants into small case numbers. Each array is indexed by a
 * constant's ordinal and holds 1, 2, 3 and so on for the listed constants, and 0 for any constant
 * not listed. There are four tables, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode.
 * All four are filled once, in the static initializer, when the class is first used.
 */
package com.draralio.king.james.bible.free;

final class PlayModeSwitchMap3 {
   /**
    * Sized by PlaylistMode.values() and indexed by PlaylistMode ordinals: SEQUENTIAL gives 1,
    * SHUFFLE gives 2.
    */
   static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayOrder = new int[PlaylistMode.values().length];
   /**
    * Left without an initializer here; it is created in the static block after the first table is
    * filled.
    */
   static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlaylistStatus;
   static final int[] $SwitchMap$com$draralio$king$james$bible$free$PlayerState;
   static final int[] $SwitchMap$com$draralio$king$james$bible$free$RepeatMode;

   static {
      // Each store sits in its own try block. A NoSuchFieldError for one constant leaves only that
      // slot at 0, and the other slots are still filled.
      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      // PlaylistStatus numbering: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; any other
      // status reads 0.
      $SwitchMap$com$draralio$king$james$bible$free$PlaylistStatus = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      $SwitchMap$com$draralio$king$james$bible$free$PlayerState = new int[PlayerState.values().length];

      // PlayerState numbering: Preparing 1, Stopped 2, Playing 3, Paused 4; any other state reads
      // 0.
      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      $SwitchMap$com$draralio$king$james$bible$free$RepeatMode = new int[RepeatMode.values().length];

      // RepeatMode numbering: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
      try {
         $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$draralio$king$james$bible$free$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

   }
}
