// Stand-in for the glasses' system activity manager service (package com.zalrafen.framework),
// which is not part of this repository. Keeps the running apps in memory and speaks the
// broadcast protocol that the library's base classes listen for.
package com.zalrafen.framework.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrafen.activitymanagerservice.IEvsActivityManagerService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvsActivityManagerService extends Service {
    public static final String FINISH_ACTIVITY = "vg.custom.intent.action.finish_activity";
    public static final String CONTROLS_ACTIVATION = "vg.custom.intent.action.controls_activation";

    /** registered running packages, each with whether it may run in the background */
    public final Map<String, Boolean> running = new LinkedHashMap<>();
    /** packages resumed and not paused since */
    public final Set<String> resumed = new LinkedHashSet<>();
    /** windows shown and not destroyed since */
    public final Set<String> windows = new LinkedHashSet<>();
    public String lastRunningApp = "";
    public boolean launcherVisible;

    private void announce(String action, String packageName) {
        sendBroadcast(new Intent(action).putExtra("packageName", packageName));
    }

    private void drop(String packageName) {
        running.remove(packageName);
        resumed.remove(packageName);
        if (packageName.equals(lastRunningApp)) lastRunningApp = "";
    }

    private void bringToFront(String packageName) {
        lastRunningApp = packageName;
        resumed.add(packageName);
        announce(CONTROLS_ACTIVATION, packageName);
    }

    private final IEvsActivityManagerService.Stub binder = new IEvsActivityManagerService.Stub() {
        @Override public String getLastRunningApp() { return lastRunningApp; }

        @Override public void showSytemScreen(String action) {
            startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override public void onWindowResumed(String windowID) {
            windows.add(windowID);
            announce(CONTROLS_ACTIVATION, windowID);
        }

        @Override public void onWindowDestroyed(String windowID) { windows.remove(windowID); }

        @Override public void reportLauncherVisibilityState(boolean isVisible) { launcherVisible = isVisible; }

        @Override public void requestMoveToFront(String packageName) { bringToFront(packageName); }

        @Override public void registerNewRunningActivity(String packageName, boolean isBackgroundApp) {
            running.put(packageName, isBackgroundApp);
        }

        @Override public void onActivityPaused(String packageName) { resumed.remove(packageName); }

        @Override public void onActivityResumed(String packageName) { bringToFront(packageName); }

        @Override public void onActivityFinished(String packageName) { drop(packageName); }

        @Override public void requestActivityClose(String packageName) { announce(FINISH_ACTIVITY, packageName); }

        @Override public String[] getActiveBackgroundApps() {
            List<String> apps = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : running.entrySet()) {
                if (e.getValue()) apps.add(e.getKey());
            }
            return apps.toArray(new String[0]);
        }

        @Override public void killActivity(String packageName) {
            drop(packageName);
            announce(FINISH_ACTIVITY, packageName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
