package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;

/**
 * Stand-in for a Google Mobile Ads request. Ads are blank: a load succeeds whenever the device has
 * an active network.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }

    /**
     * Posts the outcome of a load to the main looper and tells whether it loads. The listener is
     * asked for when the post runs, as callers set it after loading.
     */
    boolean load(Context context, final Supplier<AdListener> listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current == null) return;
            if (online) current.a();
            else current.onAdFailedToLoad(2); // ERROR_CODE_NETWORK_ERROR
        });
        return online;
    }
}
