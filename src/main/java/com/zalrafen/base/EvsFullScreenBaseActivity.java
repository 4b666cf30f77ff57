/*
 * Base activity for full-screen landscape screens that reports its lifecycle to the
 * EvsActivityManager and takes controller events while in the foreground. Every getSystemService
 * lookup goes through a lazily built EvsContext first, so the activity manager fetched in onCreate
 * is that context's instance. onResume registers the controller receiver and marks focus, and
 * onPause clears focus and unregisters. onDestroy removes listeners and stops the context's
 * managers. A broadcast receiver, registered for the activity's whole lifetime, handles finish and
 * controls-activation commands addressed by package name.
 */
package com.zalrafen.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalrafen.activities.managers.EvsActivityManager;
import com.zalrafen.activities.managers.EvsServiceInterfaceManager;
import com.zalrafen.environment.appdata.EvsApplicationMetaData;

public class EvsFullScreenBaseActivity extends Activity implements ControllerEventsListener {

	private static final String TAG = "EvsFullScreenActivity";
	protected EvsContext mEvsContext = null;

	private EvsApplicationMetaData mApplicationMetadata = null;
	protected EvsActivityManager mActivityManager = null;
	protected boolean mReportEventsToActivityManager = true;
	private boolean _isInFocus = false;

	/**
	 * Created on first use; onCreate reaches it through getSystemService, so it exists before
	 * onDestroy dereferences mEvsContext directly.
	 */
	protected EvsContext getEvsContext() {
		if (mEvsContext == null) {
			mEvsContext = new EvsContext(this);
		}

		return mEvsContext;
	}
	
	@Override
	public final Object getSystemService(String name) {
		Object s = getEvsContext().getSystemService(name);
		// Names that EvsContext does not know return null there and are passed to the platform, so
		// standard services still resolve.
		return s!= null ? s : super.getSystemService(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// requestWindowFeature must run before a content view is set, so subclasses need to set
		// theirs after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The cast holds because getSystemService routes this name to EvsContext's activity
		// manager.
		mActivityManager = (EvsActivityManager) getSystemService(EvsContext.ACTIVITY_SERVICE_EVS);
		mActivityManager.registerForExecutePendingRequestCall(mCanExeListener);
		mActivityManager.registerForServiceStateChanges(mServiceStateListener);

		initializeApplicationMetaData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_FINISH_ACTVITY);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_CONTROLS_ACTIVATION);

