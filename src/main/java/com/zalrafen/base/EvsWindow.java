/*
 * Abstract base for an overlay window hosted by EvsService: it inflates the subclass's layout,
 * reports its lifecycle to EvsActivityManager and gates controller input. The constructor
 * registers a receiver for controls-activation broadcasts; a broadcast carrying this window's ID
 * grants keys, any other ID revokes them. The service calls setID, getContentView, onCreate with a
 * container, onResume, and finally onDestroy, which releases the receiver. Input handlers return
 * early unless _isResponsiveToControls is set, which requires keys to be allowed and is set again
 * when any entry animation ends.
 */
package com.zalrafen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalrafen.activities.managers.EvsActivityManager;

public abstract class EvsWindow implements ControllerEventsListener {
    private static final String TAG = "EvsWindow" ;
    protected Context _context;
    protected ViewGroup _mainLayout;
    protected boolean _isKeysAllowed = false;
    protected BroadcastReceiver _controlsActivationReceiver;
    private ViewGroup _root;

    private EvsActivityManager _evsActivityManager;
    protected String _windowID;

    private boolean _isResponsiveToControls = true;
    private boolean _superCalled;

    public EvsWindow(Context context) {
        _context = context;
        // Resolved through the Context's getSystemService with a custom name, which EvsService
        // forwards to EvsContext.
        _evsActivityManager = (EvsActivityManager)context.getSystemService(EvsContext.ACTIVITY_SERVICE_EVS);
        _controlsActivationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals(Constants.IN_CUSTOM_INTENT_CONTROLS_ACTIVATION)) {
                    return;
                }
                String intentWindowID = intent.getStringExtra(Constants.INTENT_PACKAGE_NAME);
                // The ID is read from the INTENT_PACKAGE_NAME extra; a null or different value
                // revokes keys for this window.
                _isKeysAllowed = (intentWindowID != null && intentWindowID.equals(_windowID));
                setResponsiveToControls(_isKeysAllowed);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.IN_CUSTOM_INTENT_CONTROLS_ACTIVATION);
        // Registered on construction, so every window holds a registration until onDestroy().
        _context.registerReceiver(_controlsActivationReceiver, intentFilter);
    }


    protected EvsActivityManager getActivityManager() {
        return _evsActivityManager;
    }

    public void setID (String windowID) {
        _windowID = windowID;
    }

    public String getID() {
        return _windowID;
    }

    protected Context getContext() {
        return _context;
    }

    public boolean isResponsiveToControls() {
        return _isResponsiveToControls;
    }

    protected void setResponsiveToControls(boolean isResponsiveToControls) {
        Log.d(TAG, "TCHLOG setResponsiveToControls: " + isResponsiveToControls+", in focus = " + _isKeysAllowed+" :"+_windowID);
        // Input is enabled only if both the argument and _isKeysAllowed are true; with keys
        // revoked, passing true still yields false.
        this._isResponsiveToControls  = isResponsiveToControls && _isKeysAllowed;
    }

    public View getContentView() {
        // Inflated once and cached, so showEvsWindow's animated view is the same one onCreate
        // attaches.
        if (_mainLayout == null) {
            LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _mainLayout = (ViewGroup) layoutInflater.inflate(getMainLayout(), null);
        }
        return _mainLayout;
    }

    public  void onCreate(ViewGroup root) throws Exception {
        _root = root;
        _mainLayout = (ViewGroup) getContentView();
        root.addView(this._mainLayout);
        if (_mainLayout == null) {
            throw new Exception("NULL LAYOUT NOT ALLOWED");
        }
        // Set only after the layout is attached; exposed through isSuperCalled().
        _superCalled = true;

    }
    public void onPause() {
        // Reports to the manager through onWindowDestroyed, then revokes keys and input.
        _evsActivityManager.onWindowDestroyed(_windowID);
        _isKeysAllowed = false;
        setResponsiveToControls(false);
    }

    public void onResume() {
        _evsActivityManager.onWindowResumed(_windowID);
        // A resource of 0 enables input at once; otherwise input is enabled when the loaded
        // animation ends.
        int animationResource = getAnimationResource();
        _isKeysAllowed = true;
        if (animationResource == 0) {
            Log.d(TAG, "animationResource: setResponsiveToControls");
            setResponsiveToControls(true);
            return;
        } else {
            Animation anim = AnimationUtils.loadAnimation(_context, animationResource);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "onAnimationEnd: setResponsiveToControls");
                    setResponsiveToControls(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _mainLayout.startAnimation(anim);
        }
    }

    public void onDestroy() {
        // The receiver may already be unregistered; that exception is swallowed and the field is
        // nulled either way.
        _evsActivityManager.onWindowDestroyed(_windowID);

        try {
            _context.unregisterReceiver(_controlsActivationReceiver);
        } catch (Exception e) { //ignore exception when receiver is not registered
        } finally {
            _controlsActivationReceiver = null;
        }
    }

    /**
     * Layout resource for the window's content, inflated once by getContentView().
     */
    public abstract int getMainLayout();

    public View getWindowView() {
        return _mainLayout;
    }

    /**
     * Requires _mainLayout, so call it only after getContentView() or onCreate().
     */
    protected View findViewById(int resourceID) {
        return _mainLayout.findViewById(resourceID);
    }

    public boolean isSuperCalled() {
        return _superCalled;
    }

    /**
     * Default handlers only check the responsive flag; subclasses override them to act.
     */
    @Override
    public void onTap() {
        if (!_isResponsiveToControls) {
            return;
        }

    }

    @Override
    public void onForward() {
        if (!_isResponsiveToControls) {
            return;
        }

    }

    @Override
    public void onBackward() {
        if (!_isResponsiveToControls) {
            return;
        }
    }

    @Override
    public void onDown() {
        if (!_isResponsiveToControls) {
            return;
        }
        Log.d(TAG, "onDown");
        // Hook reached only when the window is responsive.
        onDownCompleted();
    }

    protected void onDownCompleted() {
    }


    @Override
    public void onUp() {
        if (!_isResponsiveToControls) {
            return;
        }

    }

    /**
     * 0 means no entry animation, so onResume enables input immediately.
     */
    public int getAnimationResource() {
        return 0;
    }

    /**
     * The container given to onCreate; EvsService removes it from the WindowManager.
     */
    public View getRoot() {
        return _root;
    }
}
