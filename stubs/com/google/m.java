package com.google;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Stand-in for the game engine, which is not rebuilt here: it logs each call and its arguments
 * under the tag "m" and does nothing else.
 */
public class m {
    public m() {}

    /** Starts the engine with the render size and the bitmap that its frames are drawn into. */
    public static void j(int sdkInt, int width, int height, Bitmap frame, m callbacks) {
        Log.d("m", "j " + sdkInt + " " + width + " " + height + " " + frame.getWidth() + "x" + frame.getHeight());
    }

    /** Posts a message to the engine: 1 to 3 touches, 4 a key, 5 pause, 6 resume, 7 destroy. */
    public static void p(int message, int x, int y) {
        Log.d("m", "p " + message + " " + x + " " + y);
    }

    /** Asks the engine for more sound. */
    public static void s() {
        Log.d("m", "s");
    }
}
