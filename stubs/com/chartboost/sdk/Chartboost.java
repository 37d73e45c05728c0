/*
 * Caches ad locations in static sets only while the activity's network is connected, and posts
 * each delegate event to the main looper, dropping it if no delegate is set.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK. Ads are blank and kept by location: caching works while the
 * device is online, and a shown ad closes at once, so none is ever left on screen.
 */
public class Chartboost {
    private static Activity activity;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> moreApps = new HashSet<>();

    /** Starts the SDK afresh: nothing is cached. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        interstitials.clear();
        moreApps.clear();
    }

    public static void setLoggingLevel(CBLogging.Level level) {}

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    /** Tells whether an ad on screen took the back key; none ever stays on screen. */
    public static boolean onBackPressed() {
        // Always false here; the real SDK returns true when it closes an ad on screen.
        return false;
    }

    public static void cacheInterstitial(final String location) {
        if (online()) {
            interstitials.add(location);
            post(() -> delegate.didCacheInterstitial(location));
        } else {
            post(() -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND));
        }
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (interstitials.remove(location)) post(() -> delegate.didDismissInterstitial(location));
    }

    public static void cacheMoreApps(String location) {
        if (online()) moreApps.add(location);
    }

    public static boolean hasMoreApps(String location) {
        return moreApps.contains(location);
    }

    public static void showMoreApps(final String location) {
        if (moreApps.remove(location)) post(() -> delegate.didDismissMoreApps(location));
    }

    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) event.run();
        });
    }
}
