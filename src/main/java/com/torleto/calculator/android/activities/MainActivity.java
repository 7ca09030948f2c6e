/*
 * A lock screen where the user drags the content to the right. Letting go past 60% of the
 * content's width opens either the code-entry screen or the calculator, chosen by a stored flag;
 * letting go earlier slides the content back. On creation it also reports the device's form
 * factor, OS release and screen metrics once as an HTTP GET. When there is no network, or the
 * report fails, a single-thread scheduler retries hourly until a shared-preferences flag records
 * success or the activity is destroyed. The drag fields are shared by the touch listener and
 * onRestart.
 */
package com.torleto.calculator.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.calculator.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
	
	// The sliding content, moved back into place on restart
	private View wellcomeContent = null;
	
	/**
	 * Duration in milliseconds of each slide-back animation.
	 */
	private int translationTime = 400;
	/**
	 * Zero marks the start of a new gesture: the next touch event measures 60% of the view width
	 * into it and records the starting margin and X.
	 */
	private float threshold = 0f;
	private int initialLeftMargin = 0;
	private float initialX = 0f;
	/**
	 * Offset in pixels of the current drag animation, so that the next animation, a release or a
	 * restart slides on from where the content was left.
	 */
	private float lastTranslation = 0f;
	/**
	 * True while a slide-back animation runs; the touch listener swallows every event until it
	 * ends.
	 */
	public boolean animating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locked);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
		
		TextView unlockText = (TextView) this.findViewById(R.id.unlock_text);
        unlockText.setTypeface(tf);
		
		this.wellcomeContent = this.findViewById(R.id.wellcome_content);
        
        // Set the touch listener for the unlock figure.
        this.wellcomeContent.setOnTouchListener(slideToUnlockTouchListener);
        
        // Send the statistics once, retrying later when there is no network
        SharedPreferences prefs = getSharedPreferences(MainActivity.CALCULATOR_PREFS, Context.MODE_PRIVATE);
	    // Absent on first launch, so the report is attempted then; it becomes true only after a
	    // successful send.
	    boolean hasSentStatistics = prefs.getBoolean(MainActivity.HAS_SENT_STATISTICS, false);
	    
	    if(!hasSentStatistics) {
	    	if(isNetworkConnected()) {
		    	// The report runs off the main thread because it does blocking network I/O; any
		    	// exception is only printed, and the retry comes from inside
		    	// sendStatisticsToServer.
		    	Thread thread = new Thread(
		        		new Runnable(){
		        			public void run() {
		        				try {
		        					sendStatisticsToServer();
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}    
		        			}
		        		}
		        );
		        thread.start();
	    	}
	    	else {
	    		scheduleSendStatistics();
	    	}
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/** Called when the activity is called again after it has been 'stoped'. */
	@Override
	public void onRestart() {
		super.onRestart();
		
		// From Honeycomb on, the content is moved by fill-after translate animations and its
		// layout stays put; older versions move it by changing its left margin instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Slides back from the last offset, which is then spent.
			TranslateAnimation anim = new TranslateAnimation(this.lastTranslation, 0f, 0, 0f);
			this.lastTranslation = 0f;
	 		anim.setDuration(this.translationTime);
	 		anim.setFillAfter(true);
	 		anim.setInterpolator(new AccelerateInterpolator());
			
			this.wellcomeContent.startAnimation(anim);
		}
		else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.wellcomeContent.getLayoutParams();
	        params.leftMargin = 0;
	        this.wellcomeContent.setLayoutParams(params);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The retries end with this screen; the next launch tries again.
		if (scheduler != null)
			scheduler.shutdownNow();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context and not from this activity.
	 */
	public void unlockMainActivity() {
		// Check if the user has entered the code
	    SharedPreferences prefs = getSharedPreferences(MainActivity.CALCULATOR_PREFS, Context.MODE_PRIVATE);
	    boolean hasCode = prefs.getBoolean(MainActivity.HAS_CODE, false);
	    
		Context context = getApplicationContext();
		Intent intent;
	    if(!hasCode) {
	    	intent = new Intent(context, WellcomeActivity.class);
	    }
	    else {
	    	intent = new Intent(context, CalculatingActivity.class);
	    }
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}
	
	private View.OnTouchListener slideToUnlockTouchListener = new View.OnTouchListener() {
		private float downX;
		
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returning true still consumes the event, so a drag cannot start during the
			// slide-back.
			if(animating)
				return true;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();

			float eventx = event.getRawX();
	    	// Positive when the finger is left of where it went down and negative when it is to
	    	// the right; a rightward drag gives a negative value.
	    	float deltaX = downX - eventx;
	    	
			if (threshold == 0f) {
				threshold = 0.6f * v.getWidth();
				initialLeftMargin = params.leftMargin;
				initialX = eventx;
			}

			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				downX = eventx;
				break;

			case MotionEvent.ACTION_UP:
				// Only a rightward drag longer than the threshold unlocks. Example: width 500
				// gives threshold 300; down at 100 and up at 450 gives deltaX -350, so it unlocks.
				if (Math.abs(deltaX) > threshold && deltaX < 0f) {
					unlockMainActivity();
				} else { 
					// Reset the figure to the original position!
					threshold = 0f;
					
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {						
						// No rightward offset was applied, so there is nothing to animate back.
						if(lastTranslation <= 0)
							break;
						
						TranslateAnimation anim = new TranslateAnimation(lastTranslation, 0f, 0, 0f);
						lastTranslation = 0f;
				 		anim.setDuration(translationTime);
				 		anim.setFillAfter(true);
				 		anim.setInterpolator(new AccelerateInterpolator());
				 		anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
				 			
				 			@Override
							public void onAnimationStart(Animation animation) {
				 				animating = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationEnd(Animation animation) {
								animating = false;
							}
				 		});
						
						v.startAnimation(anim);
					}
					else {
						params.leftMargin = initialLeftMargin;
					 	v.setLayoutParams(params);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// The content follows the finger only while it is right of the down point and its
				// raw X is still below the threshold value.
				if (deltaX < 0f && eventx < threshold) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// Moves left of the gesture's start are ignored, so the content never
						// slides left of its resting place.
						if(eventx - initialX <= 0)
							break;
						
						TranslateAnimation anim = new TranslateAnimation(lastTranslation, eventx - initialX, 0, 0f);
						anim.setFillAfter(true);
						// Starts the animation on the next frame.
						anim.setStartTime(Animation.START_ON_FIRST_FRAME);
	                    v.startAnimation(anim);
	                    lastTranslation = eventx - initialX; 
	                }
					else {
						// Older versions place the content's left edge at the raw finger X.
						params.leftMargin = (int) eventx;
						v.setLayoutParams(params);
					}

				}
				break;

			}

			return true;
		}
	};
	
    /** Check if network connection is active. */
    private boolean isNetworkConnected() {
      ConnectivityManager cm =
    		  (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();

      // The device counts as connected whenever an active network is reported.
      return ni != null;
    }
	
    private void sendStatisticsToServer() {
    	String system = "android";
    	String type;
		if(this.getResources().getBoolean(R.bool.isTablet))
			type = "tablet";
		else
			type = "phone";
		String version = android.os.Build.VERSION.RELEASE;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a 720 by 1280 screen at 320 dpi this gives
		// "width_720_x_heigth_1280_screendensity_320".
		String extra = "width_" + Integer.toString(dm.widthPixels) + "_x_heigth_" + Integer.toString(dm.heightPixels) + "_screendensity_" + Integer.toString(dm.densityDpi);
		try {
			// Each value is URL-encoded before it goes into the query string.
			system = URLEncoder.encode(system, "UTF-8");
			type = URLEncoder.encode(type, "UTF-8");
			version = URLEncoder.encode(version, "UTF-8");
			extra = URLEncoder.encode(extra, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e("DEBUGGING-STATISTICS-SERVER", "Fail!: " + ex.getMessage());
			// Asks for the hourly retry; if a scheduler already exists, this does nothing.
			scheduleSendStatistics();
			return;
		}
		
		String url = "http://statistics.example/index.php?system=" + system + "&type=" + type + "&version=" + version + "&extra=" + extra;
	    HttpClient client = new DefaultHttpClient(); 
	    
	    try{ 
	        HttpGet httpget = new HttpGet(url); 
	        ResponseHandler <String> responseHandler = new BasicResponseHandler(); 
	        client.execute(httpget, responseHandler); 
	    } 
	    catch(Exception ex){ 
	        Log.e("DEBUGGING-STATISTICS-SERVER", "Fail!: " + ex.getMessage());
	        scheduleSendStatistics();
	        return;
	    } 
	    finally {
	        // Runs on success and on failure, so the client's connections are always released.
	        client.getConnectionManager().shutdown();
	    }
	    
	    // Remember that the statistics have been sent
	    SharedPreferences prefs = getSharedPreferences(MainActivity.CALCULATOR_PREFS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(MainActivity.HAS_SENT_STATISTICS, true);
	    // commit writes the flag synchronously, before the scheduler is shut down.
	    editor.commit();
	    // No retry is needed any more.
	    if (scheduler != null)
	    	scheduler.shutdown();
    }
    
    /**
     * The first call starts the one scheduler and later calls leave it running. Its first run
     * comes an hour later and one follows every 3600 seconds, until a report is stored or this
     * screen is destroyed.
     */
    private synchronized void scheduleSendStatistics() {
    	if (scheduler != null)
    		return;
    	// Every hour the device will retry of send the statistics.
    	scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
          public void run() {
	    	   	// Check if has been sent the statistics
	     	    SharedPreferences prefs = MainActivity.this.getSharedPreferences(MainActivity.CALCULATOR_PREFS, Context.MODE_PRIVATE);
	     	    // The flag is checked again because an earlier run may already have stored it.
	     	    boolean hasSentStatistics = prefs.getBoolean(MainActivity.HAS_SENT_STATISTICS, false);
	     	    
	     	    if(!hasSentStatistics)
	     	    	sendStatisticsToServer();
          	}
       	}, 3600, 3600, TimeUnit.SECONDS);
    }
    
    private ScheduledExecutorService scheduler = null;
    
    /**
     * These key strings match the ones in WellcomeActivity, so both screens share the same
     * preference file and code flag.
     */
    private static final String HAS_SENT_STATISTICS = "HAS_SENT_STATISTICS";
    private static final String CALCULATOR_PREFS = "CALCULATOR_PREFS";
    private static final String HAS_CODE = "HAS_CODE";
}
