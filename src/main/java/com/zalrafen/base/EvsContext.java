/*
 * Gives an app lazily created manager objects, looked up by string name and tied to one wrapped
 * context, and owns at most one controller-event broadcast receiver at a time. getSystemService
 * maps each known name to a private getter that builds its manager on first request and returns
 * the same instance afterwards. terminateManagers stops whichever managers were built. The
 * controller receiver is registered against the wrapped context, which is remembered so
 * unregistering uses that same context, and key blocking is forwarded to the receiver while it
 * exists.
 */
package com.zalrafen.base;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.zalrafen.activities.managers.EvsActivityManager;
import com.zalrafen.activities.managers.EvsBluetoothManager;
import com.zalrafen.activities.managers.EvsCameraManager;
import com.zalrafen.activities.managers.EvsGlobalStateManager;
import com.zalrafen.activities.managers.EvsPopupManager;

public class EvsContext {

	/**
	 * Lookup names for getSystemService; MY_GLASSES_SERVER_EVS has no case there, so asking for it
	 * returns null.
	 */
	public static final String POPUP_SERVICE_EVS = "PopUpService";
	public static final String ACTIVITY_SERVICE_EVS = "Activity_service";
	public static final String GLOBAL_STATE_SERVICE_EVS = "Global_State_service";
	public static final String CAMERA_SERVICE_EVS = "Camera_Service";
	public static final String BLUETOOTH_SERVICE_EVS = "Bluetooth_service";
	public static final String MY_GLASSES_SERVER_EVS = "my_glasses_manager_service";

	protected final Context mContext;
	public static final String TAG = "EvsContext";

	private EvsActivityManager mEvsActivityManager;
	private EvsPopupManager mEvsPopupManager;
	private EvsGlobalStateManager mEvsGlobalStateManager= null;
	private EvsCameraManager mCameraManager = null;
	private EvsBluetoothManager mBluetoothManager = null;
	private ControllersHandlerReceiver mControllerHandlerReceiver = null;
	private Context mControllerHandlerReceiverCtx = null;

	
	public EvsContext(Context base) {
		mContext = base;
	}

	/**
	 * returns a reference to one of the EVS services according to the passed service's name.
	 * Note that services are created only when first requested.
	 * @param name name of the service
	 */
	public synchronized Object getSystemService(String name) {

		// Synchronized so two threads asking for the same name cannot both see a null field and
		// build two managers. Unknown names fall out of the switch and return null, which lets
		// callers fall back to another lookup.
		switch (name) {
		case POPUP_SERVICE_EVS:
			return getPopupManager();
		case ACTIVITY_SERVICE_EVS:
			return getVGActivityManager();
		case GLOBAL_STATE_SERVICE_EVS:
			return getVGGlobalStateManager();
		case CAMERA_SERVICE_EVS:
			return getEvsCameraManager();
		case BLUETOOTH_SERVICE_EVS:
			return getEvsBluetoothManager();
		}

		return null;
	}

	/**
	 * Each getter creates its manager with the wrapped context on first use and caches it in its
	 * field; terminateManagers reads these fields, so only managers built here are stopped.
	 */
	private EvsCameraManager getEvsCameraManager() {
		if (mCameraManager == null){
			mCameraManager = new EvsCameraManager(mContext);
		}
		return mCameraManager;
	}

	private EvsBluetoothManager getEvsBluetoothManager() {
		if (mBluetoothManager == null){
			mBluetoothManager = new EvsBluetoothManager(mContext);
		}
		return mBluetoothManager;
	}

	private EvsActivityManager getVGActivityManager() {
		if (mEvsActivityManager == null) {
			mEvsActivityManager = new EvsActivityManager(mContext);
		}
		return mEvsActivityManager;
	}

	private EvsPopupManager getPopupManager() {
		if (mEvsPopupManager == null) {
			mEvsPopupManager = new EvsPopupManager(mContext);
		}
		return mEvsPopupManager;
	}

	private EvsGlobalStateManager getVGGlobalStateManager() {
		if (mEvsGlobalStateManager  == null) {
			mEvsGlobalStateManager = new EvsGlobalStateManager(mContext);
		}
		return mEvsGlobalStateManager;
	}

	/**
	 * This should be called when the application stops using the services. <br>
	 * It stops the managers created by this context
	 */
	public void terminateManagers() {
		// Fields are not reset after stop(), so a later getSystemService call returns the stopped
		// instance rather than a new one.
		Log.d(TAG, "terminateManagers : [" + mContext + "]");
		if (mEvsActivityManager != null) {
			mEvsActivityManager.stop();
		}
		if (mEvsGlobalStateManager != null) {
			mEvsGlobalStateManager.stop();
		}
		if (mEvsPopupManager != null) {
			mEvsPopupManager.stop();
		}
		if (mBluetoothManager != null){
			mBluetoothManager.stop();
		}
		if (mCameraManager != null) {
			mCameraManager.stop();
		}
	}

	public void registerControllerEventsReceiver(ControllerEventsListener listener){

		// Drops any earlier receiver first, so repeated calls, such as onResume followed by a
		// controls-activation broadcast, leave exactly one receiver and listener registered.
		unregisterControllerEventsReciever();

		Log.d(TAG, "TCHLOG registerControllerEventsReceiver: " + listener );

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BUTTOM_UP);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BUTTOM_DOWN);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BOTTOM_BACKWARD);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BOTTOM_FORWARD);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BOTTOM_TAP);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BOTTOM_LONG_TAP);
		intentFilter.addAction(Constants.IN_CUSTOM_INTENT_BOTTOM_DOUBLE_TAP);
		mControllerHandlerReceiver = new ControllersHandlerReceiver(listener);
		// Kept separately so unregistering always targets the context the receiver was registered
		// with.
		mControllerHandlerReceiverCtx = mContext;
		mContext.registerReceiver(mControllerHandlerReceiver, intentFilter);

		// Sent only after registration, so the new receiver is already listening when this
		// broadcast goes out.
		mContext.sendBroadcast(ControllersHandlerReceiver.touchOK);
	}

	public void unregisterControllerEventsReciever(){

		if (mControllerHandlerReceiver == null){
			return;
		}

		Log.d(TAG, "TCHLOG unregisterControllerEventsReciever: " + mControllerHandlerReceiver.mListener);

		// The fields are cleared only when unregisterReceiver succeeds; if it throws, the error is
		// logged and the references stay as they were.
		try {
			mControllerHandlerReceiverCtx.unregisterReceiver(mControllerHandlerReceiver);
			mControllerHandlerReceiver = null;
			mControllerHandlerReceiverCtx = null;
		}catch (Exception e){
			Log.e(TAG,"TCHLOG ******unregisterControllerEventsReciever: receiver is not registered:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setKeyboardEnabled(boolean enableKeys){
		// With no registered receiver this does nothing, and the setting is not carried to the
		// next receiver that registerControllerEventsReceiver creates.
		if (mControllerHandlerReceiver != null){
			mControllerHandlerReceiver.setBlockEvents(!enableKeys);
		}
	}

	public boolean areKeysEnabled(){
		// Reports keys as enabled when no receiver exists, since nothing is blocking them.
		if (mControllerHandlerReceiver != null){
			return !mControllerHandlerReceiver.isKeyBlocked();
		}
		return true;
	}

	
	
}
