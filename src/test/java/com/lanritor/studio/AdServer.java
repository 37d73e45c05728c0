package com.lanritor.studio;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.util.function.Supplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Answers the Google ads SDK's requests in the tests, as its server would: a blank ad loads while
 * the device has an active network and fails to load without one, and a shown interstitial closes
 * at once. BaseAdView is shadowed, as Robolectric leaves AdView's own methods, which only call it,
 * as they are.
 */
public class AdServer {
    /** Posts the answer to a load and tells whether the ad loads; the listener is read when it runs. */
    static boolean answer(Supplier<AdListener> listener) {
        // The network is read when the load is asked for, not when the answer runs, so a later
        // loss of network does not turn the answer into a failure.
        boolean online = main.isNetworkConnected();
        // The answer is posted, so the listener hears of the load only after loadAd returns and
        // the main looper runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current == null) return;
            if (online) current.onAdLoaded();
            else current.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        });
        return online;
    }

    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class Banner extends ShadowViewGroup {
        @RealObject private ViewGroup view;

        @Implementation
        protected void loadAd(AdRequest request) {
            answer(((AdView) view)::getAdListener);
        }
    }

    @Implements(InterstitialAd.class)
    public static class Interstitial {
        @RealObject private InterstitialAd ad;
        private boolean loaded;

        @Implementation
        protected void loadAd(AdRequest request) {
            // A failed load leaves loaded as it was.
            if (answer(ad::getAdListener)) loaded = true;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            if (!loaded) return;
            // loaded is cleared before the close is posted, so isLoaded is false at once; a show
            // while not loaded posts no close.
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (ad.getAdListener() != null) ad.getAdListener().onAdClosed();
            });
        }
    }
}
