/*
 * Handles the interstitial ad lifecycle for an AdManager and the shared static state in
 * InterstitialHelperBase. When an ad closes, audio that was paused for it is restored, and a
 * pending audio item is handed to AudioService with a PLAY_IF_PAUSED intent. On load failure the
 * ad is dropped and AdManager is told that no ad is available.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {

  final AdManager adManager;

  InterstitialAdListener(final AdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public final void onAdClosed() {
    this.adManager.interstitialAd = null;
    final Context context = InterstitialHelperBase.adContext;

    // Audio is restored only when a context was recorded and audio was paused for this ad.
    if (context != null && InterstitialHelperBase.audioPausedForAd) {
      InterstitialHelperBase.restoreAudio(context);

      // Play the pending audio item if it exists
      if (InterstitialHelperBase.pendingAudioItem != null) {
        final Intent intent = new Intent(
            "com.draralio.king.james.bible.free.audio.action.PLAY_IF_PAUSED", null,
            context, AudioService.class);
        intent.putExtra("com.draralio.king.james.bible.free.extra.AUDIO_ITEM",
            InterstitialHelperBase.pendingAudioItem);
        context.startService(intent);
        // Cleared so the same item is not started again on a later close.
        InterstitialHelperBase.pendingAudioItem = null;
      } else {
        InterstitialHelperBase.resumePending = false;
      }
    }

    // The context is cleared on every close, whether or not audio was restored.
    InterstitialHelperBase.adContext = null;

    this.adManager.onAdDismissed();
  }

  @Override
  public final void onAdFailedToLoad(final int error) {
    // On failure the load timer is stopped and the ad reference is dropped before onAdUnavailable
    // runs.
    this.adManager.stopLoadTimer();
    this.adManager.interstitialAd = null;
    this.adManager.onAdUnavailable();
  }

  @Override
  public final void onAdLoaded() {
    // On success only the timer stops; the ad reference is kept.
    this.adManager.stopLoadTimer();
  }
}
