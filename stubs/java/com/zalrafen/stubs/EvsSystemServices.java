// Stand-in for the glasses' system: starts the five service stand-ins under Robolectric and
// registers each one's binder for the intent that its manager binds with.
package com.zalrafen.stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.zalrafen.activities.managers.EvsCameraManager;
import com.zalrafen.base.Constants;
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
        String framework = Constants.FRAMEWORK_SERVICES_PACKAGE_NAME;
        activityManager = register(Constants.ACTIVITY_SERVICE_INTENT, framework, EvsActivityManagerService.class);
        globalState = register("evs.com.global.service.GlobalStateService", framework, GlobalStateService.class);
        popup = register(Constants.POPUP_SERIVCE_INTENT, framework, PopupService.class);
        camera = register(EvsCameraManager.SERVICE_INTENT_ACTION, "com.zalrafen.camera", CameraService.class);
        bluetooth = register(Constants.BT_SERIVCE_INTENT, "com.zalrafen.clientcomm", EvsBluetoothService.class);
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
