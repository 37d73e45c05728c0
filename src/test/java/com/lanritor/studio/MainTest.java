/*
 * Drives the game activity under Robolectric, with AdServer's shadows answering Google ad loads,
 * and checks what reaches the engine by reading the log tag "m" that class m writes each call
 * under. Each test clears main's static fields, builds a fresh activity and runs its start-up
 * work. It then feeds the activity touches, keys, lifecycle steps, engine actions and settings.
 * Posted work is run with idle() or idleFor() before the results are read. Network loss is
 * simulated through the shadow ConnectivityManager, which the Chartboost class here reads before
 * it caches.
 */
package com.lanritor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.chartboost.sdk.Chartboost;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * With these shadows, banner and interstitial loads succeed or fail by network state and answer on
 * the main looper, so no ad server is needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdServer.Banner.class, AdServer.Interstitial.class})
public class MainTest {
    private ActivityController<main> controller;
    private main activity;
    // Silent samples for writeAudio: its return is 0 when they reach Robolectric's track and 64
    // while sound is paused or muted.
    private final short[] samples = new short[64];

    @Before
    public void start() {
        // main's static fields outlive an activity.
        main.interstitial = null;
        // The reset comes before setup(), which runs onCreate, so the new activity starts from
        // these values rather than from an earlier test's.
        main.showFirstInterstitial = main.exitPending = main.interstitialPending = false;
        main.keypad = null;
        main.bannerView = main.adView = null;
        controller = Robolectric.buildActivity(main.class).setup();
        activity = controller.get();
        // Runs the work that start-up posted, so each test begins from a settled activity.
        idle();
    }

