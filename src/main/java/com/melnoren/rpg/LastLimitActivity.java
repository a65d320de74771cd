/*
 * Hosts the game on Android: it creates the FeastOfWar MIDlet, swaps game Displayables into a
 * LinearLayout and drives the MIDlet lifecycle from activity callbacks. onStart posts a start
 * message that retries every 100 ms until no older activity still holds the app and the width is
 * known; only then does it call startApp. onStop cancels that message and pauses the MIDlet. UI
 * changes are posted to the main looper, and the system bars are hidden only while no non-canvas
 * view is shown. Static counters coordinate overlapping activity instances during a restart.
 */
package com.melnoren.rpg;

import Base.FeastOfWar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.instantapps.InstantApps;
import com.welvoto.framework.FrameWork;
import com.welvoto.support.Size;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

@SuppressWarnings("unused")
public class LastLimitActivity extends Activity{
	
	public final static String LASTLIMIT_PREFS_ALL = "lastlimit.prefs.all";
	
	TimerTask animateScaleTask;
	private Timer animateScaleTimer;
	private FeastOfWar feastOfWar;
	
	/**
	 * Goes up in onStart and down in onStop; onDestroy exits the process when it reaches zero.
	 */
	public static int aliveActivitiesCounter = 0; 
	private Handler forStartHandler;
	/**
	 * Counts created activities whose teardown has not finished. onCreate adds one and onDestroy
	 * removes one 800 ms later, and a start waits while the count is above 1.
	 */
	public static int startAppHolder = 0;
	public static LastLimitActivity instance;
	private ExecutorService savePrefExecutor;
	public float currentScaleModificator = 1;
	
	/**
	 * Null until isInstantApp first asks, after which it caches the answer.
	 */
	private Boolean cachedIsInstantApp = null;
	
	/**
	 * Each branch sets one window flag and clears its opposite, so the two are never both set;
	 * both hosted views are then asked to lay out again.
	 */
	public void updateFullscreenStatus(boolean newFullscreen){
		//ensure that mode applyed
		if(newFullscreen){
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}else{
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(currentSetnView != null)
			currentSetnView.requestLayout();
		if(currentActiveCanvasView != null)
			currentActiveCanvasView.requestLayout();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Counted first, so this instance's start waits for any older instance that is still
		// tearing down.
		startAppHolder++;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		updateFullscreenStatus(true);
		setContentView(R.layout.main);
        instance = this;
		feastOfWar = new FeastOfWar();
		savePrefExecutor = Executors.newSingleThreadExecutor();
        
        SharedPreferences lastlimitSettings = getSharedPreferences(LastLimitActivity.LASTLIMIT_PREFS_ALL, 0);
        // Restores the last saved scale, with 1 as the default on first run;
        // SaveScaleModificatorRunnable writes the same key.
        currentScaleModificator = lastlimitSettings.getFloat("currentScaleModificator", 1);
        
        // startApp reads this property into the MIDlet's platform field, so it is set before any
        // start message can fire.
        System.setProperty("microedition.platform", getDeviceName());
        
		forStartHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Retries in 100 ms steps while an older activity is still counted or realWidth is
				// still negative, so startApp runs with one live instance and a known width.
				if(startAppHolder > 1 || realWidth < 0){
					sendEmptyMessageDelayed(0, 100);
				}else{
					Log.i("FeastOfWar", "feastOfWar.startApp");
					feastOfWar.startApp();
				}
			}
		};
		
		
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
			
