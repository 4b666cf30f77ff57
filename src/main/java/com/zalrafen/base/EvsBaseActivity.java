/*
 * Base activity that places subclass layouts inside a shared frame, then positions and scales that
 * frame from EvsConfiguration and keeps it in step with configuration changes. onCreate sets the
 * base layout while setContentView still passes through, then flips mTreatAsBase so later content
 * goes into the frame. onResume reapplies the layout and registers a screenshot receiver that
 * onPause unregisters; onDestroy drops the configuration listener and context. Control callbacks
 * are logged. onDown also closes the activity, and the reduce hooks animate the frame's scale.
 */
package com.zalrafen.base;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrafen.R;
import com.zalrafen.environment.ConfigurationChanged;
import com.zalrafen.environment.EvsConfiguration;
import com.zalrafen.utilities.Snapshot;

public abstract class EvsBaseActivity extends EvsFullScreenBaseActivity {

	private static final String TAG = "EvsBaseActivity";

	/**
	 * True until onCreate has set the base layout. While true, setContentView forwards to the
	 * platform; after that, it inflates into the content holder.
	 */
	private boolean mTreatAsBase = true;
	
	private FrameLayout _main ;
	/**
	 * Last applied origin, so a null coordinate passed to UpdateScreenOrigion leaves that axis
	 * where it was.
	 */
	private int mCurrentOrigionX, mCurrentOrigionY;
	private EvsExceptionHandler mExceptionHandler = null;
	private TextView mScreenPosText;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prepare configuration
		EvsConfiguration.Default().setContext(this);		

		Log.d(TAG, "onCreate " + getPackageName() + " " + getClass().getName());
		
		// Runs after the configuration gets its context, because it reads origin, size and border
		// settings from it.
		initAppearance();
		
		// Cleared only after the base layout is set, so the base layout passes straight to the
		// platform. Any later setContentView, such as a subclass's, then lands inside the content
		// holder.
		mTreatAsBase = false;

