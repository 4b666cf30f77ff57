/*
 * Forwards activity, window and launcher events from the app to a bound IEvsActivityManagerService
 * over Binder, and holds them back while no service is bound. Most public calls check the
 * activityManagerService field. When it is null, they wrap a method-name constant and the argument
 * in a Request and pass it to addRequestToPool. Otherwise they call the service directly and print
 * any RemoteException. onServiceBound and onServiceUnbounded set and clear that field.
 * executeRequest sends a pooled Request to the matching service method by comparing its name
 * against the same constants, then answers any parked active-app listeners.
 */
package com.zalrafen.activities.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.activitymanagerservice.IEvsActivityManagerService;
import com.zalrafen.base.Constants;

import java.util.ArrayList;

public class EvsActivityManager extends EvsServiceInterfaceManager {

    /**
     * executeRequest matches a Request's methodName against these constants with equals, so the
     * string a public method queues and the branch that replays it must use the same constant.
     */
    public static final String SHOW_SYSTEM_SCREEN = "showSytemScreen";
    public static final String ON_WINDOW_RESUMED_METHODNAME = "onWindowResumed";
    public static final String ON_WINDOW_DESTROY_METHODNAME = "onWindowDestroy";
    public static final String LAUNCHER_STATE = "launcherState";

    /**
     * Returns an empty string when the service is unbound or the remote call throws; otherwise it
     * returns whatever the service returns.
     */
    public String getLastRunningApp(){
        String last = "";
        try{
            if(activityManagerService != null){
                last = activityManagerService.getLastRunningApp();
            }
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
        return last;
    }

    public EvsActivityManager(Context context){
        super(context);
    }

    /**
     * getActiveApps uses this callback to deliver the service's background-app array, either at
     * once when bound or later from executeRequest.
     */
    public interface OnActiveAppsLoaded {
       void onActiveAppsLoaded(String[] activeApps);
    }

    @Override
    public String getTAG() {
        return "EvsActivityManager";
    }

    /**
     * Listeners waiting for the active-app list while unbound; executeRequest calls each with a
     * fresh service result and then clears the list.
     */
    private final ArrayList<OnActiveAppsLoaded> onActiveAppsLoadedListeners = new ArrayList<>();
    /**
     * Veto listeners, asked in registration order before a pooled request is sent to the service.
     */
    private final ArrayList<canExecutePendingRequest> canExecutePendingRequestListeners = new ArrayList<>();

    /**
     * Binder proxy set in onServiceBound and cleared in onServiceUnbounded; null is the
     * not-connected state that the public calls and isServiceConnected test.
     */
    private IEvsActivityManagerService activityManagerService;

    /**
     * In executeRequest, ON_STOP_METHODNAME dispatches to requestActivityClose, and the others
     * dispatch to the method they name.
     */
    public static final String KILL_ACTIVITY_METHODNAME = "killActivity";
    public static final String MOVE_TO_FRONT_METHODNAME = "moveToFront";
    public static final String ON_STOP_METHODNAME = "onStop";
    public static final String ON_CREATE_METHODNAME = "onCreate";
    public static final String ON_RESUME_METHODNAME = "onResume";
    public static final String ON_PAUSE_METHODNAME = "onPause";


    /**
     * Returning false stops that one pooled request from reaching the service, and this class does
     * not add it back to the pool.
     */
    public interface canExecutePendingRequest {
        boolean onCanExecutePendingRequest(String methodName, Object[] params);
    }

    public void registerForExecutePendingRequestCall(canExecutePendingRequest listener){
        canExecutePendingRequestListeners.add(listener);
    }

    public void unregisterForExecutePendingRequestCall(canExecutePendingRequest listener){
        canExecutePendingRequestListeners.remove(listener);
    }

    /**
     * When unbound, the action string is queued under SHOW_SYSTEM_SCREEN and later sent from
     * executeRequest inside its own inner try.
     */
    public void showSytemScreen(String systemScreenIntentAction){
        try {
            if (this.activityManagerService == null) {
                this.addRequestToPool(new Request(SHOW_SYSTEM_SCREEN, systemScreenIntentAction));
            } else {
                activityManagerService.showSytemScreen(systemScreenIntentAction);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onWindowResumed(String windowID){
        if (this.activityManagerService == null){
            this.addRequestToPool(new Request(ON_WINDOW_RESUMED_METHODNAME, windowID));
        }else{
            try {
                activityManagerService.onWindowResumed(windowID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The boxed Boolean is queued as params[0] and cast back to Boolean by executeRequest.
     */
    public void reportLauncherVisibilityState(Boolean isVisible){
        if (this.activityManagerService == null){
            this.addRequestToPool(new Request(LAUNCHER_STATE, isVisible));
        }else{
            try {
                activityManagerService.reportLauncherVisibilityState(isVisible);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onWindowDestroyed(String windowID){
        if(this.activityManagerService == null){
            this.addRequestToPool(new Request(ON_WINDOW_DESTROY_METHODNAME, windowID));
        }else{
            try {
                activityManagerService.onWindowDestroyed(windowID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the service is bound and requestMoveToFront returns without a
     * RemoteException. A queued request and a failed call both return false, so false does not
     * mean the move is abandoned. The log line first makes a separate remote call through
     * getLastRunningApp.
     */
    public boolean moveToFront(String packageName){
        Log.d(getTAG(), " move to front lastRunningApp = " + getLastRunningApp());
        if (this.activityManagerService == null){
            this.addRequestToPool(new Request(MOVE_TO_FRONT_METHODNAME, packageName));
        }else{
            try {
                activityManagerService.requestMoveToFront(packageName);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Packs both arguments of onNewActivityCreated into one param so the ON_CREATE request can
     * travel through the pool; executeRequest casts params[0] back to this type.
     */
    public class AppRegisterRequest{
        String packageName;
        boolean isBackgroundApp;

        public AppRegisterRequest(String packageName, boolean isBackgroundApp){
            this.packageName = packageName;
            this.isBackgroundApp = isBackgroundApp;
        }
    }

    public void onNewActivityCreated(String packageName, boolean isBackgroundApp){
        Log.d(getTAG(), " onNewAct created lastRunningApp = " + getLastRunningApp());
        if (this.activityManagerService == null){
            this.addRequestToPool(new Request(ON_CREATE_METHODNAME, new AppRegisterRequest(packageName, isBackgroundApp)));
        } else{
            try {
                activityManagerService.registerNewRunningActivity(packageName, isBackgroundApp);
            }
            catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityPaused(String packageName) {
        Log.d(getTAG(), " on onActivityPaused");
        // Without braces, only the addRequestToPool call depends on the null check.
        if (this.activityManagerService == null)
            this.addRequestToPool(new Request(ON_PAUSE_METHODNAME, packageName));
        else{
            try {
                activityManagerService.onActivityPaused(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResumed(String packageName) {
        Log.d(getTAG(), " on activityresumed lastRunningApp = " + getLastRunningApp());
        if (this.activityManagerService == null)
            this.addRequestToPool(new Request(ON_RESUME_METHODNAME, packageName));
        else{
            try {
                activityManagerService.onActivityResumed(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityFinished(String packageName) {
        // Not queued: when no service is bound, the finish notification is simply dropped.
        if (activityManagerService == null)
            return;
        try {
            activityManagerService.onActivityFinished(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestActivityClose(String packageName){
        // Like onActivityFinished, a close request made while unbound is dropped rather than
        // pooled.
        if (activityManagerService == null)
            return;
        try {
            activityManagerService.requestActivityClose(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * When bound, answers at once from getActiveBackgroundApps. Otherwise the listener is parked
     * and answered only when executeRequest later sends a request that no veto listener stops. A
     * RemoteException on the direct path leaves the listener unanswered.
     */
    public void getActiveApps(OnActiveAppsLoaded onActiveAppsLoadedListener){
        if (activityManagerService == null)
            onActiveAppsLoadedListeners.add(onActiveAppsLoadedListener);
        else {
            try {
                onActiveAppsLoadedListener.onActiveAppsLoaded(activityManagerService.getActiveBackgroundApps());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void killActivity(String packageName){
        if (this.activityManagerService == null){
            this.addRequestToPool(new Request(KILL_ACTIVITY_METHODNAME, packageName));
        }else{
            try {
                activityManagerService.killActivity(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // Replays a call that was queued while the service was not yet bound,
    // unless a registered listener vetoes it.
    @Override
    protected void executeRequest(Request request) {
        // A null request or method name is ignored. The first veto listener that returns false
        // ends the method, skipping both the dispatch and the answering of parked active-app
        // listeners.
        if (request == null || request.methodName == null)
            return;
        for (canExecutePendingRequest l : canExecutePendingRequestListeners){
            if (!l.onCanExecutePendingRequest(request.methodName, request.params)){
                Log.d(getTAG(), " !!!!!!! skipping executing !!!!!!! " + request.methodName);
                return;
            }
        }
        try {
            // Each branch casts params[0] to the type its public method queued: String for most,
            // Boolean for LAUNCHER_STATE and AppRegisterRequest for ON_CREATE. A name matching no
            // branch falls through to the active-app step alone.
            if (request.methodName.equals(ON_RESUME_METHODNAME)){
                activityManagerService.onActivityResumed((String) request.params[0]);
            }
            else if (request.methodName.equals(ON_PAUSE_METHODNAME)){
                activityManagerService.onActivityPaused((String) request.params[0]);
            }
            else if (request.methodName.equals(LAUNCHER_STATE)){
                activityManagerService.reportLauncherVisibilityState((Boolean) request.params[0]);
            }
            else if (request.methodName.equals(ON_CREATE_METHODNAME))
            {
                AppRegisterRequest appRegisterRequest = (AppRegisterRequest) request.params[0];
                activityManagerService.registerNewRunningActivity(appRegisterRequest.packageName, appRegisterRequest.isBackgroundApp);
            }
            else if(request.methodName.equals(ON_STOP_METHODNAME)){
                activityManagerService.requestActivityClose((String) request.params[0]);
            }
            else if (request.methodName.equals(MOVE_TO_FRONT_METHODNAME)){
                activityManagerService.requestMoveToFront((String)request.params[0]);
            }
            else if (request.methodName.equals(KILL_ACTIVITY_METHODNAME)){
                activityManagerService.killActivity((String) request.params[0]);
            }
            else if (request.methodName.equals(ON_WINDOW_RESUMED_METHODNAME)){
                activityManagerService.onWindowResumed((String) request.params[0]);
            }
            else if (request.methodName.equals(ON_WINDOW_DESTROY_METHODNAME)){
                activityManagerService.onWindowDestroyed((String) request.params[0]);
            }
            else if (request.methodName.equals(SHOW_SYSTEM_SCREEN)){
                // This inner catch takes any Exception, so a failure here still lets the parked
                // active-app listeners below be answered.
                try {
                    activityManagerService.showSytemScreen((String) request.params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each parked listener triggers its own getActiveBackgroundApps call. If one throws
            // RemoteException, control jumps to the outer catch and clear is skipped. All
            // listeners, including ones already called, then stay parked for the next request sent
            // from the pool.
            if (onActiveAppsLoadedListeners.size() > 0){
                for(int i = 0; i < onActiveAppsLoadedListeners.size(); i++){
                    onActiveAppsLoadedListeners.get(i).onActiveAppsLoaded(activityManagerService.getActiveBackgroundApps());
                }
                onActiveAppsLoadedListeners.clear();
            }
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnected() {
        // Connection state comes only from whether the proxy field is set.
        return this.activityManagerService != null;
    }

    @Override
    protected Intent getServiceIntent() {
        // An explicit intent: the action comes from Constants, plus a fixed component in the
        // framework services package, so binding targets that one service class.
        Intent i = new Intent(Constants.ACTIVITY_SERVICE_INTENT);
        i.setComponent(new ComponentName(Constants.FRAMEWORK_SERVICES_PACKAGE_NAME,"com.zalrafen.framework.services.activity.EvsActivityManagerService"));
        return i;
    }

    @Override
    protected void onServiceBound(IBinder service) {
        // asInterface turns the raw binder into the service interface; from here, public calls go
        // straight to the service instead of the pool.
        this.activityManagerService = IEvsActivityManagerService.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbounded(ComponentName className) {
        // After this, most calls queue again, finish and close notifications are dropped, and
        // getActiveApps listeners are parked.
        this.activityManagerService = null;
    }
}