			@SuppressLint("NewApi")
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When the system bars come back (fullscreen flag cleared),
				// apply the wanted visibility again.
		        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
		        	applySystemUIVisibility();
				}
			}
		});
		
	}
	
	
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // A model that already begins with the manufacturer is used alone: maker "foo" with
		  // model "foo X1" gives "Foo X1", and with model "X1" it gives "Foo X1" too.
		  if(model.startsWith(manufacturer)){
		    return capitalize(model);
		  }else{
		    return capitalize(manufacturer) + " " + model;
		  }
	}
	
	
	private String capitalize(String s) {
		  // Null or empty input gives an empty string; only the first character can change.
		  if(s == null || s.length() == 0)
		    return "";
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first))
		    return s;
		  else
		    return Character.toUpperCase(first) + s.substring(1);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		aliveActivitiesCounter++;
		Log.i("LastLimit", "onStart");
		// Starting is handed to forStartHandler instead of done here so that it can wait for a
		// previous instance.
		forStartHandler.sendEmptyMessageDelayed(0, 100);
	}
	

	
	@Override
	protected void onStop() {
		super.onStop();
		aliveActivitiesCounter--;
		Log.i("LastLimit", "onStop");
		// Drops a pending start, so an activity stopped quickly does not start the MIDlet after
		// pausing it.
		forStartHandler.removeMessages(0);
		feastOfWar.pauseApp();
	}	
	
	
	
	
	@Override
	public void onBackPressed() {
		//do nothing, access by web view button
	}
	
	
	@Override
	protected void onDestroy() {

		try {
			// Each shutdown step is guarded so that one failure does not skip destroyApp or
			// super.onDestroy.
			savePrefExecutor.shutdownNow();
		} catch (Exception e) {
		}
		try {
			feastOfWar.destroyApp(false);
		} catch (Exception e) {
		}
		
		super.onDestroy();
		// With no started activity left, the process exits here, so the delayed release below only
		// runs while another activity is alive, as during restart.
		if(aliveActivitiesCounter == 0){
			//clear resources
			Runtime.getRuntime().exit(0);
		}
		
		//wait old app and release it
		//to begin new
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

			@Override
			public void run() {
				// Releases this instance's hold 800 ms later, which lets a newer activity's
				// waiting start message go ahead.
				startAppHolder--;
			}
		}, 800);
	}
		

	/**
	 * Any message sent here closes the activity, with finish running on the main looper.
	 */
	public Handler closeActivityHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	
	/**
	 * Takes a Displayable in msg.obj and keeps at most one canvas view and one other view in the
	 * layout. A non-canvas view is inserted first and disables the canvas view until it is
	 * removed. Sending the canvas already shown only removes the other view; the canvas view is
	 * not added again.
	 */
	public Handler setCurrentViewHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);

			//remove old view
			if(currentSetnView != null){
				layout.removeView(currentSetnView);
				currentSetnView = null;
				//enable canvas everytime when non canvas view removed
				if(currentActiveCanvas != null)
					currentActiveCanvas.getHisView().setEnabled(true);
			}
			
			//add new view if needed
			boolean mustChangeView = false;
			Displayable x = (Displayable)msg.obj;
			if(x instanceof Canvas){
				if(x != currentActiveCanvas){
					// A different canvas replaces the old one, whose view is removed before the
					// new view is added.
					currentActiveCanvas = null;
					if(currentActiveCanvasView != null){
						layout.removeView(currentActiveCanvasView);
						currentActiveCanvasView = null;		
					}
					mustChangeView = true;
				}
			}else{
				mustChangeView = true;
			}
			
			
			if(mustChangeView){
				View nv = x.getHisView();
				layout.addView(nv, 0);
				nv.requestFocus();
				if(x instanceof Canvas){
					currentActiveCanvas = (Canvas)x;
					currentActiveCanvasView = nv;
				}else{
					currentSetnView = nv;
					if(currentActiveCanvas != null)
						currentActiveCanvas.getHisView().setEnabled(false);
				}
			}
			
			// Depends on currentSetnView, so it has to follow the view swap above.
			applySystemUIVisibility();
			
			x.onSetEvent();
			
			//apply ui visibility once more after a small delay
			new Handler(getMainLooper()).postDelayed(new Runnable(){

				@Override
				public void run() {
					applySystemUIVisibility();	
				}
			}, 300);
		}
	};
	
	
	private Canvas currentActiveCanvas = null; 		
	private View currentActiveCanvasView = null;		
	/**
	 * Non-null while a non-canvas view is shown; applySystemUIVisibility decides bar visibility
	 * from it.
	 */
	private View currentSetnView = null;
	
	/**
	 * Both start at -1; forStartHandler holds the start while realWidth is negative.
	 */
	public int realWidth = -1;
	public int realHeight = -1;
	
	/**
	 * State read by ScaleAnimationTask: the duration in ms, the start time and the scale range it
	 * interpolates across.
	 */
	int animateScaleWorkTime = 300;
	long animateScaleStartTime = 0;
	float animateScaleFrom = 0;
	float animateScaleTo = 0;
	
	
	/**
	 * Both fix methods set the modifier to getMinScale, which returns 1 whatever view, canvas or
	 * flag is passed.
	 */
	public void fixCurScaleModificatorFinal(View forView, Canvas canvas){
		currentScaleModificator = getMinScale();
	}
	
	public void fixCurScaleModificatorTemp(View forView, boolean forceChangeSize){
			currentScaleModificator = getMinScale();
	}
	
	
	
	public float getMinScale(){
		return 1f;
	}
	

	/**
	 * Returns 1, so getGameScreenSize gives the real size unchanged.
	 */
	public float getScreenScale(){
		return 1f;
	}
	
	public float getPreferScreenScale(){			
		return 1f;
	}
	
	public int appledResWidth = -1;
	public int appledResHeight = -1;
	
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Pauses the MIDlet and places a WebView with a close button at the top right first in the
	 * main layout. The back key or the button removes it, destroys the WebView and sends
	 * forStartHandler a message, which resumes through startApp once the start conditions hold.
	 */
	public void startBrowser(final String urlAddress) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				feastOfWar.pauseApp();
				final LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
				final RelativeLayout relativeLayout = new RelativeLayout(LastLimitActivity.this);
				final WebView webView = new WebView(LastLimitActivity.this);		
				webView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							new Handler(LastLimitActivity.this.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									layout.removeView(relativeLayout);	
									webView.destroy();
									forStartHandler.sendEmptyMessage(0);
								}
							});
							return true;
						}
						return false;
					}
				});
				webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
				relativeLayout.addView(webView);
				
				
				final ImageView button = new ImageView(LastLimitActivity.this);
				button.setImageResource(android.R.drawable.ic_delete);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Handler(LastLimitActivity.this.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								layout.removeView(relativeLayout);	
								webView.destroy();
								forStartHandler.sendEmptyMessage(0);
							}
						});
					}
				});
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				button.setLayoutParams(layoutParams);
				relativeLayout.addView(button);
					
				webView.loadUrl(urlAddress);
				layout.addView(relativeLayout, 0);
				webView.requestFocus();
			}
		});
	}
	
	
	public Handler showToastH = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(instance, (String)msg.obj, Toast.LENGTH_SHORT).show();			
		}
	};
	
	/**
	 * Can be called from any thread: the toast is shown on the main looper, with the static
	 * instance as context.
	 */
	public void showToast(String text){
		Message msg = new Message();
		msg.obj = text;
		showToastH.sendMessage(msg);			
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The framework sees each result first; only results it does not handle reach the default
		// handling.
		if (!FrameWork.getInstance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The new activity's start waits in forStartHandler until this instance's startAppHolder hold
	 * is released after onDestroy.
	 */
	public void restart(){
		Intent i = new Intent(this, LastLimitActivity.class);
		startActivity(i);
		finish();
	}
	
	
	
	/**
	 * Divides by the screen scale and rounds up: with scale 1, 720x1280 stays 720x1280, and before
	 * the size is known the result is -1x-1.
	 */
	public Size getGameScreenSize() {
		return new Size((int)Math.ceil(realWidth / getScreenScale()),
						(int)Math.ceil(realHeight / getScreenScale()));
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			applySystemUIVisibility();
		}		
	}
	
	
	private void applySystemUIVisibility(){
		//hide bottom bar only if game runned
		if(currentSetnView == null){
			hideSystemUI();
		}else{
			showSystemUI();
		}
	} 
	
	/**
	 * Has no effect below API 19.
	 */
	private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
		if(Build.VERSION.SDK_INT >= 19)
			getWindow().getDecorView().setSystemUiVisibility(
		            View.SYSTEM_UI_FLAG_LAYOUT_STABLE

		            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

		            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

		            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

		            | View.SYSTEM_UI_FLAG_FULLSCREEN
		            
		            | 0x00001000// SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		            );
    }
	
	
	/**
	 * Has no effect below API 19.
	 */
	private void showSystemUI() {
		if(Build.VERSION.SDK_INT >= 19)
			getWindow().getDecorView().setSystemUiVisibility(
	            View.SYSTEM_UI_FLAG_VISIBLE);
    }
	
	
	
	
	/**
	 * The first call asks the Instant Apps package manager; later calls return the cached Boolean.
	 */
	public boolean isInstantApp(){
		if(cachedIsInstantApp == null)
			cachedIsInstantApp = InstantApps.getPackageManagerCompat(instance).isInstantApp();
		return cachedIsInstantApp;
	}
	
	


	
};