    private static void idle() {
        // Runs only tasks already due and leaves the looper clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForInterstitialRequest() {
        // Advances the looper clock by 4 seconds and runs delayed tasks; the first test shows
        // main.interstitial is still null before this and set after, so the request is posted with
        // a delay of at most 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void offline() {
        // With no active network, the Chartboost class fails every cache call.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The engine's calls since the last look. */
    private static List<String> engine() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("m")) calls.add(item.msg);
        // Clearing the log makes each call return only later calls, so a bare engine() call drops
        // start-up traffic before a test looks.
        ShadowLog.clear();
        return calls;
    }

    /** Touches the window with one finger for each x, y pair; the action's pointer is the last. */
    private void touch(int action, int... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int n = 0; n < count; n++) {
            properties[n] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so finger n keeps id n in every event.
            properties[n].id = n;
            coords[n] = new MotionEvent.PointerCoords();
            coords[n].x = xy[2 * n];
            coords[n].y = xy[2 * n + 1];
        }
        // The acting pointer's index goes into the action's upper bits: with two pairs and
        // ACTION_POINTER_DOWN (5) the action becomes 5 | 1 << 8 = 261, naming the second finger,
        // while one pair leaves the action unchanged.
        int pointer = (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Dispatching through the activity lets the window's views see the event first; the keypad
        // buttons are not clickable, so it reaches the activity's own touch handling.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | pointer, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static int[] centre(View view) {
        // Midpoint of the view's bounds in its parent, halves rounded down; the buttons sit in
        // rootLayout, and touches aim at these points.
        return new int[] {(view.getLeft() + view.getRight()) / 2, (view.getTop() + view.getBottom()) / 2};
    }

    @Test
    public void startsFullscreenInLandscapeAndRequestsTheInterstitialLater() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The engine is expected to get landscape sizes however the display reports them: metrics
        // of 320 by 470 give width 470 and height 320.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The last pair is the frame bitmap's size, so that bitmap is expected to match the render
        // size.
        assertTrue(engine().contains("j " + Build.VERSION.SDK_INT + " " + width + " " + height + " " + width + "x" + height));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity.rootLayout, main.renderView.getParent());
        assertEquals(5, main.keypad.buttons.size());
        assertNull(main.interstitial);
        waitForInterstitialRequest();
        assertNotNull(main.interstitial);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framesReachTheSurfaceOnlyWhileItExists() {
        // An 8 by 8 bitmap plays the screen; reading its centre pixel tells whether a frame was
        // copied.
        final Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Robolectric's holder has no canvas; this one draws into a bitmap, as a display would.
        ShadowSurfaceView.FakeSurfaceHolder display = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }
        };
        // Drawing is expected to lock this holder, placed in renderView's surfaceHolder field.
        ReflectionHelpers.setField(main.renderView, "surfaceHolder", display);
        main.renderView.getBitmap().eraseColor(Color.RED);
        main.drawRenderRect(0, 0, 8, 8);
        // Before surfaceCreated nothing is drawn, so the pixel keeps its initial 0.
        assertEquals(0, screen.getPixel(4, 4));
        main.renderView.surfaceCreated(display);
        main.drawRenderRect(0, 0, 8, 8);
        assertEquals(Color.RED, screen.getPixel(4, 4));
        main.renderView.surfaceDestroyed(display);
        main.renderView.getBitmap().eraseColor(Color.BLUE);
        main.drawRenderRect(0, 0, 8, 8);
        // After surfaceDestroyed the blue frame is not drawn and the screen keeps red.
        assertEquals(Color.RED, screen.getPixel(4, 4));
    }

    @Test
    public void soundPlaysAndMutes() {
        // A 24-bit sample size is rejected with 0, as are 3 channels in the next line.
        assertEquals(0, main.initAudioTrack(22050, 2, 24, 4096));
        assertEquals(0, main.initAudioTrack(22050, 3, 16, 4096));
        // 2 bytes is no whole 16-bit stereo frame: the track is built only if it is raised.
        assertEquals(1, main.initAudioTrack(44100, 2, 16, 2));
        assertEquals(1, main.initAudioTrack(22050, 1, 8, 4096));
        // Robolectric's track takes no shorts, so a write that reaches it counts 0.
        assertEquals(0, main.writeAudio(samples, 64));
        main.pauseAudio();
        // Writes while paused report all 64 samples without reaching the track.
        assertEquals(64, main.writeAudio(samples, 64));
        main.resumeAudio();
        assertEquals(0, main.writeAudio(samples, 64));
        AudioTrack track = ReflectionHelpers.getField(main.audio, "track");
        // Pausing the track itself, not through pauseAudio, also yields 64, so writeAudio goes by
        // the track's own play state too.
        track.pause();
        assertEquals(64, main.writeAudio(samples, 64));

        // The platform posts a periodic notification from the track.
        engine();
        // postEventFromNative is the private static entry the native side calls, with the track
        // passed by weak reference.
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, 4),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        idle();
        // The posted event is expected to reach the engine as one "s" once the looper runs it.
        assertEquals(List.of("s"), engine());
        main.releaseAudio();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void preferencesAreSavedAndLoadedButTheGSensorIsNot() {
        // A missing key loads as an empty string, not null.
        assertEquals("", main.loadPreference("scores", "best"));
        assertEquals(1, main.savePreference("scores", "best", "1200"));
        assertEquals("1200", main.loadPreference("scores", "best"));
        assertEquals(1, main.savePreference("G-Sensor", "G-State", "true"));
        // Saves under G-Sensor still report 1, yet nothing is stored and the load gives an empty
        // string.
        assertEquals("", main.loadPreference("G-Sensor", "G-State"));
        assertTrue(activity.getSharedPreferences("G-Sensor", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void engineActionsShowAdsToggleTheKeypadAndExit() {
        main.handleAction("showinterstitial");
        idle();
        assertFalse(Chartboost.hasInterstitial("Default"));
        // None is cached now: one is cached, then shown.
        main.handleAction("showinterstitial");
        idle();
        // interstitialPending is expected to be false once a cached ad has been shown.
        assertFalse(main.interstitialPending);
        assertFalse(Chartboost.hasInterstitial("Default"));
        main.handleAction("more");
        idle();
        assertFalse(Chartboost.hasMoreApps("Default"));
        // Actions take effect only after idle(), so they are expected to post their work to the
        // main thread.
        main.handleAction("hidekeypad");
        idle();
        assertFalse(main.keypad.visible);
        // INVISIBLE keeps each button's place in the layout while hiding it.
        assertEquals(View.INVISIBLE, main.keypad.buttons.get(0).getVisibility());
        main.handleAction("showkeypad");
        idle();
        assertEquals(View.VISIBLE, main.keypad.buttons.get(0).getVisibility());
        // scoreboard returns 1 without finishing the activity.
        assertEquals(1, main.handleAction("scoreboard"));
        assertFalse(activity.isFinishing());
        main.handleAction("exit");
        // exit is expected to finish at once, with no idle() needed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterstitialAskedForOfflineFallsBackWhenItsCachingFails() {
        offline();
        main.handleAction("showinterstitial");
        main.handleAction("showinterstitial");
        idle();
        // Offline both caching attempts fail, so the ask stays pending.
        assertTrue(main.interstitialPending);
        // Chartboost caches again on start, and fails offline.
        controller.pause().stop().start();
        idle();
        assertFalse(main.interstitialPending);
        // Offline no more-apps page can be cached as a fallback either.
        assertFalse(Chartboost.hasMoreApps("Default"));
    }

    @Test
    public void engineSettingsMuteToggleTheBannerAndOpenUrls() {
        main.handleSetting("ads", "false");
        idle();
        assertEquals(View.INVISIBLE, main.bannerView.getVisibility());
        main.handleSetting("ads", "true");
        idle();
        assertEquals(View.VISIBLE, main.bannerView.getVisibility());
        main.initAudioTrack(22050, 1, 16, 4096);
        main.handleSetting("sound", "false");
        // Muting makes writes report 64, as while paused.
        assertEquals(64, main.writeAudio(samples, 64));
        main.handleSetting("sound", "true");
        assertEquals(0, main.writeAudio(samples, 64));
        assertEquals(1, main.handleSetting("url", "https://example.com/more"));
        // The started intent is recorded by the shadow rather than opened.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/more"), opened.getData());
    }

    @Test
    public void touchesGoToTheEngine() {
        engine();
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        touch(MotionEvent.ACTION_MOVE, 170, 110);
        touch(MotionEvent.ACTION_UP, 170, 110);
        // Messages 1, 3 and 2 carry down, move and up, each with the raw window coordinates.
        assertEquals(List.of("p 1 160 100", "p 3 170 110", "p 2 170 110"), engine());
    }

    @Test
    public void keypadButtonsPressAndReleaseKeysFingerByFinger() {
        // Indexes 0, 1 and 2 are Up, Left and Right, in Keypad's order of addButton calls.
        int[] up = centre(main.keypad.buttons.get(0));
        int[] left = centre(main.keypad.buttons.get(1));
        int[] right = centre(main.keypad.buttons.get(2));
        engine();
        touch(MotionEvent.ACTION_DOWN, up[0], up[1]);
        touch(MotionEvent.ACTION_UP, up[0], up[1]);
        touch(MotionEvent.ACTION_DOWN, left[0], left[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN, left[0], left[1], right[0], right[1]);
        // POINTER_UP names the second finger, so only Right is released and Left stays down with
        // no release message.
        touch(MotionEvent.ACTION_POINTER_UP, left[0], left[1], right[0], right[1]);
        assertEquals(List.of("p 4 " + KeyEvent.KEYCODE_DPAD_UP + " 1", "p 4 " + KeyEvent.KEYCODE_DPAD_UP + " 0",
                "p 4 " + KeyEvent.KEYCODE_DPAD_LEFT + " 1", "p 4 " + KeyEvent.KEYCODE_DPAD_RIGHT + " 1",
                "p 4 " + KeyEvent.KEYCODE_DPAD_RIGHT + " 0"), engine());
    }

    @Test
    public void aHiddenKeypadPassesTouchesOn() {
        int[] up = centre(main.keypad.buttons.get(0));
        main.handleAction("hidekeypad");
        idle();
        engine();
        touch(MotionEvent.ACTION_DOWN, up[0], up[1]);
        // A hidden button's area gives a plain touch at the same coordinates instead of a key.
        assertEquals(List.of("p 1 " + up[0] + " " + up[1]), engine());
    }

    @Test
    public void pauseResumeFocusAndDestroyReachTheEngine() {
        // The banner is hidden first, so the check after resume shows that resuming shows it
        // again.
        main.handleSetting("ads", "false");
        idle();
        engine();
        controller.pause();
        assertEquals(List.of("p 5 0 0"), engine());
        controller.resume();
        idle();
        assertEquals(List.of("p 6 0 0"), engine());
        assertEquals(View.VISIBLE, main.bannerView.getVisibility());
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        // Losing and regaining window focus send the same pause and resume messages.
        assertEquals(List.of("p 5 0 0", "p 6 0 0"), engine());
        controller.pause().stop().destroy();
        // Destroy sends 7 among other calls, hence contains rather than equality.
        assertTrue(engine().contains("p 7 0 0"));
    }

    @Test
    public void backExitsThroughAChartboostInterstitial() {
        activity.onBackPressed();
        assertTrue(main.exitPending);
        // The Chartboost interstitial was shown and so left the cache, but the exit waits for its
        // dismiss.
        assertFalse(Chartboost.hasInterstitial("Default"));
        assertFalse(activity.isFinishing());
        idle();
        // The dismiss posted by Chartboost finishes the activity once the looper runs it.
        assertTrue(activity.isFinishing());
        assertTrue(Chartboost.hasMoreApps("Default"));
    }

    @Test
    public void menuKeyShowsEachAdInTurnThenBackExitsThroughTheGoogleInterstitial() {
        waitForInterstitialRequest();
        // The event is null here, so main is expected not to read it for the menu key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertFalse(Chartboost.hasMoreApps("Default"));
        // The first press shows the more-apps page; the second shows the Chartboost interstitial,
        // and the third loads the Google one.
        assertTrue(Chartboost.hasInterstitial("Default"));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertFalse(Chartboost.hasInterstitial("Default"));
        assertFalse(main.interstitial.isLoaded());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        idle();
        assertTrue(main.interstitial.isLoaded());
        activity.onBackPressed();
        // Back shows the loaded Google interstitial; its close, posted by AdServer, finishes the
        // activity after idle().
        assertFalse(main.interstitial.isLoaded());
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsAttachedAtTheTopCentre() {
        assertSame(main.adView, main.bannerView);
        assertSame(activity.rootLayout, main.bannerView.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) main.bannerView.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are 320 by 50 dp scaled by density: at 1.5 the banner is 480 by 75 pixels.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
        assertEquals(0.8f, main.bannerView.getAlpha(), 0.001f);
    }

    @Test
    public void theFirstInterstitialIsShownAndLaterOnesFallBackOrFinishAnExit() {
        waitForInterstitialRequest();
        // It was loaded online, so it is no longer loaded only because it was shown.
        assertFalse(main.interstitial.isLoaded());
        main.initInterstitial();
        idle();
        // Online, AdServer posts onAdLoaded, so after idle() the new ad is loaded and not shown.
        assertTrue(main.interstitial.isLoaded());
        assertFalse(activity.isFinishing());
        main.exitPending = true;
        main.initInterstitial();
        idle();
        // With an exit pending, the next load is expected to end the activity rather than wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedInterstitialFinishesAPendingExitOffline() {
        offline();
        waitForInterstitialRequest();
        assertFalse(main.interstitial.isLoaded());
        assertFalse(activity.isFinishing());
        main.exitPending = true;
        main.initInterstitial();
        idle();
        assertFalse(main.exitPending);
        // Offline, AdServer posts onAdFailedToLoad, and that failure is expected to clear the
        // pending exit and finish.
        assertTrue(activity.isFinishing());
    }

    private void rotate(int orientation) {
        // A copy of the current configuration with only the orientation changed.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void theActivityIsHiddenInTheOrientationItDidNotAskFor() {
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        // The same instance means the activity handles the change itself instead of being
        // recreated.
        assertSame(activity, controller.get());
        // mVisibleFromClient is Activity's private flag that setVisible sets; in portrait it is
        // expected false.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "mVisibleFromClient"));
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "mVisibleFromClient"));
    }
}
