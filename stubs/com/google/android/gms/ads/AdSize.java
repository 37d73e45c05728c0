package com.google.android.gms.ads;

/** Stand-in for an ad's size in dp. */
public class AdSize {
    /** The 320 x 50 banner. */
    public static final AdSize a = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
