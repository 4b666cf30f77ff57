/*
 * A base Android service that owns an EvsContext, installs an EvsExceptionHandler and shows at
 * most one EvsWindow at a time as an overlay added through the WindowManager. onCreate must run
 * first: it sets the configuration context, builds the EvsContext and reads the service type. Only
 * the Background type posts a foreground notification and registers two close receivers. close()
 * runs at most once, calls the onCloseService hook and stops the service, after which onDestroy
 * terminates managers, drops receivers and clears the configuration context. Controller events
 * registered through EvsContext are forwarded to the attached window and dropped when none is
 * attached.
 */
package com.zalrafen.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalrafen.R;
import com.zalrafen.environment.EvsConfiguration;

public class EvsService extends Service implements ControllerEventsListener {
    private static final String TAG = EvsService.class.getSimpleName();
    protected EvsContext mEvsContext;
    /**
     * Request code for the close PendingIntent; with FLAG_CANCEL_CURRENT a later registration
     * using the same code and action replaces the earlier pending intent.
     */
    private static final int REQ_CODE = 1212121;
    /**
     * Static, so shared by every service instance in the process; it is incremented before each
     * startForeground, so the first Background start uses notification id 1235, the next 1236.
     */
    private static int baseID = 1234;
    protected String _serviceClosingUID;
    protected String _applicationPackageName;
    protected ServiceType _serviceType;
    private BroadcastReceiver _systemCloseServiceReceiver;
    private EvsExceptionHandler mExceptionHandler;
    private BroadcastReceiver _closeMeServiceReceiver;
    /**
     * Guards close() against running twice, for example when the STOP action and the system close
     * broadcast both arrive; nothing shown resets it.
     */
    private boolean _closeing = false;
    protected boolean _closedBySystem;
    /**
     * Starts at -1 so the first window shown gets counter 0 in its ID.
     */
    private int lastGivenWindowID = -1;
    /**
     * The single window currently attached; null means none is shown and controller events are
     * ignored.
     */
    private EvsWindow currentAttachedWindow;


    /**
     * The action is the class's full name plus ".CLOSE_SERVICE", so a.b.Foo yields
     * a.b.Foo.CLOSE_SERVICE; the notification's broadcast and the receiver's filter both come from
     * it, which keeps them matched.
     */
    public static <T> Intent getCloseIntent(Class<T> clsName)
    {
        return new Intent(clsName.getName() + ".CLOSE_SERVICE");

    }

    /**
     * Lazily created; onCreate calls this, and getSystemService below reads the field directly, so
     * it relies on onCreate having run.
     */
    protected EvsContext getEvsContext() {
        if (mEvsContext == null) {
            mEvsContext = new EvsContext(this);
        }
        return mEvsContext;
    }


