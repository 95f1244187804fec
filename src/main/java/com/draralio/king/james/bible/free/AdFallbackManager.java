/*
 * Loads a fallback ad handler into a placeholder view and forwards activity lifecycle events to ad
 * network handlers held in static fields. All state is static, so every instance shares the
 * handlers and the fallback counter. attach advances that counter, scans candidate indices up to
 * maxFallbackIndex, lazily creates the chosen handler, points it back at this manager and loads it
 * into the view returned by ViewUtils.replaceView. detach resets the counter. The three onActivity
 * methods call every non-null handler in one fixed order, so a handler only receives resume, pause
 * and destroy after it has been created.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ActivityHook {
    /**
     * Compile-time constant that gates the LeadBolt candidate in attach and feeds the lower bound
     * of maxFallbackIndex.
     */
    private static final boolean enabledA = false;
    /**
     * Created the first time attach selects it and reused on every later selection; while null,
     * the lifecycle forwarders skip it.
     */
    private static LeadBoltNetwork leadBoltNetwork = null;
    /**
     * Highest index attach will scan before giving up; fixed once in the static block.
     */
    private static final int maxFallbackIndex;
    /**
     * Each handler field stays null until assigned, which is why every lifecycle forwarder checks
     * each one for null before calling it.
     */
    private static AdNetworkA networkH = null;
    private static AdNetworkB networkI = null;
    private static AdNetworkC networkJ = null;
    private static AdNetworkD networkK = null;
    private static NoOpBannerHelper networkL = null;
    private static AdNetworkH networkO = null;
    private static NoOpAdHandler networkP = null;
    private static AdNetworkJ networkQ = null;
    private static AdNetworkK networkR = null;
    private static AdNetworkL networkS = null;
    private static DisabledAdHelper networkT = null;
    private static NullAdHandler networkU = null;
    private static AdNetworkO networkV = null;
    /**
     * Shared scan position: each attach with a non-null view raises it by one, or sets it to the
     * chosen index when a handler is picked, and detach sets it back to 0.
     */
    private static int currentFallbackIndex = 0;

    private static final boolean enabledB = false;
    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = 0;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotA = -1;
    private static int slotB = -1;
    private static int slotC2 = -1;
    private static int slotD2 = -1;
    private static int slotE2 = -1;
    private static int slotF2 = -1;
    private static boolean loadedFlag = false;
    /**
     * Declared apart from the other handlers but forwarded sixth, between networkL and
     * leadBoltNetwork.
     */
    private static AdNetworkF networkM = null;

    static
    {
        // Math.max(0, 9) while enabledA is false, or Math.max(1, 9) if it were set, so the bound
        // is 9 either way.
        maxFallbackIndex = Math.max((enabledA ? 1 : 0), 9);
    }

    /**
     * Calls onResume on each created handler in the order H, I, J, K, L, M, leadBoltNetwork, then
     * O through V; a null field is skipped without error.
     */
    static void onActivityResumed(Activity activity)
    {
        boolean flag = networkH != null;
        if (flag)
        {
            networkH.onResume(activity);
        }
        flag = networkI != null;
        if (flag)
        {
            networkI.onResume(activity);
        }
        flag = networkJ != null;
        if (flag)
        {
            networkJ.onResume(activity);
        }
        flag = networkK != null;
        if (flag)
        {
            networkK.onResume(activity);
        }
        flag = networkL != null;
        if (flag)
        {
            networkL.onResume(activity);
        }
        flag = networkM != null;
        if (flag)
        {
            networkM.onResume(activity);
        }
        flag = leadBoltNetwork != null;
        if (flag)
        {
            leadBoltNetwork.onResume(activity);
        }
        flag = networkO != null;
        if (flag)
        {
            networkO.onResume(activity);
        }
        flag = networkP != null;
        if (flag)
        {
            networkP.onResume(activity);
        }
        flag = networkQ != null;
        if (flag)
        {
            networkQ.onResume(activity);
        }
        flag = networkR != null;
        if (flag)
        {
            networkR.onResume(activity);
        }
        flag = networkS != null;
        if (flag)
        {
            networkS.onResume(activity);
        }
        flag = networkT != null;
        if (flag)
        {
            networkT.onResume(activity);
        }
        flag = networkU != null;
        if (flag)
        {
            networkU.onResume(activity);
        }
        flag = networkV != null;
        if (flag)
        {
            networkV.onResume(activity);
        }
    }

    // Only reads each created network; none of them is called here.
    static void checkNetworksResume()
    {
        boolean flag = networkH != null;
        if (flag)
        {
            AdNetworkA network = networkH;
        }
        flag = networkI != null;
        if (flag)
        {
            AdNetworkB network = networkI;
        }
        flag = networkJ != null;
        if (flag)
        {
            AdNetworkC network = networkJ;
        }
        flag = networkK != null;
        if (flag)
        {
            AdNetworkD network = networkK;
        }
        flag = networkL != null;
        if (flag)
        {
            NoOpBannerHelper network = networkL;
        }
        flag = networkM != null;
        if (flag)
        {
            AdNetworkF network = networkM;
        }
        flag = leadBoltNetwork != null;
        if (flag)
        {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        flag = networkO != null;
        if (flag)
        {
            AdNetworkH network = networkO;
        }
        flag = networkP != null;
        if (flag)
        {
            NoOpAdHandler network = networkP;
        }
        flag = networkQ != null;
        if (flag)
        {
            AdNetworkJ network = networkQ;
        }
        flag = networkR != null;
        if (flag)
        {
            AdNetworkK network = networkR;
        }
        flag = networkS != null;
        if (flag)
        {
            AdNetworkL network = networkS;
        }
        flag = networkT != null;
        if (flag)
        {
            DisabledAdHelper network = networkT;
        }
        flag = networkU != null;
        if (flag)
        {
            NullAdHandler network = networkU;
        }
        flag = networkV != null;
        if (flag)
        {
            AdNetworkO network = networkV;
        }
    }

    /**
     * Calls onPause on the created handlers in the same fixed order as onActivityResumed, skipping
     * null fields.
     */
    static void onActivityPaused(Activity activity)
    {
        boolean flag = networkH != null;
        if (flag)
        {
            networkH.onPause(activity);
        }
        flag = networkI != null;
        if (flag)
        {
            networkI.onPause(activity);
        }
        flag = networkJ != null;
        if (flag)
        {
            networkJ.onPause(activity);
        }
        flag = networkK != null;
        if (flag)
        {
            networkK.onPause(activity);
        }
        flag = networkL != null;
        if (flag)
        {
            networkL.onPause(activity);
        }
        flag = networkM != null;
        if (flag)
        {
            networkM.onPause(activity);
        }
        flag = leadBoltNetwork != null;
        if (flag)
        {
            leadBoltNetwork.onPause(activity);
        }
        flag = networkO != null;
        if (flag)
        {
            networkO.onPause(activity);
        }
        flag = networkP != null;
        if (flag)
        {
            networkP.onPause(activity);
        }
        flag = networkQ != null;
        if (flag)
        {
            networkQ.onPause(activity);
        }
        flag = networkR != null;
        if (flag)
        {
            networkR.onPause(activity);
        }
        flag = networkS != null;
        if (flag)
        {
            networkS.onPause(activity);
        }
        flag = networkT != null;
        if (flag)
        {
            networkT.onPause(activity);
        }
        flag = networkU != null;
        if (flag)
        {
            networkU.onPause(activity);
        }
        flag = networkV != null;
        if (flag)
        {
            networkV.onPause(activity);
        }
    }

    // Only reads each created network; none of them is called here.
    static void checkNetworksDestroy()
    {
        boolean flag = networkH != null;
        if (flag)
        {
            AdNetworkA network = networkH;
        }
        flag = networkI != null;
        if (flag)
        {
            AdNetworkB network = networkI;
        }
        flag = networkJ != null;
        if (flag)
        {
            AdNetworkC network = networkJ;
        }
        flag = networkK != null;
        if (flag)
        {
            AdNetworkD network = networkK;
        }
        flag = networkL != null;
        if (flag)
        {
            NoOpBannerHelper network = networkL;
        }
        flag = networkM != null;
        if (flag)
        {
            AdNetworkF network = networkM;
        }
        flag = leadBoltNetwork != null;
        if (flag)
        {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        flag = networkO != null;
        if (flag)
        {
            AdNetworkH network = networkO;
        }
        flag = networkP != null;
        if (flag)
        {
            NoOpAdHandler network = networkP;
        }
        flag = networkQ != null;
        if (flag)
        {
            AdNetworkJ network = networkQ;
        }
        flag = networkR != null;
        if (flag)
        {
            AdNetworkK network = networkR;
        }
        flag = networkS != null;
        if (flag)
        {
            AdNetworkL network = networkS;
        }
        flag = networkT != null;
        if (flag)
        {
            DisabledAdHelper network = networkT;
        }
        flag = networkU != null;
        if (flag)
        {
            NullAdHandler network = networkU;
        }
        flag = networkV != null;
        if (flag)
        {
            AdNetworkO network = networkV;
        }
    }

    /**
     * Calls onDestroy on the created handlers in the same order; the fields are not cleared, so
     * the same handler objects are still reached by later lifecycle calls.
     */
    static void onActivityDestroyed(Activity activity)
    {
        boolean flag = networkH != null;
        if (flag)
        {
            networkH.onDestroy(activity);
        }
        flag = networkI != null;
        if (flag)
        {
            networkI.onDestroy(activity);
        }
        flag = networkJ != null;
        if (flag)
        {
            networkJ.onDestroy(activity);
        }
        flag = networkK != null;
        if (flag)
        {
            networkK.onDestroy(activity);
        }
        flag = networkL != null;
        if (flag)
        {
            networkL.onDestroy(activity);
        }
        flag = networkM != null;
        if (flag)
        {
            networkM.onDestroy(activity);
        }
        flag = leadBoltNetwork != null;
        if (flag)
        {
            leadBoltNetwork.onDestroy(activity);
        }
        flag = networkO != null;
        if (flag)
        {
            networkO.onDestroy(activity);
        }
        flag = networkP != null;
        if (flag)
        {
            networkP.onDestroy(activity);
        }
        flag = networkQ != null;
        if (flag)
        {
            networkQ.onDestroy(activity);
        }
        flag = networkR != null;
        if (flag)
        {
            networkR.onDestroy(activity);
        }
        flag = networkS != null;
        if (flag)
        {
            networkS.onDestroy(activity);
        }
        flag = networkT != null;
        if (flag)
        {
            networkT.onDestroy(activity);
        }
        flag = networkU != null;
        if (flag)
        {
            networkU.onDestroy(activity);
        }
        flag = networkV != null;
        if (flag)
        {
            networkV.onDestroy(activity);
        }
    }

    static void noOp()
    {
    }

    /**
     * With a null view nothing happens, not even a counter change; otherwise at most one fallback
     * handler is picked and loaded into the view.
     */
    @Override
    public final void attach(Activity activity, View view)
    {
        if (view != null)
        {
            // The counter rises before the scan, so each call starts one index past the previous
            // one; the first attach after detach scans from 1.
            int j = currentFallbackIndex;
            currentFallbackIndex = j + 1;
            AbstractAdHandler adhandler;
            int k = currentFallbackIndex;
            // LeadBolt is the only candidate and is chosen only while enabledA is set.
            while (true)
            {
                // Once k passes 9 the scan ends with no handler, and the view is left untouched.
                if (k > maxFallbackIndex)
                {
                    adhandler = null;
                    break;
                }
                if (!enabledA || k != -1)
                {
                    k++;
                    continue;
                }
                // Records the chosen index, so the next attach starts scanning just after it.
                currentFallbackIndex = k;
                // Lazy creation: one LeadBoltNetwork instance is built and then reused for every
                // later selection.
                if (leadBoltNetwork == null)
                {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                adhandler = leadBoltNetwork;
                break;
            }
            // The listener and fallback flag are set before the view swap and loadAd, so the
            // handler already carries them during its first load.
            if (adhandler != null)
            {
                adhandler.listener = this;
                adhandler.fallback = true;
            }
            if (adhandler != null)
            {
                // loadAd receives the view that replaceView returns, not the original placeholder;
                // a null result skips loading altogether.
                view = ViewUtils.replaceView(view, adhandler.getAdView());
                if (view != null)
                {
                    adhandler.loadAd(activity, view);
                }
            }
        }
    }

    @Override
    public final void detach()
    {
        // Example: three attaches with no handler picked leave the counter at 3; detach returns it
        // to 0, and the next attach raises it to 1 and scans from there.
        currentFallbackIndex = 0;
    }

}
