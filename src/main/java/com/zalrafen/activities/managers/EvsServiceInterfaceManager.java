/*
 * Base for managers that reach a framework service through Android binding. It starts and binds
 * the service from the constructor, tracks bound and binding state, and hands the binder to the
 * subclass through onServiceBound. Calls made before the connection can be stored as Requests in a
 * pool, and one-shot listeners can wait for the connection. Both are drained in
 * onServiceConnected: listeners first, then requests replayed in order through the subclass's
 * executeRequest. stop unbinds explicitly and clears the subclass proxy, and rebind chains stop
 * with a fresh bind.
 */
package com.zalrafen.activities.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class EvsServiceInterfaceManager {
    protected Context mContext;
    /**
     * bindService starts a new bind only when both flags are false, meaning the manager is neither
     * connected nor waiting.
     */
    protected boolean mServiceIsBounded = false;
    protected boolean mServiceIsBinding = false;

    /**
     * Set once stop unbinds; the next bind clears it.
     */
    private boolean _unbindedRequested = false;

    public abstract String getTAG();

    protected abstract Intent getServiceIntent();

    protected abstract void onServiceBound(IBinder service);
    protected abstract void onServiceUnbounded(ComponentName name);
    protected abstract void executeRequest(Request request);

    public abstract boolean isServiceConnected();

    public interface IServiceStateListener {
        void onServiceConnected();
    }

    /**
     * methodName is the tag a subclass's executeRequest matches on, and params holds the arguments
     * in call order as boxed objects.
     */
    protected class Request
    {
        public Request(String methodName, Object... obj)
        {
            this.methodName = methodName;
            params = obj;
        }
        Object[] params;
        String methodName;
    }

    protected ArrayList<Request> requestsPool;
    /**
     * A set, so registering the same listener twice while unbound notifies it only once.
     */
    private Set<IServiceStateListener> mServiceStateListeners = new HashSet<>();

    public void registerForServiceStateChanges(IServiceStateListener listener) {
        if (listener == null) return;
        // While unbound, the listener waits for the next connection and is then removed from the
        // set. When already bound, it is called at once and not stored.
        if ( mServiceIsBounded == false ) {
            mServiceStateListeners.add(listener);
        } else {
            listener.onServiceConnected();
        }
    }

    public void unregisterForServiceStateChanges(IServiceStateListener listener) {
        mServiceStateListeners.remove(listener);
    }

    public EvsServiceInterfaceManager(Context context) {
        // bindService runs inside the base constructor, so subclass overrides of getServiceIntent
        // and getTAG run before the subclass constructor body and must not depend on its instance
        // fields.
        mContext = context;
        //start the binding process automatically
        bindService();
    }

    /**
     * Requests are replayed in the order they were added. The pool is emptied before the replay,
     * so a request that fails again and is pooled anew waits for the next connection.
     */
    protected final void executeAllPendingRequests()
    {
        if (requestsPool == null)
            return;
        ArrayList<Request> pending = new ArrayList<>(requestsPool);
        requestsPool.clear();
        for (Request request : pending)
            executeRequest(request);
    }

    protected final void addRequestToPool(Request request)
    {
        if (request ==  null)
            return;
        if (requestsPool == null)
            requestsPool = new ArrayList<>();
        requestsPool.add(request);
        // Starts a bind when not bound so that a connection will drain the pool; while bound, this
        // only queues.
        if (mServiceIsBounded == false) {
            bindService();
        }
    }

    protected final ServiceConnection mServiceConnection = new ServiceConnection() {

        public synchronized void onServiceDisconnected(ComponentName name) {
            Log.i(getTAG(), "onServiceDisconnected(...) " + name);
            // Clearing both flags after the subclass drops its proxy lets the next bindService
            // call start a new bind.
            onServiceUnbounded(name);
            mServiceIsBounded = false;
            mServiceIsBinding = false;
        }

        public synchronized void onServiceConnected(ComponentName name, IBinder service) {
            // The flags are set before onServiceBound and the replay. Requests replayed below then
            // see the manager as bound, so addRequestToPool does not start another bind.
            mServiceIsBinding = false;
            mServiceIsBounded = true;
            try {
                Log.i(getTAG(), "onServiceConnected(...) " + service.getInterfaceDescriptor());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            onServiceBound(service);

            // Each listener's exception is swallowed so one failing listener cannot stop the
            // others or the request replay. The set is cleared afterwards, which makes each
            // registration one-shot.
            for (IServiceStateListener l : mServiceStateListeners) {
                try {l.onServiceConnected(); } catch (Exception e){}
            }
            mServiceStateListeners.clear();

            //execute requests stacked before the binding completed
            executeAllPendingRequests();
        }
    };

    protected synchronized boolean bindService() {
        Log.i("EVS",getTAG()+" manager is binding to service");
        if (mServiceIsBounded == false && mServiceIsBinding == false) {
            Log.i("EVS",getTAG()+" -> startService....");
            // Starting the service as well as binding it keeps it running past an unbind, because
            // a started service stays up until it is stopped.
            mContext.startService(getServiceIntent());
            _unbindedRequested = false;
            // A false return leaves both flags false, so a later call retries the bind.
            mServiceIsBinding = mContext.bindService(getServiceIntent(), mServiceConnection,
                    Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT | Context.BIND_ADJUST_WITH_ACTIVITY);
            return mServiceIsBinding;
        } else {
            Log.i("EVS",getTAG()+" manager is already bounded - nothing to do.... mServiceIsBounded: "+mServiceIsBounded + " mServiceIsBinding: "+mServiceIsBinding);
        }
        // Already being bound or binding counts as success.
        return true;
    }

    protected synchronized void rebind()
    {
        stop();

        // The flags are reset even if stop skipped the unbind because one was already requested,
        // so bindService goes on to start and bind again.
        mServiceIsBinding = false;
        mServiceIsBounded = false;
        bindService();
    }
    public final synchronized void stop()
    {
        Log.d(getTAG(),"Manager interface stop : ["+mContext+"]");
        try {
            // _unbindedRequested prevents a second unbind of the same connection, which Android
            // rejects with an exception.
            if ((mServiceIsBounded||mServiceIsBinding) && !_unbindedRequested) {
                _unbindedRequested = true;
                mContext.unbindService(mServiceConnection);
                // Android does not call onServiceDisconnected for an explicit unbind, so the
                // flags and the subclass proxy are cleared here directly.
                mServiceIsBounded = false;
                mServiceIsBinding = false;
                onServiceUnbounded(null);
            }
        } catch (Exception e){
            Log.d(getTAG(), "stop error: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
