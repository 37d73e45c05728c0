package com.google.android.gms.ads;

/** Stand-in for an ad's size. */
public class AdSize {
    /** The 320 x 50 dp banner. */
    public static final AdSize a = new AdSize();
}
