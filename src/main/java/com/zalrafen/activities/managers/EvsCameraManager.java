/*
 * Wraps a remote camera service so callers can query camera state and open, close, photograph and
 * record through it. mCameraRemote is set in onServiceBound and cleared in onServiceUnbounded.
 * Every public camera method checks it first; when it is null, the method calls bindService() and
 * returns false or does nothing, with no request queued. On a RemoteException the error is printed
 * and the call reports false or is skipped, but mCameraRemote stays set, so the next call tries
 * the same proxy again.
 */
package com.zalrafen.activities.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.camera.ICameraService;
import com.zalrafen.camera.ICameraServiceCallback;

public class EvsCameraManager extends EvsServiceInterfaceManager {
    /**
     * Used as the intent action together with an explicit component in getServiceIntent.
     */
    public static final String SERVICE_INTENT_ACTION =  "com.evs.services.CameraService";

    @Override
    public String getTAG(){return "EvsCameraManager";}
    
    /**
     * Protected, so subclasses can call the service directly. Null until onServiceBound runs.
     */
    protected ICameraService mCameraRemote;
    public EvsCameraManager(Context context)
    {
        super(context);
        Log.d(getTAG(), "EvsCameraManager ctor");
    }

    @Override
    protected Intent getServiceIntent() {
        Log.d(getTAG(), "EvsCameraManager getServiceIntent " + SERVICE_INTENT_ACTION);
        Intent cameraBindIntent = new Intent(SERVICE_INTENT_ACTION);
        cameraBindIntent.setComponent(
                new ComponentName(
                        "com.zalrafen.camera",
                        "com.zalrafen.camera.CameraService"));
        return cameraBindIntent;
    }

    @Override
    protected void onServiceBound(IBinder iBinder) {
        mCameraRemote = ICameraService.Stub.asInterface(iBinder);
        Log.d(getTAG(), "EvsCameraManager: onServiceBound " + mCameraRemote);
    }

    @Override
    protected void onServiceUnbounded(ComponentName componentName) {
        Log.d(getTAG(), "EvsCameraManager onServiceUnbounded");
        mCameraRemote = null;
    }

    /**
     * Only logs the request. No method here queues requests, so nothing is replayed.
     */
    @Override
    protected void executeRequest(Request request) {
        Log.d(getTAG(), "EvsCameraManager executeRequest");
    }

    @Override
    public boolean isServiceConnected()
    {
        return mCameraRemote != null;
    }

    /**
     * Returns false both when the camera is idle and when the service is unbound or fails, so
     * false alone does not prove the camera is free.
     */
    public boolean IsCameraBussy() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "IsCameraBussy - OK");
                return mCameraRemote.IsCameraBussy();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else{
            bindService();
            return false;
        }
    }

    public boolean IsCameraOpen() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "IsCameraOpen - OK");
                return mCameraRemote.IsCameraOpen();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else{
            bindService();
            return false;
        }
    }

    public boolean IsTakingPicture() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "IsTakingPicture - OK");
                return mCameraRemote.IsTakingPicture();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else{
            bindService();
            return false;
        }
    }

    public boolean IsTakingVideo() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "IsTakingVideo - OK");
                return mCameraRemote.IsTakingVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else{
            bindService();
            return false;
        }
    }

    /**
     * Results arrive through listener. When unbound, the open request is dropped after starting a
     * bind, so the caller must call again once isServiceConnected returns true.
     */
    public void OpenCamera(ICameraServiceCallback listener) {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "OpenCamera - OK");
                mCameraRemote.OpenCamera(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else{
            bindService();
        }
    }

    public void CloseCamera() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "CloseCamera - OK");
                mCameraRemote.CloseCamera();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else{
            bindService();
        }
    }

    /**
     * Like the other camera commands, gives no return value or error signal. A dropped or failed
     * request shows up only in the log.
     */
    public void TakePicture() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "TakePicture - OK");
                mCameraRemote.TakePicture();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else{
            bindService();
        }
    }

    public void StartVideo() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "StartVideo - OK");
                mCameraRemote.StartVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else{
            bindService();
        }
    }

    public void StopVideo() {
        if(mCameraRemote != null) {
            try {
                Log.d(getTAG(), "StopVideo - OK");
                mCameraRemote.StopVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else{
            bindService();
        }
    }

}
