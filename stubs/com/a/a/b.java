package com.a.a;

import android.content.Context;

/** Stand-in for the analytics SDK's session calls; it records nothing. */
public class b {
    /** The app pauses. */
    public static void a(Context context) {}

    /** The app resumes. */
    public static void b(Context context) {}

    /** The app exits. */
    public static void c(Context context) {}
}
