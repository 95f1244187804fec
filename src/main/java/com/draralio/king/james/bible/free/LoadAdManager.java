package com.draralio.king.james.bible.free;

/**
 * Gives the interstitial ad networks in their order, one per call, and null once every network
 * was given. A reset starts the order again from the first.
 */
final class LoadAdManager
{
    private static int nextIndex = 0;

    static InterstitialHelperBase nextInterstitialHelper()
    {
        InterstitialHelperBase helper = null;
        // Each call moves on; after the one network, every call gives null until reset.
        switch (nextIndex++)
        {
        case 0:
            helper = new AdManager();
            break;
        }
        return helper;
    }

    static void reset()
    {
        nextIndex = 0;
    }
}