		mExceptionHandler = new EvsExceptionHandler(getApplicationContext());
		mExceptionHandler.init();
	}
	
	protected void initAppearance(){
		
		// Runs while mTreatAsBase is still true, so this call installs the base layout itself.
		setContentView(R.layout.vg_base_activity_layout);
		_main = (FrameLayout) findViewById(R.id.vgbase_content_holder);
		mScreenPosText = (TextView) findViewById(R.id.screenPosLabel);

		// ui
		UpdateScreenBorder(EvsConfiguration.Default().ShowBorders());
		
		int x = EvsConfiguration.Default().getScreenOriginX(); 
		int y = EvsConfiguration.Default().getScreenOriginY(); 
		
		// Origin and size are applied right after the views are found, because both methods
		// dereference _main.
		UpdateScreenOrigion(x, y);
		UpdateScreenSize(EvsConfiguration.Default().getScreenWidth(), EvsConfiguration.Default().getScreenHeight());

		setFullScreenOnly();		

		// register for changes
		EvsConfiguration.Default().registerForConfigurationUpdates(mConfigChangedListener);
		
	}
	
	private final ConfigurationChanged mConfigChangedListener = new ConfigurationChanged() {
		// Posting to _main runs the updates through the view's message queue. If the frame does
		// not exist yet, the change is ignored and onResume applies current values later.
		public void onConfigurationChanged() {
			if(_main!=null){
				_main.post(new Runnable() {
					@Override public void run() {
						UpdateScreenOrigion(EvsConfiguration.Default().getScreenOriginX(), EvsConfiguration.Default().getScreenOriginY());
						UpdateScreenSize(EvsConfiguration.Default().getScreenWidth(), EvsConfiguration.Default().getScreenHeight());
						UpdateScreenBorder(EvsConfiguration.Default().ShowBorders());
					}
				});
			}
			
		}
	};

	private float _scaleFactor = 1;
	private void UpdateScreenSize(Integer screenWidth, Integer screenHeight) {
			//divide by the original screen width to get the x scaleFactor needed to scale the content view
			float scaleX = screenWidth/(float) Constants.SCREEN_WIDTH;
			//divide by the original screen height to get the y scaleFactor needed to scale the content view
			float scaleY = screenHeight/(float) Constants.SCREEN_HEIGHT;
			// The larger ratio is used for both axes so the content keeps its aspect. For example,
			// 800 by 480 gives scaleX 1.25 and scaleY 1.0, so both axes scale by 1.25.
			_scaleFactor = Math.max(scaleX, scaleY);
			// Scale is only set when it differs; the label is refreshed either way.
			if (_scaleFactor != _main.getScaleX()){
				_main.setScaleX(_scaleFactor);
				_main.setScaleY(_scaleFactor);
			}
			updatePosLabel();
	}
	
	private void updatePosLabel(){
		if(mScreenPosText != null){
			// The zoom shows as a whole percent, so a factor of 1.25 prints "Z: 125%".
			mScreenPosText.setText(" X: " + mCurrentOrigionX + ", Y: " + mCurrentOrigionY + ", Z: " + (int)(_scaleFactor*100) + "% ");
		}
	}
	
	private void UpdateScreenBorder(boolean showBorders) {
		// The debug border also shows the position label, refreshed at once; the production border
		// hides it.
		if(showBorders){
			_main.setBackgroundResource(R.drawable.border_debug);
			if(mScreenPosText != null){
				mScreenPosText.setVisibility(View.VISIBLE);
				updatePosLabel();
			}
		}
		else{
			_main.setBackgroundResource(R.drawable.border_production);
			if(mScreenPosText != null){
				mScreenPosText.setVisibility(View.GONE);
			}
		}
	}

	private void UpdateScreenOrigion(Integer origionX, Integer origionY) {
		// A null coordinate keeps the previous value for that axis; the callers in this class
		// always pass values.
		if(origionX != null)
			mCurrentOrigionX = origionX;
		
		if(origionY != null)
			mCurrentOrigionY = origionY;
		
		_main.setX(mCurrentOrigionX);
		_main.setY(mCurrentOrigionY);
		
		updatePosLabel();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume " + getPackageName() + " " + getClass().getName());
		
		// Borders, origin and size are read again on every resume, not only through the change
		// listener.
		UpdateScreenBorder(EvsConfiguration.Default().ShowBorders());
		
		int x = EvsConfiguration.Default().getScreenOriginX(); 
		int y = EvsConfiguration.Default().getScreenOriginY(); 
		
		UpdateScreenOrigion(x, y);
		
		UpdateScreenSize(EvsConfiguration.Default().getScreenWidth(), EvsConfiguration.Default().getScreenHeight());
		
		// Registered here and unregistered in onPause, so screenshot requests are handled only
		// while resumed; the pair must stay balanced.
		registerForImageCapturing();
		
		super.onResume();
	}
	
	// snapshot section
	
	private final BroadcastReceiver mScreenCaptureReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Captures the content holder, not the whole window.
			final View vToSave = findViewById(R.id.vgbase_content_holder);
			
			if(vToSave==null) {
				Log.d(TAG, "mScreenCaptureReceiver: no view to save");
				return;
			}
		
			if(action.equals(Snapshot.SCREEN_BROADCAST_REQUEST_INTENT)) {
				Snapshot.saveScreenshotAndNotify(EvsBaseActivity.this, vToSave);
			} else if(action.equals(Snapshot.SCREEN_SNAPSHOT_REQUEST_INTENT)) {
				// The file name comes from the request's extra and goes to Snapshot as is.
				String fName = intent.getStringExtra(Snapshot.SCREEN_EXTRA_SNAPSHOT_FILE_NAME);
				Snapshot.saveViewToSdcard(vToSave, fName);
			}
		}
	};
	
	private void registerForImageCapturing() {
		// The snapshot cache is cleared each time the activity resumes, before requests are
		// accepted.
		Snapshot.cleanCache();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Snapshot.SCREEN_BROADCAST_REQUEST_INTENT);
		filter.addAction(Snapshot.SCREEN_SNAPSHOT_REQUEST_INTENT);
		
		registerReceiver(mScreenCaptureReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause " + getPackageName() + " " + getClass().getName());

		// Mirrors the registration in onResume.
		unregisterReceiver(mScreenCaptureReceiver);
		
		super.onPause();
	}
	
	///// on-reduce & on-reduce-finished section
	
	/** Animates the content view shrinking */
	protected void onReduced() {
		// Starts the shrink animation.
		activeReduceContentView();
	}
	
	protected void onUnReduced() {
		Log.d(TAG, "onUnReduced called");
		activeUnReduceContentView();		
	}
	
	protected void onUnReducedFinished() {
		Log.d(TAG, "onUnReducedFinished called");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy : [" + this + "] - " + getPackageName() + " " + getClass().getName());

		// The listener is removed before the configuration context is cleared.
		EvsConfiguration.Default().unregisterFormConfigurationUpdates(mConfigChangedListener);
		EvsConfiguration.Default().clearContext();
		
		super.onDestroy();		
	}

	@Override
	public void onUp() {
		Log.d(TAG, "onUp");
		super.onUp();
	}

	protected void onDownCompleted() {
		
	}
	
	@Override
	public void onDown() {
		super.onDown();
		Log.d(TAG, "onDown");
		
		// When the inherited flag is set, the activity manager is asked to close this package
		// before the activity goes back.
		if(mReportEventsToActivityManager)
			mActivityManager.requestActivityClose(getPackageName());
				
		// The onDownCompleted hook runs before onBackPressed. An exception from either is printed
		// and swallowed.
		try {
			onDownCompleted();
			onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTap() {
		super.onTap();
		Log.d(TAG, "onTap");
		
	}

	@Override
	public void onForward() {
		super.onForward();
		Log.d(TAG, "onForward");
	}

	@Override
	public void onBackward() {
		super.onBackward();
		Log.d(TAG, "onBackward");
	}
	
	
	@Override
	public void setContentView(int layoutResID) {
		
		if (mTreatAsBase)
		{
			super.setContentView(layoutResID);
			return;
		}
		
		
		// Inflated without a parent, then inserted at the position label's index so it draws
		// beneath the label. If the label is not a child of the holder, the index is -1 and the
		// view is appended.
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
		ViewGroup contentHolder = (ViewGroup) findViewById(R.id.vgbase_content_holder);
		contentHolder.addView(layout, contentHolder.indexOfChild(mScreenPosText));
	}
	
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// Always goes into _main, whatever mTreatAsBase is, so initAppearance must have run first.
		_main.addView(view, params);
	}	
	

	protected void setFullScreenOnly() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		ActionBar actionBar = getActionBar();
		if (actionBar != null){ actionBar.hide(); } // should not crash apps without title;
	}

	// called when the focus (visibility) of this app is changed
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged: " + getPackageName() + " hasFocus: " + hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
				
		// Fullscreen and the hidden action bar are reapplied on every focus change, not only at
		// creation.
		setFullScreenOnly();

	}
	
	/**
	 * Animation length in milliseconds for both shrink and restore.
	 */
	private static final int REDUCE_DURATION = 700;
	private void activeReduceContentView(){
		Log.d(TAG, "ReduceContentView");
		
		int[] screenAbsoluteLocation = new int[2];
		_main.getLocationOnScreen(screenAbsoluteLocation);
		int left = screenAbsoluteLocation[0];
		int top = screenAbsoluteLocation[1];
		
		// Shrinks to 80% with absolute pivot values of left plus half the configured width and top
		// plus half the height. For example, 50 + 320 = 370 and 50 + 240 = 290 for a 640 by 480
		// screen at (50, 50). setFillAfter keeps the frame shrunk once the animation ends.
		ScaleAnimation anim = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.ABSOLUTE, left + EvsConfiguration.Default().getScreenWidth()/2, Animation.ABSOLUTE,top + EvsConfiguration.Default().getScreenHeight()/2);
		anim.setDuration(REDUCE_DURATION);
		anim.setFillAfter(true);
		_main.startAnimation(anim);
	}
	
	private void activeUnReduceContentView(){
		Log.d(TAG, "UReduceContentView");
		
		int[] screenAbsoluteLocation = new int[2];
		_main.getLocationOnScreen(screenAbsoluteLocation);
		int left = screenAbsoluteLocation[0];
		int top = screenAbsoluteLocation[1];
		
		// Mirrors the shrink with the same pivot computation, scaling from 80% back to full size.
		// When it ends, onUnReducedFinished is called.
		ScaleAnimation anim = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.ABSOLUTE, left + EvsConfiguration.Default().getScreenWidth()/2, Animation.ABSOLUTE,top +  EvsConfiguration.Default().getScreenHeight()/2);
		anim.setDuration(REDUCE_DURATION);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				onUnReducedFinished();
			}
		});
		_main.startAnimation(anim);
	}
}
