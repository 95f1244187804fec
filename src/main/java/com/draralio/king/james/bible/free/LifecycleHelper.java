/*
 * Coordinates ads through static state shared by every activity. It tracks the current activity,
 * takes interstitial networks one by one from LoadAdManager, and initializes the chosen one. It
 * shows interstitials at most once per five-minute gap, stored in SharedPreferences. It moves to
 * the next network after an init failure or repeated not-ready results. Lifecycle callbacks are
 * also forwarded to Configuration and AxisError, and banners go through bannerManager's handler.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class LifecycleHelper
{

    public LifecycleHelper()
    {
    }

    /**
     * Each created activity becomes the current one and triggers a fresh interstitial init.
     */
    static void onActivityCreated(Activity activity)
    {
        currentActivity = activity;
        initializeInterstitial(activity);
    }

    /**
     * Returns false when bannerManager has no banner handler; otherwise returns the handler's
     * showAd result, called with Direction.NONE.
     */
    public static boolean showBanner(Activity activity, ViewGroup viewgroup)
    {
        AxisError.init();
        Direction direction = Direction.NONE;
        AxisError.init();
        AbstractAdHandler abstractadhandler = bannerManager.getBannerHandler();
        boolean flag;
        if(abstractadhandler != null)
            flag = abstractadhandler.showAd(activity, viewgroup, direction);
        else
            flag = false;
        return flag;
    }

    /**
     * Returns true only when the helper reports an ad was shown; in every other case a non-null
     * runnable runs synchronously before the method returns.
     */
    public static boolean showInterstitialAd(Activity activity, Runnable runnable)
    {
        boolean flag = false;
        // Lazy retry: the init runs here if no network was ready or the last init failed.
        if(interstitialHelper == null || !interstitialInitialized)
        {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activity);
        }
        if(interstitialHelper != null && interstitialInitialized)
        {
            SharedPreferences sharedpreferences = activity.getSharedPreferences("com.draralio.king.james.bible.free.interstitial", Context.MODE_PRIVATE);
            long l;
            boolean flag1;
            // The default of -1 means a fresh install passes this check right away.
            if(System.currentTimeMillis() > sharedpreferences.getLong("interstitialAdExpiration", -1L))
                flag1 = true;
            else
                flag1 = false;
            if(flag1)
            {
                if(interstitialHelper.isReady())
                {
                    android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("com.draralio.king.james.bible.free.interstitial", Context.MODE_PRIVATE).edit();
                    // no further interstitial for the next five minutes
                    l = System.currentTimeMillis() + 300000L;
                    editor.putLong("interstitialAdExpiration", l);
                    editor.apply();
                    // nextInt(3) yields 0 to 2, so the stored count is 2, 3 or 4.
                    int j = 2 + (new Random()).nextInt(3);
                    android.content.SharedPreferences.Editor editor1 = activity.getSharedPreferences("com.draralio.king.james.bible.free.interstitial", Context.MODE_PRIVATE).edit();
                    editor1.putInt("interstitialAdEventCount", j);
                    editor1.apply();
                    // the helper now owns the callback, so it is not run here
                    flag = interstitialHelper.showInterstitial(activity, runnable);
                    runnable = null;
                } else
                {
                    // The counter is reset only when a network is switched. When it reaches 4, the
                    // next network is chosen, and its init happens on the next call or activity
                    // start.
                    if(++notReadyCount > 3)
                    {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        if(!flag && runnable != null)
            runnable.run();
        return flag;
    }

    /**
     * Clearing interstitialInitialized makes the next show or start reinitialize. If
     * nextInterstitialHelper returns null, the null checks elsewhere skip showing ads.
     */
    static void selectNextInterstitialNetwork()
    {
        notReadyCount = 0;
        interstitialInitialized = false;
        interstitialHelper = LoadAdManager.nextInterstitialHelper();
    }

    /**
     * Resets the static state of all four ad managers.
     */
    static void detachAll()
    {
        LoadAdManager.reset();
        ResultListener.reset();
        AxisError.reset();
        Configuration.reset();
    }

    static void onActivityStarted(Activity activity)
    {
        Configuration.onActivityStarted();
        AxisError.onActivityStarted();
        // Re-inits when a different activity starts, or when the last init did not succeed.
        if(activity != currentActivity || !interstitialInitialized)
        {
            currentActivity = activity;
            initializeInterstitial(activity);
        }
        if(activity != currentActivity && !interstitialInitialized)
        {
            currentActivity = activity;
            initializeInterstitial(activity);
        }
        // The helper's start hook runs only for the current activity, and only when trackLifecycle
        // is set.
        if(currentActivity == activity && interstitialHelper != null)
        {
            if(InterstitialHelperBase.trackLifecycle)
            {
                InterstitialHelperBase.onStart(activity);
            }
        }
    }

    static void onActivityPaused(Activity activity)
    {
        Configuration.onActivityPaused();
        AxisError.onActivityPaused();
        // Forwards onStop for the current activity whenever a helper exists.
        if(currentActivity == activity && interstitialHelper != null)
        {
            InterstitialHelperBase.onStop(activity);
        }
    }

    /**
     * Ads are enabled in every case.
     */
    static boolean isAdsEnabled()
    {
        return true;
    }

    static void onActivityResumed(Activity activity)
    {
        Configuration.onActivityResumed(activity);
        AxisError.onActivityResumed(activity);
    }

    static void onActivityStopped(Activity activity)
    {
        Configuration.onActivityStopped(activity);
        AxisError.onActivityStopped(activity);
    }

    /**
     * Clearing currentActivity stops the static field from keeping a destroyed activity alive.
     */
    static void onActivityDestroyed(Activity activity)
    {
        Configuration.onActivityDestroyed(activity);
        AxisError.onActivityDestroyed(activity);
        if(currentActivity == activity)
        {
            if(interstitialHelper != null)
            {
                interstitialHelper.destroy(activity);
            }
            currentActivity = null;
        }
    }

    static void checkActivity(Activity activity)
    {
    }

    /**
     * The init flag is cleared first, so any path that does not finish a successful init leaves it
     * false.
     */
    private static void initializeInterstitial(Activity activity)
    {
        interstitialInitialized = false;
        if(interstitialHelper == null)
        {
            Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }
        if(interstitialHelper != null)
        {
            boolean flag;
            // start loading when the pause between ads ends within five minutes
            if(activity.getSharedPreferences("com.draralio.king.james.bible.free.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1L) - System.currentTimeMillis() < 300000L)
                flag = true;
            else
                flag = false;
            // Example: with no ad shown yet, the stored -1 makes the difference negative, so
            // loading starts. One millisecond after an ad, the difference is 299999, which is also
            // below the limit.
            if(flag)
            {
                // A failed init gets one retry with the next network; if that also fails,
                // interstitialInitialized stays false.
                boolean flag1 = interstitialHelper.initializeInterstitial(activity);
                if(!flag1)
                {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    selectNextInterstitialNetwork();
                    if(interstitialHelper != null)
                    {
                        flag1 = interstitialHelper.initializeInterstitial(activity);
                    }
                }
                interstitialInitialized = flag1;
            }
        }
    }

    /**
     * Shared by all lifecycle callbacks; it is nulled when that activity is destroyed.
     */
    private static Activity currentActivity;
    private static com.draralio.king.james.bible.free.InterstitialHelperBase interstitialHelper;
    private static boolean interstitialInitialized = false;
    private static int notReadyCount = 0;
    /**
     * Its banner handler supplies the ads that showBanner displays.
     */
    private static AxisError bannerManager = new AxisError();
    private static Configuration configuration = new Configuration();
    private static LoadAdManager loadAdManager = new LoadAdManager();
    private static ResultListener resultListener = new ResultListener();
}