		registerReceiver(mActivityReceiver, intentFilter);
	}

	private void initializeApplicationMetaData(){

		mApplicationMetadata = new EvsApplicationMetaData();
		try {
			// read metadata from manifest
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the NullPointerException that
			// follows is caught below, and the metadata object keeps its freshly constructed
			// values.
			Bundle bundle = ai.metaData;

			// getBoolean returns false for a missing key, so the run-in-background flag is only
			// ever turned on here, never set to false.
			boolean runInBg = bundle.getBoolean(Constants.META_APP_RUN_IN_BG);
			if (runInBg){
				mApplicationMetadata.setAllowedToRunInBg(runInBg);
			}
			boolean appType = bundle.getBoolean(Constants.META_APP_TYPE);
			// The boolean is stored as an int: true gives 1, false gives 0.
			mApplicationMetadata.setAppType(appType? 1 : 0);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());

		} catch (NullPointerException e) {
			// no meta-data in the manifest
		}
	}

	EvsServiceInterfaceManager.IServiceStateListener mServiceStateListener = new EvsServiceInterfaceManager.IServiceStateListener() {
		@Override
		public void onServiceConnected() {
			if (mReportEventsToActivityManager) {
				// Reports the new activity once the service connection is up, using the metadata
				// read in onCreate.
				mActivityManager.onNewActivityCreated(getPackageName(), mApplicationMetadata.isAllowedToRunInBg());
			}
		}
	};

	EvsActivityManager.canExecutePendingRequest mCanExeListener = new EvsActivityManager.canExecutePendingRequest() {
		@Override
		public boolean onCanExecutePendingRequest(String request, Object [] params) {

			// While focused, every pending request may run. Without focus, a resume request is
			// refused, and a launcher-state request is refused only when its first parameter is
			// true; for example, LAUNCHER_STATE with {false} or an empty array returns true.
			if(isInFocus()){
				return true;
			}

			if(request.equals(EvsActivityManager.ON_RESUME_METHODNAME)){
				Log.e(TAG, "canExecutePendingRequest - skipping, not in focus  onResume");
				return false;
			}

			if(request.equals(EvsActivityManager.LAUNCHER_STATE) && params != null && params.length > 0 && (boolean) params[0]){
				Log.e(TAG, "canExecutePendingRequest - skipping, not in focus  launcherState");
				return false;
			}

			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Focus is set only after registering and reporting, and it is cleared first in onPause,
		// so pending requests checked during these steps see the activity as not focused.
		getEvsContext().registerControllerEventsReceiver(this);

		if (mReportEventsToActivityManager){
			mActivityManager.onActivityResumed(getPackageName());
		}
		_isInFocus = true;
    }

    @Override
    protected void onPause() {
    	_isInFocus = false;
        getEvsContext().unregisterControllerEventsReciever();
		if (mReportEventsToActivityManager) {
			mActivityManager.onActivityPaused(getPackageName());
		}
        super.onPause();
    }

	@Override
	public void onBackward() {
	}

	@Override
	public void onForward() {
	}

	@Override
	public void onTap() {
	}

	@Override
	public void onDown() {
	}

	@Override
	public void onUp() {
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Removed only here because it was registered in onCreate and stays active while paused,
        // so finish commands still arrive in the background.
        unregisterReceiver(mActivityReceiver);

        if (mReportEventsToActivityManager) {
	        mActivityManager.onActivityFinished(getPackageName());
        }
        mActivityManager.unregisterForExecutePendingRequestCall(mCanExeListener);
		mActivityManager.unregisterForServiceStateChanges(mServiceStateListener);

		// Stops every manager this activity's EvsContext created, including the activity manager
		// used just above, so it runs after the listener unregistrations.
		mEvsContext.terminateManagers();

        super.onDestroy();

    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Hook run just before finish() when a finish command naming this package arrives; it is empty
	 * here.
	 */
	protected void onBeforeCloseByEvsSystem(){
		//override in derived class
	}

	public boolean isInFocus() {
		return _isInFocus;
	}

	private final BroadcastReceiver mActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

			Log.d(TAG,"registerActivityReceiver: onReceive: " + getPackageName() + " "+ this.getClass().getName() );

            if (intent.getExtras() != null) {
                String pkgName = intent.getExtras().getString(Constants.INTENT_PACKAGE_NAME);
                String action = intent.getAction();

				Log.d(TAG,"    registerActivityReceiver: to " + pkgName);
				Log.d(TAG,"    registerActivityReceiver: do " + action );

                // Intents without extras are ignored. Only intents naming this package are handled
                // as commands, while a controls-activation intent naming another package makes
                // this activity unregister its controller receiver.
                if (pkgName != null  && pkgName.equals(getPackageName())) {
					Log.d(TAG,"    registerActivityReceiver: Handling message" );
                    if (action.equals(Constants.IN_CUSTOM_INTENT_FINISH_ACTVITY)) {
						Log.d(TAG,"    registerActivityReceiver: finish command " );
						onBeforeCloseByEvsSystem();
                        finish();
                    }

					if (isInFocus()){
						if (action.equals(Constants.IN_CUSTOM_INTENT_CONTROLS_ACTIVATION)){
							Log.d(TAG,"    registerActivityReceiver: registerControllerEventsReceiver command " );
							// Re-registers only while focused, so a paused activity does not take
							// controller events back.
							mEvsContext.registerControllerEventsReceiver(EvsFullScreenBaseActivity.this);
						}
					}else{
						Log.d(TAG,"    registerActivityReceiver: Not in focus" );
					}


                }else{
                	if (action.equals(Constants.IN_CUSTOM_INTENT_CONTROLS_ACTIVATION)){
						Log.d(TAG,"    registerActivityReceiver: un-registering from events..." );
						mEvsContext.unregisterControllerEventsReciever();
					}
				}
            }
        }
    };

}
