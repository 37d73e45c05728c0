package com.startapp.android.publish;

import android.content.Context;

/** Stand-in for a StartApp ad; it loads and shows nothing. */
public class StartAppAd {
    public StartAppAd(Context context) {}

    public void showAd() {}

    public void loadAd() {}

    public void onBackPressed() {}

    public void onPause() {}

    public void onResume() {}
}
