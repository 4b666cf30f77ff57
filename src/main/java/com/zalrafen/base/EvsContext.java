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
	private EvsGlobalStateManager sEvsGlobalStateManager= null;
	private EvsCameraManager sCameraManager = null;
	private EvsBluetoothManager sBluetoothManager = null;
	private ControllersHandlerReceiver sControllerHandlerReceiver = null;
	private Context sControllerHandlerReceiverCtx = null;

	
	public EvsContext(Context base) {
		mContext = base;
	}

	/**
	 * returns a reference to one of the EVS services according to the passed service's name.
	 * Note that services are created only when first requested.
	 * @param name name of the service
	 */
	public synchronized Object getSystemService(String name) {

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

	private EvsCameraManager getEvsCameraManager() {
		if (sCameraManager == null){
			sCameraManager = new EvsCameraManager(mContext);
		}
		return sCameraManager;
	}

	private EvsBluetoothManager getEvsBluetoothManager() {
		if (sBluetoothManager == null){
			sBluetoothManager = new EvsBluetoothManager(mContext);
		}
		return sBluetoothManager;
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
		if (sEvsGlobalStateManager  == null) {
			sEvsGlobalStateManager = new EvsGlobalStateManager(mContext);
		}
		return sEvsGlobalStateManager;
	}

	/**
	 * This should be called when the application stops using the services. <br>
	 * It stops the managers created by this context
	 */
	public void terminateManagers() {
		Log.d(TAG, "terminateManagers : [" + mContext + "]");
		if (mEvsActivityManager != null) {
			mEvsActivityManager.stop();
		}
		if (sEvsGlobalStateManager != null) {
			sEvsGlobalStateManager.stop();
		}
		if (mEvsPopupManager != null) {
			mEvsPopupManager.stop();
		}
		if (sBluetoothManager != null){
			sBluetoothManager.stop();
		}
		if (sCameraManager != null) {
			sCameraManager.stop();
		}
	}

	public void registerControllerEventsReceiver(ControllerEventsListener listener){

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
		sControllerHandlerReceiver = new ControllersHandlerReceiver(listener);
		sControllerHandlerReceiverCtx = mContext;
		mContext.registerReceiver(sControllerHandlerReceiver, intentFilter);

		mContext.sendBroadcast(ControllersHandlerReceiver.touchOK);
	}

	public void unregisterControllerEventsReciever(){

		if (sControllerHandlerReceiver == null){
			return;
		}

		Log.d(TAG, "TCHLOG unregisterControllerEventsReciever: " + sControllerHandlerReceiver.mListener);

		try {
			sControllerHandlerReceiverCtx.unregisterReceiver(sControllerHandlerReceiver);
			sControllerHandlerReceiver = null;
			sControllerHandlerReceiverCtx = null;
		}catch (Exception e){
			Log.e(TAG,"TCHLOG ******unregisterControllerEventsReciever: receiver is not registered:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setKeyboardEnabled(boolean enableKeys){
		if (sControllerHandlerReceiver != null){
			sControllerHandlerReceiver.setBlockEvents(!enableKeys);
		}
	}

	public boolean areKeysEnabled(){
		if (sControllerHandlerReceiver != null){
			return !sControllerHandlerReceiver.isKeyBlocked();
		}
		return true;
	}

	
	
}
