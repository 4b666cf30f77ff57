/*
 * Sends popup notifications (alert, control bar and pager types) and their cancellations to a
 * remote popup service over AIDL. notify and cancel call the proxy directly when it is bound. When
 * it is not bound, or when a remote call fails, they queue a Request in the base-class pool.
 * executeRequest replays those requests through the same two methods once the connection comes up,
 * so a replay that hits a RemoteException is queued again for a later connection.
 */
package com.zalrafen.activities.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.base.Constants;
import com.zalrafen.notifications.EvsAlertNotification;
import com.zalrafen.notifications.EvsControlBarNotification;
import com.zalrafen.notifications.EvsNotification;
import com.zalrafen.notifications.EvsPagerNotification;
import com.zalrafen.notifications.IPopupService;

public class EvsPopupManager extends EvsServiceInterfaceManager  {
    /**
     * Tags stored in pooled Requests; executeRequest dispatches on them.
     */
    private static final String NOTIFY_METHODNAME = "Notify";
    private static final String CANCEL_NOTIFY_METHODNAME = "Cancel";
    @Override
    public String getTAG() {
        return "EvsPopupManager";
    }
    protected IPopupService popUpRemote;

    public EvsPopupManager(Context context) {
        super(context);
    }

    @Override
    protected Intent getServiceIntent() {
        Intent i = new Intent(Constants.POPUP_SERIVCE_INTENT);
        i.setComponent(new ComponentName(Constants.FRAMEWORK_SERVICES_PACKAGE_NAME,
                                         "com.zalrafen.framework.services.popup.PopupService"));
        return i;
    }

    @Override
    protected void onServiceBound(IBinder service) {
        popUpRemote = IPopupService.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbounded(ComponentName name) {
        popUpRemote = null;
    }

    /**
     * Returns the service's id on success. Returns -1 for null input, an unknown type or any
     * failure. When the call is only queued because the service is unbound, it returns the
     * notification's own getId().
     */
    public long notify(EvsNotification evsNotification) {
        if (evsNotification == null) {
            Log.e(getTAG(),"notify: got null notification");
            return -1;
        }

        Log.d(getTAG(),"notify: "+evsNotification);
        if (popUpRemote != null ) {
            try {
                // Dispatch is by the type string, and each case casts to its subclass. If the type
                // string and the class do not match, the generic catch logs the error and returns
                // -1 without queueing.
                switch (evsNotification.getType()) {
                    case "EvsAlertNotification" :
                        return popUpRemote.notifyAlert((EvsAlertNotification) evsNotification);
                    case "EvsControlBarNotification" :
                        return popUpRemote.notifyControlBar((EvsControlBarNotification) evsNotification);
                    case "EvsPagerNotification" :
                        return popUpRemote.notifyPager((EvsPagerNotification) evsNotification);
                    default:
                        return -1;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(getTAG(),"Remote exception, re-connecting to service");
                // The request is queued before bindService, so it is already in the pool when
                // onServiceConnected replays it.
                addRequestToPool(new Request(NOTIFY_METHODNAME, evsNotification));
                bindService();
            } catch (Exception e) {
                Log.d(getTAG(),"exception "+e.getMessage());
                e.printStackTrace();
            }
            return -1;
        } else {
            // addRequestToPool starts the bind itself when the base class is not bound.
            addRequestToPool(new Request(NOTIFY_METHODNAME, evsNotification));
            return evsNotification.getId();
        }

    }

    public void cancel(long notificationId) {
        Log.d(getTAG(),"cancel:"+notificationId);
        if (popUpRemote != null) {
            try {
                popUpRemote.cancel(notificationId);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(getTAG(),"Remote exception, re-connecting to service");
                // The id is autoboxed to Long here, and executeRequest casts it back with (Long)
                // before unboxing.
                addRequestToPool(new Request(CANCEL_NOTIFY_METHODNAME, notificationId));
            }
        } else {
            addRequestToPool(new Request(CANCEL_NOTIFY_METHODNAME, notificationId));
        }

    }

    @Override
    protected void executeRequest(Request request) {
        if (request == null || request.methodName == null) {
            return;
        }

        if (request.methodName.equals(NOTIFY_METHODNAME)) {
            // If the proxy is gone again by replay time, the request is dropped rather than
            // queued, because the pool was already emptied.
            if (popUpRemote != null)
                notify((EvsNotification)request.params[0]);
        } else if (request.methodName.equals(CANCEL_NOTIFY_METHODNAME)) {
            if (popUpRemote!= null)
                cancel((Long)request.params[0]);
        }
    }

    @Override
    public boolean isServiceConnected() {
        return popUpRemote != null;
    }
}