    //----------------------------------------------------------------
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null leaves starting the service as the only way to
        // use it.
        return null;
    }

    //----------------------------------------------------------------
     public enum ServiceType {
        Normal,
        System,
        Background
    }


    //----------------------------------------------------------------
    public EvsService() {
        // Placeholder until onCreate replaces it with the value from getServiceType().
        _serviceType = ServiceType.Normal;
        _closedBySystem=false;

    }

    //----------------------------------------------------------------
    @Override
    public void onCreate() {
        EvsConfiguration.Default().setContext(this);
        mEvsContext = getEvsContext();
        // Must be assigned before registerForCloseIntent(), which branches on it.
        _serviceType = getServiceType();
        super.onCreate();
        mExceptionHandler = new EvsExceptionHandler(getApplicationContext());
        mExceptionHandler.init();
        registerForCloseIntent();
    }

    //----------------------------------------------------------------
    protected ServiceType getServiceType() {
        return ServiceType.Normal;
    }

    //----------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //----------------------------------------------------------------
    private void registerForCloseIntent() {
        // Normal and System services skip everything here, so they have no notification or close
        // receivers, and close() does not call stopForeground for them.
        if (_serviceType == ServiceType.Background) {
            _applicationPackageName = getPackageName();
            Log.d(TAG, "Register for close intent " + _applicationPackageName + " " + this.getClass().getName());
            _serviceClosingUID = getCloseIntent(this.getClass()).getAction();
            Log.d("EVS", "Service is started as Background: " + _applicationPackageName + " " + this.getClass().getName());
            Intent closeServiceIntent = new Intent(_serviceClosingUID);

            // Broadcasts this service's own close action; it is used both for tapping the
            // notification and for its STOP action.
            PendingIntent contentIntent = PendingIntent.getBroadcast(
                    this,
                    REQ_CODE,
                    closeServiceIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );

            Notification n = new Notification.Builder(this)
                    .setContentIntent(contentIntent)
                    .setContentTitle("Service " + _applicationPackageName + " Is Running in background")
                    .setContentText("Background Service")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .addAction(android.R.drawable.ic_dialog_info, "STOP", contentIntent)
                    .build();
            baseID++;
            startForeground(baseID, n);
            // Listens for a shared close action; the handler filters by the package-name extra.
            IntentFilter systemClosefilter = new IntentFilter(Constants.IN_CUSTOM_INTENT_FINISH_ACTVITY);
            _systemCloseServiceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String pkgName = intent.getStringExtra(Constants.INTENT_PACKAGE_NAME);

                    // A missing extra or another package's name is ignored, so one broadcast
                    // closes every Background service of this package.
                    if (pkgName == null || !pkgName.equals(getPackageName())) {
                        return;
                    }
                    Log.d("EVS", "_systemCloseServiceReceiver: Service: " + _applicationPackageName+ " got close intent" );
                    // Marks a system-initiated close so onCloseService overrides can tell it apart
                    // from the STOP action.
                    _closedBySystem = true;
                    // Receivers are dropped before close() so a repeated broadcast cannot reach it
                    // again.
                    unregisterCloseReceviers();
                    EvsService.this.close();
                }
            };


            registerReceiver(_systemCloseServiceReceiver, systemClosefilter);
            _closedBySystem = false;
            _closeMeServiceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("EVS", "_closeMeServiceReceiver: Service: " + _applicationPackageName + this.getClass().getName()+ " got close me intent" );
                    unregisterCloseReceviers();
                    EvsService.this.close();
                }
            };

            // Matches the action sent by the notification's PendingIntent.
            IntentFilter closeMefilter = new IntentFilter(_serviceClosingUID);
            registerReceiver(_closeMeServiceReceiver, closeMefilter);


        }
    }

    //----------------------------------------------------------------
    protected void unregisterCloseReceviers() {
        if (_systemCloseServiceReceiver != null) {
            unregisterReceiver(_systemCloseServiceReceiver);
            _systemCloseServiceReceiver = null;
        }

        if (_closeMeServiceReceiver != null) {
            unregisterReceiver(_closeMeServiceReceiver);
            _closeMeServiceReceiver = null;
        }
    }

    //----------------------------------------------------------------
    protected void close() {
        Log.d(TAG, "base close");
        if (_closeing) {
            Log.d(TAG, "base close - already closed - skipping");
            return;
        }

        _closeing = true;
        onCloseService();
        if (_serviceType == ServiceType.Background) {
            stopForeground(true);
        }
        stopSelf();
    }

    //----------------------------------------------------------------
    protected void onCloseService() {
        Log.d(TAG, "base onCloseService");
    }

    //----------------------------------------------------------------
    @Override
    public Object getSystemService(String name) {
        // EvsContext gets the first chance to resolve the name, so custom managers such as the one
        // EvsWindow looks up resolve when this service is the window's Context; a null result
        // falls back to the platform lookup.
        Object s = mEvsContext.getSystemService(name);
        return (s == null ? super.getSystemService(name) : s);
    }

    //----------------------------------------------------------------
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy : [" + this + "]");
        // Managers are terminated before the receivers and configuration context are released;
        // unregistering is harmless if close() already did it.
        mEvsContext.terminateManagers();
        unregisterCloseReceviers();
        EvsConfiguration.Default().clearContext();
        super.onDestroy();
    }

    //----------------------------------------------------------------
    protected void removeCurrentEvsWindow() {
        if (currentAttachedWindow == null) {
            return;
        }
        try {
            Log.d(TAG, "removeCurrentEvsWindow: removing " + currentAttachedWindow.getID());
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            currentAttachedWindow.onDestroy();
            wm.removeView(currentAttachedWindow.getRoot());
            currentAttachedWindow = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mEvsContext.unregisterControllerEventsReciever();
        }
    }

    //----------------------------------------------------------------
    protected boolean showEvsWindow(EvsWindow evsWindow, WindowManager.LayoutParams params) {
        // The counter advances before the ID is built, so the first window gets the package name,
        // ".0.", the class's canonical name and ".1".
        lastGivenWindowID++;
        evsWindow.setID(getPackageName() + "." + lastGivenWindowID + "." + getClass().getCanonicalName() + "." + 1);
        // Only one window is kept; the previous one is destroyed and its controller registration
        // released before the new one is attached.
        if (currentAttachedWindow != null) {
            removeCurrentEvsWindow();
        }
        View v = evsWindow.getContentView();
        currentAttachedWindow = evsWindow;
        Log.d(TAG, "showEvsWindow: showing " + currentAttachedWindow.getID());
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each window gets a fresh container; it is what the WindowManager holds, is passed to
            // onCreate as root, and is later returned by getRoot() for removal.
            ViewGroup rootView = (ViewGroup) li.inflate(R.layout.window_container, null, false);
            // Ratio of the actual screen to the reference size in Constants; a screen twice as
            // wide as the reference gives 2.0.
            final float scaleX = EvsConfiguration.Default().getScreenWidth() / (float) Constants.SCREEN_WIDTH;
            final float scaleY = EvsConfiguration.Default().getScreenHeight() / (float) Constants.SCREEN_HEIGHT;
            windowManager.addView(rootView, params);
            evsWindow.onCreate(rootView);
            evsWindow.onResume();
            // The larger ratio scales both axes uniformly; a ratio of exactly 1 skips the
            // animation.
            float scale = Math.max(scaleX, scaleY);
            if (scale != 1f) {
                // Scales from 1.2 to the target around the view's centre over 100 ms, and
                // fill-after keeps the final scale; v is the cached content view that onCreate
                // attached to the container.
                ScaleAnimation animation = new ScaleAnimation(1 + 0.2f, scale, 1 + 0.2f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animation.setDuration(100L);
                v.startAnimation(animation);
            }
            // Controller events are registered only after the window is fully shown, so input
            // reaches it only on success.
            mEvsContext.registerControllerEventsReceiver(this);

        } catch (Exception e) {
            // On any failure the half-attached window is torn down and the caller gets false.
            Log.e(TAG, "showEvsWindow: exception " + currentAttachedWindow.getID());
            e.printStackTrace();
            removeCurrentEvsWindow();
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------
    @Override
    public void onTap() {
        // The window itself decides whether to act, based on its responsive flag.
        if (currentAttachedWindow != null) {
            Log.d(TAG, "onTap");
            currentAttachedWindow.onTap();
        }
    }

    //----------------------------------------------------------------
    @Override
    public void onForward() {
        if (currentAttachedWindow != null) {
            Log.d(TAG, "onForward: " + currentAttachedWindow.getID());
            currentAttachedWindow.onForward();
        }
    }

    //----------------------------------------------------------------
    @Override
    public void onBackward() {
        if (currentAttachedWindow != null) {
            Log.d(TAG, "onBackward: " + currentAttachedWindow.getID());
            currentAttachedWindow.onBackward();
        }
    }

    //----------------------------------------------------------------
    @Override
    public void onDown() {
        if (currentAttachedWindow != null) {
            Log.d(TAG, "onDown: " + currentAttachedWindow.getID());
            currentAttachedWindow.onDown();
        }
    }

    //----------------------------------------------------------------
    @Override
    public void onUp() {
        if (currentAttachedWindow != null) {
            Log.d(TAG, "onUp: " + currentAttachedWindow.getID());
            currentAttachedWindow.onUp();
        }
    }
    //----------------------------------------------------------------
}
