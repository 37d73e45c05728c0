package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp ad SDK's start; it contacts no server. */
public class StartAppSDK {
    public static void init(Activity activity, String devId, String appId, boolean returnAds) {}
}
