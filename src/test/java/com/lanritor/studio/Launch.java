package com.lanritor.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a launcher would, with Robolectric as its host, and prints its log. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent names the activity declared in the manifest, so the test follows the
        // manifest rather than naming a class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // A display creates the game view's surface; Robolectric's holder never does.
        SurfaceHolder holder = main.renderView.getHolder();
        main.renderView.surfaceCreated(holder);
        // This is called after surfaceCreated, in the order a display uses, and with the view's
        // own size.
        main.renderView.surfaceChanged(holder, PixelFormat.RGB_565, main.renderView.getWidth(), main.renderView.getHeight());
        // This runs five seconds of main-looper time, so delayed posts run and log too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
