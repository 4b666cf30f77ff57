/*
 * Gives app code access to a shared system-state service over an AIDL binder: it reads and writes
 * named state values and steps screen brightness and volume. Each public call uses the service
 * proxy when it is set, and otherwise starts a bind through the base class. Only setState queues
 * its call so it runs once the connection arrives; the other calls are dropped or return a
 * default. The proxy is set in onServiceBound and cleared in onServiceUnbounded, and
 * isServiceConnected reports whether it is set.
 */
package com.zalrafen.activities.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.base.Constants;
import com.zalrafen.global.IEvsGlobalStateManagerService;

public class EvsGlobalStateManager extends EvsServiceInterfaceManager {
    public static final String TEMPERATURE_TYPE_KEY = "TEMPERATURE_TYPE_KEY";
    public static final String WEATHER_RESULT_KEY = "WEATHER_RESULT_KEY";

    @Override
    public String getTAG() {return "EvsGlobalStateManager";}

    public static final String STATE_IS_DURING_CALL = "STATE_IS_DURING_CALL";
    /**
     * Returned by getState while unbound. The class-name suffix makes the value
     * "NOT_FOUNDEvsGlobalStateManager", which differs from plain values such as OPEN or CLOSE
     * defined here.
     */
    public static final String NOT_FOUND = "NOT_FOUND" + EvsGlobalStateManager.class.getSimpleName();
    public static final String IS_RIDE_RUNNING = "IS_RIDE_RUNNING";
    public static final String IS_FRIENDS_LOCATION_SHARE_ON = "IS_FRIENDS_LOCATION_SHARE_ON";
    public static final String WIFI_STATE = "WIFI_STATE";
    public static final String BLE_STATE = "BLE_STATE";
    public static final String GPS_STATE = "GPS_STATE";
    public static final String CAMERA_STATE = "CAMERA_STATE";
    public static final String CAMERA_STATE_OPEN = "OPEN";
    public static final String CAMERA_STATE_CLOSE = "CLOSE";

    /**
     * Method-name tag for pooled setState calls; executeRequest matches on it to replay them.
     */
    private static final String REQUEST_SET_STATE = "system_state_set";

    private IEvsGlobalStateManagerService globalStateService;

    public EvsGlobalStateManager(Context context) {
        super(context);
    }

    /**
     * Unlike the other calls, a RemoteException here reaches the caller. When unbound, the caller
     * gets NOT_FOUND instead of a value and has to ask again after the service connects.
     */
    public String getState(String state) throws RemoteException{
        if (globalStateService!= null) {
           return globalStateService.getSystemState(state);
        }
        bindService();
        return NOT_FOUND;
    }

    public void setState(String state, String value) {
        if (globalStateService!= null) {
            try {
                globalStateService.setSystemState(state, value);
            } catch (RemoteException e) {
                Log.e(getTAG(), "setState " + e.getMessage());
            }
        } else {
            // Params are stored in the order state, then value, and executeRequest reads them back
            // as params[0] and params[1].
            addRequestToPool(new Request(REQUEST_SET_STATE, state, value));
            bindService();
        }
    }

    public void brightnessUp() {
        if (globalStateService!= null) {
            try {
                globalStateService.brightnessUp();
            } catch (RemoteException e) {
                Log.e(getTAG(), "brightnessUp " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    public void brightnessDown() {
        if (globalStateService!= null) {
            try {
                globalStateService.brightnessDown();
            } catch (RemoteException e) {
                Log.e(getTAG(), "brightnessDown " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    /**
     * Returns 0 both when unbound and when the remote call fails, so a 0 does not show that the
     * service reported it; getVolume behaves the same way.
     */
    public int getBrightnessStep() {
        int res = 0;
        if (globalStateService!= null) {
            try {
                res = globalStateService.getBrightnessStep();
            } catch (RemoteException e) {
                Log.e(getTAG(), "getBrightnessStep " + e.getMessage());
            }
        } else {
            bindService();
        }

        return res;
    }

    public int getVolume() {
        int res = 0;
        if (globalStateService!= null) {
            try {
                res = globalStateService.getVolume();
            } catch (RemoteException e) {
                Log.e(getTAG(), "getVolume " + e.getMessage());
            }
        } else {
            bindService();
        }

        return res;
    }

    public void volumeInc() {
        if (globalStateService!= null) {
            try {
                globalStateService.volumeInc();
            } catch (RemoteException e) {
                Log.e(getTAG(), "volumeInc " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    public void volumeDec() {
        if (globalStateService!= null) {
            try {
                globalStateService.volumeDec();
            } catch (RemoteException e) {
                Log.e(getTAG(), "volumeDec " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    @Override
    protected void executeRequest(Request request) {
        try {
            if (request.methodName.equals(REQUEST_SET_STATE)) {
                // setState is the only call this class queues, so this is the only tag handled and
                // other names are ignored. A failure here logs and starts a bind, but the request
                // is not queued again.
                globalStateService.setSystemState((String)request.params[0], (String)request.params[1]);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            bindService();
        }
    }

    @Override
    public boolean isServiceConnected() {
        return globalStateService != null;
    }

    @Override
    protected Intent getServiceIntent() {
        // The explicit component pins the intent to the framework services package, which Android
        // requires for bindService.
        Intent i = new Intent("evs.com.global.service.GlobalStateService");
        i.setComponent(new ComponentName(Constants.FRAMEWORK_SERVICES_PACKAGE_NAME,
                "com.zalrafen.framework.services.global.GlobalStateService"));
        return i;
    }

    @Override
    protected void onServiceBound(IBinder service) {
        // asInterface wraps the raw binder in the generated proxy, or returns the local object in
        // the same process; from here on the public calls reach the service.
        globalStateService = IEvsGlobalStateManagerService.Stub.asInterface(service);
        Log.d(getTAG(),"onServiceBound");
    }

    @Override
    protected void onServiceUnbounded(ComponentName name) {
        globalStateService = null;
    }
}
