/*
 * Hosts a game whose frames and sound are produced outside this class: onCreate sizes a
 * full-screen surface and an RGB_565 bitmap to the chosen orientation, passes them to m.j, then
 * sets up a banner, interstitials from three ad libraries and an optional on-screen keypad. The
 * game side reaches the activity through static bridge methods (drawRenderRect, writeAudio,
 * handleAction, handleSetting, the preference calls), which act through the static instance,
 * renderView and audio fields, so onCreate must run before any of them. UI requests are posted to
 * messageHandler as numeric codes. Touches, lifecycle and focus changes go to m.p as a code plus
 * coordinates. Leaving the app passes through exitPending, so an ad can be shown before finish.
 */
package com.lanritor.studio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.m;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class main extends Activity
{
	/**
	 * AdMob interstitial, created lazily by initInterstitial and reused by every later load and by
	 * exitApp.
	 */
	public static InterstitialAd interstitial = null;
	/**
	 * True only from creation until the first successful load, so only that first load shows
	 * itself.
	 */
	public static boolean showFirstInterstitial = false;

	/**
	 * Set just before an ad is shown on the way out; the close and dismiss callbacks clear it and
	 * then finish, so the app closes after the ad instead of under it.
	 */
	public static boolean exitPending = false;
	/**
	 * Set when a Chartboost interstitial was wanted but not yet cached; didCacheInterstitial shows
	 * it on arrival and didFailToLoadInterstitial falls back to other ads.
	 */
	public static boolean interstitialPending = false;
	public static Keypad keypad = null;

	public static main instance = null;
	public static View bannerView = null;
	public static AdView adView = null;

	/**
	 * When false no keypad is built, codes 3 and 4 do nothing and onTouchEvent skips keypad
	 * hit-testing.
	 */
	public static boolean keypadEnabled = true;

    /**
     * Codes: 1 hides and 2 shows the banner, 3 hides and 4 shows the keypad, 5 runs
     * showMoreAppsOrInterstitial, 6 runs showInterstitialOrCache, 7 loads the AdMob interstitial.
     * Codes 5 to 7 are ignored once onDestroy clears instance; unknown codes are dropped.
     */
    public static Handler messageHandler = new Handler() {
        public final void handleMessage(Message message) {
            if (message.what == 1)
            {
            	if (bannerView != null) bannerView.setVisibility(View.INVISIBLE);
            } else if (message.what == 2) {
            	if (bannerView != null) bannerView.setVisibility(View.VISIBLE);
            } else if (message.what == 3) {
    			if (keypadEnabled && keypad != null) keypad.hide();
            } else if (message.what == 4) {
            	if (keypadEnabled && keypad != null) keypad.show();
            } else if (message.what == 5) {
        		if (instance != null) showMoreAppsOrInterstitial();
            } else if (message.what == 7) {
        		if (instance != null) initInterstitial();
            } else if (message.what == 6) {
        		if (instance != null) showInterstitialOrCache();
            }
        }
    };

    public static void initInterstitial()
    {
        // The ad object is created once and later calls reuse it; showFirstInterstitial is set so
        // the first load that succeeds is shown automatically.
        if (interstitial == null)
        {
        	interstitial = new InterstitialAd(instance);
        	interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        	showFirstInterstitial = true;
        }
        if (interstitial != null) {
        	// Create ad request.
    		AdRequest adRequest = new AdRequest.Builder().build();
    		// Begin loading your interstitial.
    		interstitial.loadAd(adRequest);
    		
    		// Each call builds and sets a new listener, so the latest one handles the result of
    		// this load.
    		AdListener listener = new AdListener()
    		{
	            public final void onAdLoaded() {
	            	// Later loads, triggered by code 7, are not shown here; a StartApp ad is shown
	            	// instead, or the activity finishes if an exit is pending.
	            	if (interstitial.isLoaded() && showFirstInterstitial)
	            	{
	            		interstitial.show();
	            		showFirstInterstitial = false;
	            	} else {
	            		if (!exitPending) showStartAppAd();
	    				else {
	    					instance.finish();
	    				}
	            	}
	            }

	            // With an exit pending and no network the activity simply finishes; with a
	            // network, StartApp gets its back-press hook first. Without a pending exit a
	            // StartApp ad replaces the failed one.
	            public final void onAdFailedToLoad(int errorCode) {
	            	if (exitPending && isNetworkConnected() == false)
	            	{
	            		exitPending = false;
	            		instance.finish();            	        		
	            	} else if (exitPending) {
	            		exitPending = false;
	            		startAppAd.onBackPressed();
	            		instance.finish();
	            	} else {
	            		showStartAppAd();
	            	}
	            }

	            // Only an interstitial shown from exitApp finishes the activity on close.
	            public final void onAdClosed() {
	            	if (exitPending == true)
	            	{
	            		exitPending = false;
	            		instance.finish();
	            	}
	            }
	        };
	        interstitial.setAdListener(listener);
        }
    }
    
    /**
     * Tries ads in a fixed order: the Chartboost more-apps page, then a cached Chartboost
     * interstitial, then a reload of the AdMob interstitial through code 7. Before the delayed
     * first load has created the interstitial, nothing is shown.
     */
    public static void showMoreAppsOrInterstitial()
    {
		if (Chartboost.hasMoreApps("Default")) Chartboost.showMoreApps("Default");
		else if (Chartboost.hasInterstitial("Default")) Chartboost.showInterstitial("Default");
		else if (interstitial != null) messageHandler.sendEmptyMessageDelayed(7, 0L);
	}
	
    /**
     * When nothing is cached the request is remembered, so didCacheInterstitial shows the ad as
     * soon as caching completes. Caching is only asked for with a network, but the pending flag is
     * set either way.
     */
    public static void showInterstitialOrCache()
    {
		if (Chartboost.hasInterstitial("Default")) Chartboost.showInterstitial("Default");
		else {
			interstitialPending = true;
			if (isNetworkConnected()) Chartboost.cacheInterstitial("Default");
		}
    }
    
    /**
     * Posted rather than done inline because this runs from activity callbacks; it has no effect
     * until the banner has loaded once.
     */
    private static void showBanner() {
    	messageHandler.sendEmptyMessageDelayed(2, 0L);
    }

    public FrameLayout rootLayout = null;
    /**
     * Fixed orientation choice: onCreate makes width the longer side when true, and
     * onConfigurationChanged hides the window in the other orientation.
     */
    public boolean landscape = true;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come first: the ad objects, the keypad and the static helpers all use instance.
		instance = this;
        
        com.a.a.a_2.a("YOUR_ANALYTICS_API_KEY");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics (); 
        display.getMetrics(outMetrics);
        int width, height;
        
        if (landscape) 
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	        // The metrics may still describe the old orientation. For example, 720x1280 reported
	        // before rotation gives width 1280 and height 720, so the bitmap already matches the
	        // landscape layout.
	        width = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
	        height = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	        width = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	        height = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
        }
        
        rootLayout = new FrameLayout(this);
        audio = new AudioPlayer();
        // The bitmap is sized once here and never resized afterwards.
        renderView = new GameView(this, width, height, Bitmap.Config.RGB_565);
        
        m.j(Build.VERSION.SDK_INT, width, height, renderView.getBitmap(), new m());

        // The render view is added first, so the banner and keypad added later are drawn above it
        // in the FrameLayout.
        rootLayout.addView(renderView);
        setContentView(rootLayout);

        //ChartBoost Init
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(chartboostDelegate);
		Chartboost.onCreate(this);

		// Banner at top of the screen
		adView = new AdView(main.instance);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		AdListener listener = new AdListener()
		{
            public final void onAdLoaded() {
            	// Only the first load attaches the view; later loads of the same AdView reuse it.
            	// Size is 320x50 dp in pixels, e.g. density 2.0 gives 640x100. setAlpha exists
            	// only from Honeycomb on, hence the check.
            	if (bannerView == null)
    	    	{
    	    		float density = getResources().getDisplayMetrics().density;
    	    		int newWidth = (int) (320 * density);
    	    		int newHeight = (int) (50 * density);
    	    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
    	    		
    	    		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    	    		
    	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
    	    			adView.setAlpha(0.8f);
    	    		rootLayout.addView(adView, params);
    	    		// bannerView is set only after attaching, so codes 1 and 2 do nothing until a
    	    		// banner has loaded.
    	    		bannerView = adView;
    	    	}
            }

            public final void onAdFailedToLoad(int errorCode) {}
        };
		adView.setAdListener(listener);
        
		if (keypadEnabled) keypad = new Keypad(this, rootLayout);
        
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
		startAppAd = new StartAppAd(this);

		// Four seconds after start, code 7 creates and loads the AdMob interstitial, and that
		// first load shows itself.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessageDelayed(7, 0L);
			}
		}, 4000);
	}
	
	public static StartAppAd startAppAd = null;
	/**
	 * Shows the current StartApp ad, then starts loading the next one so a later call has one
	 * ready.
	 */
	public static void showStartAppAd() {
		if (startAppAd != null) {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	public void onStart()
	{
	    super.onStart();
	    Chartboost.onStart(this);
	    // Both Chartboost locations are cached on every start so the back and menu keys find ads
	    // ready.
	    Chartboost.cacheInterstitial("Default");
	    Chartboost.cacheMoreApps("Default");
	}
	
	public void onPause()
	{
		super.onPause();
		if (startAppAd != null) startAppAd.onPause();
		com.a.a.b.a(this);
		
		Chartboost.onPause(this);
		m.p(5, 0, 0); // MSG_APP_PAUSE
	}
	
	public void onResume()
	{
		super.onResume();
		if (startAppAd != null) startAppAd.onResume();
		com.a.a.b.b(this);

		Chartboost.onResume(this);
		m.p(6, 0, 0); // MSG_APP_RESUME
		
		// Runs on every resume, so a banner hidden by the "ads" setting becomes visible again.
		showBanner();
	}
	
	public void onStop()
	{
	    super.onStop();
	    Chartboost.onStop(this);
	}
	
	public void onDestroy()
	{
        // The ad view is destroyed whether or not it was ever attached as the banner.
        if (bannerView != null || adView != null) {
	        if (adView != null)
	        {
	        	adView.destroy();
	        	adView = null;
	        }
	    	bannerView = null;
        }

        m.p(7, 0, 0); // MSG_APP_DESTROY
		Chartboost.onDestroy(this);
		// After this, codes 5 to 7 are ignored, and static helpers that dereference instance must
		// not be called.
		instance = null;
        super.onDestroy();
    }

	//ChartBoost
	public ChartboostDelegate chartboostDelegate = new ChartboostDelegate(){
	
	    /*
	     * Shows the interstitial once it is cached, if one was requested.
	     */
	    public void didCacheInterstitial(String location) {
	        if (interstitialPending == true) {
	        	interstitialPending = false;
	        	Chartboost.showInterstitial("Default");
	        }
	    }
	    
	    // A failed pending request falls back to showMoreAppsOrInterstitial, which may show more
	    // apps or reload AdMob.
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	        if (interstitialPending == true) {
	        	interstitialPending = false;
	        	// Present another ad when this one failed
	        	showMoreAppsOrInterstitial();
	        }
	        super.didFailToLoadInterstitial(location, error);
	    }
	    
	    // exitApp may still show a loaded AdMob interstitial before the activity finishes.
	    public void didDismissInterstitial(String location) {
	    	if (exitPending) {
	    		exitPending = false;
	    		exitApp();
	    	}
	    }
	    
	    public void didDismissMoreApps(String location) {
	    	if (exitPending) {
	    		exitPending = false;
	    		exitApp();
	    	}
	    }
	    
	};
	
	/**
	 * If Chartboost does not consume the press, an exit ad is tried: interstitial first, then more
	 * apps, else exitApp. super.onBackPressed is never called, so the activity only ends through
	 * finish().
	 */
	public void onBackPressed() 
	{
		if (!Chartboost.onBackPressed())
		{
			if (Chartboost.hasInterstitial("Default"))
			{
				exitPending = true;
				Chartboost.showInterstitial("Default");
			} else if (Chartboost.hasMoreApps("Default"))
			{
				exitPending = true;
				Chartboost.showMoreApps("Default");
			}
			else exitApp();						
	    } 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The menu key shows an ad instead of a menu; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			showMoreAppsOrInterstitial();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean skipEvent = false;
		
		// Touches on the on-screen keypad buttons are not passed on to the game
		if (keypadEnabled && keypad != null && keypad.visible)
		{
			// The pointer index sits in the action's upper bits; a second finger's
			// ACTION_POINTER_DOWN (0x0105) shifted right by 8 gives 1. Plain down, move and up
			// give 0.
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (pointerIndex < event.getPointerCount())
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					int x = (int) event.getX(pointerIndex);
					int y = (int) event.getY(pointerIndex);
					for (int n = 0; n < keypad.buttons.size(); n++)
					{
						Keypad.KeyButton button = keypad.buttons.get(n);
						// Strict comparisons, so a touch exactly on a button edge misses it.
						if (x > button.getLeft() && x < button.getRight() && y > button.getTop() && y < button.getBottom())
						{
							// Remembering the pointer index lets the matching ACTION_POINTER_UP
							// release this button.
							button.setKeyDown(true);
							button.touchX = x;
							button.touchY = y;
							button.pointerIndex = pointerIndex;
							button.updateKey();
							skipEvent = true;
							break;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					// The last finger lifting releases the first button found still holding a
					// pointer, then the loop stops.
					for (int n = 0; n < keypad.buttons.size(); n++)
					{
						Keypad.KeyButton button = keypad.buttons.get(n);
						if (button.pointerIndex != -1)
						{
							button.setKeyDown(false);
							button.updateKey();
							button.pointerIndex = -1;
							skipEvent = true;
							break;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
				{
					int x = (int) event.getX(pointerIndex);
					int y = (int) event.getY(pointerIndex);
					for (int n = 0; n < keypad.buttons.size(); n++)
					{
						Keypad.KeyButton button = keypad.buttons.get(n);
						// A move over a button is swallowed but neither presses nor releases it.
						if (x > button.getLeft() && x < button.getRight() && y > button.getTop() && y < button.getBottom())
						{
							skipEvent = true;
							break;
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					for (int n = 0; n < keypad.buttons.size(); n++)
					{
						Keypad.KeyButton button = keypad.buttons.get(n);
						// Matched by the index stored at press time, not by position.
						if (button.pointerIndex == pointerIndex)
						{
							button.setKeyDown(false);
							button.updateKey();
							button.pointerIndex = -1;
							skipEvent = true;
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		}
		// Touches taken by the keypad go to the default handler instead of the game.
		if (skipEvent) return super.onTouchEvent(event);
		else {
			int iAction = event.getAction();  
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			// getAction is compared unmasked, so pointer-down and pointer-up of extra fingers fall
			// to super. Only the first pointer's coordinates reach the game.
			if (iAction == MotionEvent.ACTION_MOVE)
			{
				m.p(3, x, y); // MSG_TOUCH_MOVE
				return true;
			}
	        else if (iAction == MotionEvent.ACTION_DOWN)
	        {
				m.p(1, x, y); // MSG_TOUCH_DOWN
				return true;
	        }
	        else if (iAction == MotionEvent.ACTION_UP)
	        {
				m.p(2, x, y); // MSG_TOUCH_UP
				return true;
	        } else return super.onTouchEvent(event);
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Focus changes send the same codes as onResume and onPause, so the game can receive each
		// code from both paths.
		if (hasFocus) 
		{
			m.p(6, 0, 0); // MSG_APP_RESUME
			showBanner();
		} else 
			m.p(5, 0, 0); // MSG_APP_PAUSE
		super.onWindowFocusChanged(hasFocus);
	}
	
    public static boolean isNetworkConnected()
    {
    	// Needs a live instance; getActiveNetworkInfo returns null when no network exists, which
    	// reads as not connected.
    	ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(   Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
    
	/**
	 * An already loaded AdMob interstitial is shown with exitPending set, so onAdClosed finishes
	 * later; otherwise the activity finishes at once.
	 */
	private static void exitApp()
	{
        com.a.a.b.c(instance);
        if (interstitial != null && interstitial.isLoaded()){
        	exitPending = true;
        	interstitial.show();
        }
        else {
    		instance.finish();
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) 
	{
	    super.onConfigurationChanged(config);
	    // Hides the window while the device reports the orientation not chosen by landscape, and
	    // shows it again on return; other orientation values leave visibility as it was.
	    if (landscape)
	    {
		    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		    	setVisible(true);
		    else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
	    		setVisible(false);
	    } else {
		    if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
		    	setVisible(true);
		    else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		    	setVisible(false);
	    }
	}
 
	/**
	 * Presents frameBitmap: the bitmap is filled outside this class and copied onto the surface
	 * whenever drawBitmapRegion is called.
	 */
	public final class GameView extends SurfaceView implements SurfaceHolder.Callback 
    {
    	private Bitmap frameBitmap;
    	/**
    	 * Guards draws so they only happen between surfaceCreated and surfaceDestroyed.
    	 */
    	private boolean surfaceReady = false;
    	private int viewWidth;
    	private int viewHeight;
        private int pixelFormat;
        private SurfaceHolder surfaceHolder;
		
		public final Bitmap getBitmap() 
		{
			return frameBitmap;
		}

		public final void surfaceChanged(SurfaceHolder _holder, int width, int height, int format)
		{
            // Redraws the whole bitmap on any surface change so the new surface is not left blank.
            drawBitmapRegion(0, 0, viewWidth, viewHeight);          

             Log.d("GameView", "Update: width:" + viewWidth +  " height:" + viewHeight);
		}

		public final void surfaceDestroyed(SurfaceHolder _holder) 
		{
			surfaceReady = false;
		}
 
		public GameView(Context context, int w, int h, Bitmap.Config bitmapFormat) 
		{
			super(context);
			viewWidth = w;
			viewHeight = h;
            pixelFormat = PixelFormat.RGB_565;
            surfaceHolder = getHolder();

            surfaceHolder.addCallback(this);

            frameBitmap = Bitmap.createBitmap(w, h, bitmapFormat);
		}

		public final void surfaceCreated(SurfaceHolder _holder)
		{
	        // RGB_565 matches the bitmap config passed in by onCreate.
	        _holder.setFormat(pixelFormat);
	        surfaceReady = true;
	        Log.d("GameView", "surfaceCreated: width:" + viewWidth + " height:" + viewHeight);
		}

		/**
		 * Locks only the given rectangle, but draws the whole bitmap at the origin, so the lock's
		 * clip limits what changes; e.g. (0, 0, 100, 50) updates just that corner. Returns false
		 * when the surface isn't ready or the lock fails.
		 */
		public final boolean drawBitmapRegion(int left, int top, int right, int bottom)
		 {
	        if (surfaceReady == true)
	        {
	            Rect rect = new Rect(left, top, right, bottom);

		        Canvas canvas = surfaceHolder.lockCanvas(rect);
		        if (canvas !=null)
		        {
	               canvas.drawBitmap(frameBitmap, 0, 0, null);
		           surfaceHolder.unlockCanvasAndPost(canvas);
	               return true;
		        }	        	
	        }
	        return false;
		}
    }
	
	// Audio
	public final class AudioPlayer 
	{
		/**
		 * Null until startTrack succeeds; writeSamples dereferences it, so startTrack must come
		 * first.
		 */
		private AudioTrack track;
		private PlaybackListener playbackListener;
		private boolean muted;
		
		private final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener 
		{
			public final void onMarkerReached(AudioTrack _track)
			{
				m.s();
			}

			public final void onPeriodicNotification(AudioTrack _track) 
			{
				m.s();
			}
		}
		
		public AudioPlayer()
		{
			playbackListener = new PlaybackListener();
			muted = false;
		}
		
		public final void mute() 
		{
			muted = true;
		}
		
		public final void unmute() 
		{
			muted = false;
		}
		
		public final int writeSamples(short[] audioData, int size)
		{
			// Reports every sample as written while muted or not playing, so the caller keeps its
			// pace without sound.
			if (muted) return size;
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				return track.write(audioData, 0, size);
			else return size;
		}
		
		public final int startTrack(int sampleRate, int channelCount, int bitsPerSample, int bufferSize) 
		{
			// Any earlier track is stopped and released first, so at most one track exists.
			if (track != null) {
				track.stop();
				track.release();
				track = null;
			}
			int encoding = AudioFormat.ENCODING_PCM_16BIT;
			
			// Only 8 or 16 bits and 1 or 2 channels are accepted; anything else returns 0, leaving
			// no track, since the old one is already released.
			if (bitsPerSample == 8)
				encoding = AudioFormat.ENCODING_PCM_8BIT;
			else if (bitsPerSample != 16)
				return 0;
			
			int channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			if (channelCount == 1) channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else if (channelCount != 2) return 0;

			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
			int notificationPeriod = 4096;
			// The period defaults to 4096 frames; after raising bufferSize to the minimum it
			// becomes bufferSize over twice the bytes per frame. For example, 8192 bytes at 16-bit
			// stereo gives 8192 / 8 = 1024.
			if (bufferSize < minBufferSize) {
				bufferSize = minBufferSize;
				notificationPeriod = bufferSize / (2 * bitsPerSample * channelCount / 8);
			}
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encoding, bufferSize, AudioTrack.MODE_STREAM);
			track.setPlaybackPositionUpdateListener(playbackListener);
			track.setPositionNotificationPeriod(notificationPeriod);
			
			// Construction can fail to initialize; the track is released and 0 returned.
			if (track.getState() != AudioTrack.STATE_INITIALIZED) 
			{
				track.release();
				track = null;
				return 0;
			}
			track.play();
			return 1;
		}
		
		public final void stopTrack() 
		{
			if (track != null)
			{
				track.stop();
				track.release();
			}
			track = null;
		}
	}
	
	/**
	 * Static so the static bridge methods can reach them; both are set in onCreate.
	 */
	public static AudioPlayer audio = null;
	public static GameView renderView = null;
	
    /**
     * Mute and unmute only gate writes; the track itself keeps playing.
     */
    public static void resumeAudio(){audio.unmute();}
    public static void releaseAudio(){audio.stopTrack();}
    public static void pauseAudio(){audio.mute();}
    public static int initAudioTrack(int sampleRate, int channelCount, int bitsPerSample, int bufferSize){return audio.startTrack(sampleRate, channelCount, bitsPerSample, bufferSize);}
    public static int writeAudio(short[] audioData, int size){return audio.writeSamples(audioData, size);}
    
    /**
     * Calls made before onCreate has built the view are ignored.
     */
    public static void drawRenderRect(int left, int top, int right, int bottom)
    {
    	if (renderView != null) renderView.drawBitmapRegion(left, top, right, bottom);
    }
    
    public static String loadPreference(String file, String entry)
    {
    	// The "G-Sensor" file never touches storage: loading from it returns an empty string and
    	// saving to it always returns 1.
    	if (file.equalsIgnoreCase("G-Sensor")) return "";
        // A missing entry reads as an empty string.
        SharedPreferences prefs = instance.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Entries are read as strings from a private preference file named by the caller.
        return prefs.getString(entry, "");
    }
    
    /**
     * commit writes synchronously, and the method returns 1 whatever the outcome.
     */
    public static int savePreference(String file, String entry, String value)
    {
    	if (file.equalsIgnoreCase("G-Sensor"))
    	{
    		if (instance != null && entry.equalsIgnoreCase("G-State"))
    			value.equalsIgnoreCase("true");
    	} else {
        	SharedPreferences.Editor editor = instance.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        	editor.putString(entry, value);
        	editor.commit();
    	}
    	return 1;
    }
    
    /**
     * Keys are case-insensitive and each returns 1, known or not. UI work is posted to
     * messageHandler, "exit" finishes directly without an exit ad, and "scoreboard" does nothing.
     */
    public static int handleAction(String key){
    	if (key.equalsIgnoreCase("showinterstitial")) {
    		if (messageHandler != null) 
    			messageHandler.sendEmptyMessageDelayed(6, 0L);
    	} else if (key.equalsIgnoreCase("more")) {
    		if (messageHandler != null) 
    			messageHandler.sendEmptyMessageDelayed(5, 0L);
    	} else if (key.equalsIgnoreCase("showkeypad")) {
    		if (messageHandler != null) messageHandler.sendEmptyMessageDelayed(4, 0L);
    	} else if (key.equalsIgnoreCase("hidekeypad")) {
    		if (messageHandler != null) messageHandler.sendEmptyMessageDelayed(3, 0L);
    	} else if (key.equalsIgnoreCase("scoreboard")) {
    	} else if (key.equalsIgnoreCase("exit")) {
    		instance.finish();
    	}
    	return 1;
    }
    
	/**
	 * "sound" mutes or unmutes directly, "ads" shows or hides the banner through codes 2 and 1,
	 * and "url" opens the value. Values other than "true" or "false" are ignored, and "score" does
	 * nothing.
	 */
	static public int handleSetting(String key, String value) 
	{	  
		if (key.equalsIgnoreCase("score"))
		{
		} else if (key.equalsIgnoreCase("sound"))
		{
			if (value.equalsIgnoreCase("true")) audio.unmute();
			else if (value.equalsIgnoreCase("false")) audio.mute();
		} else if (key.equalsIgnoreCase("ads"))
		{
			if (value.equalsIgnoreCase("true"))
			{
				if (messageHandler != null) messageHandler.sendEmptyMessageDelayed(2, 0L);
			} else if (value.equalsIgnoreCase("false")) {
				if (messageHandler != null) messageHandler.sendEmptyMessageDelayed(1, 0L);
			}
		} else if (key.equalsIgnoreCase("url"))
		{
			// Uri.parse does not validate, and startActivity throws ActivityNotFoundException if
			// no app can view the URI.
			Uri myUri = Uri.parse(value);
			Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
		    instance.startActivity(intent);
		}
		return 1;
	}
}
