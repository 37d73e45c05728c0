package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener; each event does nothing unless overridden. */
public class AdListener {
    /** An ad loaded. */
    public void a() {}

    /** An ad closed. */
    public void b() {}

    public void onAdFailedToLoad(int errorCode) {}
}
