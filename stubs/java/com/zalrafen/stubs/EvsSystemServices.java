// Stand-in for the glasses' system: starts the five service stand-ins under Robolectric and
// registers each one's binder for the intent that its manager binds with.
package com.zalrafen.stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.zalrafen.camera.CameraService;
import com.zalrafen.clientcomm.bluetooth.EvsBluetoothService;
import com.zalrafen.framework.services.activity.EvsActivityManagerService;
import com.zalrafen.framework.services.global.GlobalStateService;
import com.zalrafen.framework.services.popup.PopupService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class EvsSystemServices {
    public final EvsActivityManagerService activityManager;
    public final GlobalStateService globalState;
    public final PopupService popup;
    public final CameraService camera;
    public final EvsBluetoothService bluetooth;

    private final Application app;

    private EvsSystemServices(Application app) {
        this.app = app;
        activityManager = register("com.evs.activitymanager.service.EvsActivityManagerService",
                "com.zalrafen.framework", EvsActivityManagerService.class);
        globalState = register("evs.com.global.service.GlobalStateService",
                "com.zalrafen.framework", GlobalStateService.class);
        popup = register("vg.com.popup.service.PopupService", "com.zalrafen.framework", PopupService.class);
        camera = register("com.evs.services.CameraService", "com.zalrafen.camera", CameraService.class);
        bluetooth = register("com.zalrafen.services.EvsBluetoothService",
                "com.zalrafen.clientcomm", EvsBluetoothService.class);
    }

    /** Starts the stand-ins; call it before anything binds to them. */
    public static EvsSystemServices start(Application app) {
        return new EvsSystemServices(app);
    }

    private <T extends Service> T register(String action, String packageName, Class<T> serviceClass) {
        T service = Robolectric.setupService(serviceClass);
        ComponentName component = new ComponentName(packageName, serviceClass.getName());
        Intent intent = new Intent(action).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        return service;
    }
}
