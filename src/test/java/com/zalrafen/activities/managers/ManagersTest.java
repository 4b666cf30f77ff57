/*
 * Checks each Evs manager that EvsApplication hands out through getSystemService against the
 * system services started in EvsTestSupport. Calls made before the main looper is idled happen
 * while the manager is still unbound, so they are queued or answered with a fallback. Idling
 * delivers the service connection, which replays the queue. The tests then read the services'
 * recorded state through system to see what arrived.
 */
package com.zalrafen.activities.managers;

import android.content.Intent;
import android.os.RemoteException;

import com.zalrafen.EvsTestSupport;
import com.zalrafen.base.ControllerEventsListener;
import com.zalrafen.base.EvsApplication;
import com.zalrafen.base.EvsContext;
import com.zalrafen.bluetooth.GetHTTPresult;
import com.zalrafen.bluetooth.IgetHTTPCallback;
import com.zalrafen.notifications.EvsAlertNotification;
import com.zalrafen.notifications.EvsControlBarNotification;
import com.zalrafen.notifications.EvsPagerNotification;
import com.zalrafen.notifications.IPopupService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * EvsApplication is set as the application so getSystemService returns the Evs managers and the
 * cast in app() holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvsApplication.class)
public class ManagersTest extends EvsTestSupport {

    /**
     * Names of the controller events the recorder listener receives, in arrival order.
     */
    private final List<String> buttons = new ArrayList<>();

    private EvsApplication app() {
        return (EvsApplication) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private <T> T manager(String name) {
        return (T) app().getSystemService(name);
    }

    @Test
    public void applicationHandsOutEachManagerOnceAndBlocksKeys() {
        String[] names = {EvsContext.POPUP_SERVICE_EVS, EvsContext.ACTIVITY_SERVICE_EVS,
                EvsContext.GLOBAL_STATE_SERVICE_EVS, EvsContext.CAMERA_SERVICE_EVS, EvsContext.BLUETOOTH_SERVICE_EVS};
        Class<?>[] types = {EvsPopupManager.class, EvsActivityManager.class, EvsGlobalStateManager.class,
                EvsCameraManager.class, EvsBluetoothManager.class};
        List<EvsServiceInterfaceManager> managers = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Object m = app().getSystemService(names[i]);
            assertTrue(types[i].isInstance(m));
            // The second call returns the same instance, so the application keeps one manager per
            // name.
            assertSame(m, app().getSystemService(names[i]));
            managers.add((EvsServiceInterfaceManager) m);
        }
        // Binding completes only when the looper runs, so isServiceConnected is checked after
        // idle.
        idle();
        for (EvsServiceInterfaceManager m : managers) assertTrue(m.isServiceConnected());

        app().getEvsContext().terminateManagers();
        for (EvsServiceInterfaceManager m : managers) assertFalse(m.isServiceConnected());
        // All five managers unbind, one ServiceConnection each.
        assertEquals(5, shadowOf(app()).getUnboundServiceConnections().size());
        // a stopped manager binds again when used
        EvsAlertNotification late = new EvsAlertNotification();
        ((EvsPopupManager) managers.get(0)).notify(late);
        idle();
        assertSame(late, system.popup.shown.get(late.getId()));

        EvsContext ctx = app().getEvsContext();
        ctx.registerControllerEventsReceiver(recorder());
        // With keys disabled, the tap broadcast reaches no listener and buttons stays empty; after
        // re-enabling, the next tap arrives as "tap".
        ctx.setKeyboardEnabled(false);
        app().sendBroadcast(new Intent("vg.custom.intent.action.bottom_tap"));
        idle();
        assertFalse(ctx.areKeysEnabled());
        assertTrue(buttons.isEmpty());
        ctx.setKeyboardEnabled(true);
        app().sendBroadcast(new Intent("vg.custom.intent.action.bottom_tap"));
        idle();
        assertTrue(ctx.areKeysEnabled());
        assertEquals(Arrays.asList("tap"), buttons);
    }

    @Test
    public void activityManagerReachesTheSystemService() {
        EvsActivityManager am = manager(EvsContext.ACTIVITY_SERVICE_EVS);
        // These calls are made before binding, so they are queued and reach the service at idle,
        // after which com.app.fg is the last running app.
        am.onNewActivityCreated("com.app.bg", true);
        am.onNewActivityCreated("com.app.fg", false);
        am.moveToFront("com.app.fg");
        idle();
        assertEquals("com.app.fg", am.getLastRunningApp());
        // Once bound, moveToFront answers at once and returns true.
        assertTrue(am.moveToFront("com.app.bg"));
        assertEquals("com.app.bg", am.getLastRunningApp());

        List<String> active = new ArrayList<>();
        am.getActiveApps(apps -> active.addAll(Arrays.asList(apps)));
        // Only the app reported with true as the second argument is listed as active.
        assertEquals(Arrays.asList("com.app.bg"), active);

        am.killActivity("com.app.bg");
        idle();
        Intent finish = broadcasts("vg.custom.intent.action.finish_activity").get(0);
        assertEquals("com.app.bg", finish.getStringExtra("packageName"));
        // Killing the app broadcasts finish_activity for its package and clears the last running
        // app to an empty string.
        assertEquals("", am.getLastRunningApp());

        am.reportLauncherVisibilityState(true);
        assertTrue(system.activityManager.launcherVisible);
        // showSytemScreen starts an activity whose action is the string passed.
        am.showSytemScreen("com.zalrafen.action.open_system_screen.OtaActivity");
        assertEquals("com.zalrafen.action.open_system_screen.OtaActivity",
                shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void activeAppsAskedWhileUnboundAreAnsweredOnConnect() {
        EvsActivityManager am = manager(EvsContext.ACTIVITY_SERVICE_EVS);
        List<String> active = new ArrayList<>();
        // The request is made while unbound and com.app.bg is reported after it; the answer comes
        // only at connect, so it already includes that app.
        am.getActiveApps(apps -> active.addAll(Arrays.asList(apps)));
        am.onNewActivityCreated("com.app.bg", true);
        assertTrue(active.isEmpty());
        idle();
        assertEquals(Arrays.asList("com.app.bg"), active);
    }

    @Test
    public void globalStateSetWhileUnboundIsReplayed() throws Exception {
        EvsGlobalStateManager gs = manager(EvsContext.GLOBAL_STATE_SERVICE_EVS);
        // Before the connection the state cannot be read back (NOT_FOUND); the set is replayed
        // once idle binds the service.
        gs.setState(EvsGlobalStateManager.CAMERA_STATE, EvsGlobalStateManager.CAMERA_STATE_OPEN);
        assertEquals(EvsGlobalStateManager.NOT_FOUND, gs.getState(EvsGlobalStateManager.CAMERA_STATE));
        idle();
        assertEquals(EvsGlobalStateManager.CAMERA_STATE_OPEN, gs.getState(EvsGlobalStateManager.CAMERA_STATE));

        int step = gs.getBrightnessStep();
        // Two steps up and one down leave brightness one step above where it began.
        gs.brightnessUp();
        gs.brightnessUp();
        gs.brightnessDown();
        assertEquals(step + 1, gs.getBrightnessStep());
        int volume = gs.getVolume();
        gs.volumeDec();
        assertEquals(volume - 1, gs.getVolume());
    }

    @Test
    public void popupsReachTheServiceWithTheirIds() {
        EvsPopupManager popups = manager(EvsContext.POPUP_SERVICE_EVS);
        EvsAlertNotification pooled = new EvsAlertNotification().setTitle("early");
        // notify returns the notification's own id even while unbound, and the popup reaches the
        // service after idle.
        assertEquals(pooled.getId(), popups.notify(pooled));
        idle();
        assertSame(pooled, system.popup.shown.get(pooled.getId()));

        EvsControlBarNotification bar = new EvsControlBarNotification().setTitle("bar");
        EvsPagerNotification pager = new EvsPagerNotification().addPage(new EvsAlertNotification());
        // The manager is bound now, so control-bar and pager notifications reach the service at
        // once; with the early alert, three are shown.
        assertEquals(bar.getId(), popups.notify(bar));
        assertEquals(pager.getId(), popups.notify(pager));
        assertEquals(3, system.popup.shown.size());

        popups.cancel(bar.getId());
        assertFalse(system.popup.shown.containsKey(bar.getId()));
        // A null notification is refused with -1.
        assertEquals(-1, popups.notify(null));
    }

    @Test
    public void popupWhoseReplayFailsWaitsForTheNextConnection() {
        EvsPopupManager popups = manager(EvsContext.POPUP_SERVICE_EVS);
        EvsAlertNotification alert = new EvsAlertNotification().setTitle("retry");
        popups.notify(alert);
        IPopupService failing = new IPopupService.Stub() {
            @Override public long notifyAlert(EvsAlertNotification n) throws RemoteException {
                throw new RemoteException("restarting");
            }
            @Override public long notifyControlBar(EvsControlBarNotification n) { return -1; }
            @Override public long notifyPager(EvsPagerNotification n) { return -1; }
            @Override public void cancel(long notificationId) { }
        };
        // Hands the manager a connection whose notifyAlert throws RemoteException; the queued
        // alert must survive the failed replay and stay queued.
        popups.mServiceConnection.onServiceConnected(null, failing.asBinder());
        assertTrue(system.popup.shown.isEmpty());
        idle(); // the stand-in's connection arrives
        assertSame(alert, system.popup.shown.get(alert.getId()));
    }

    @Test
    public void cameraStatesFollowTheCalls() {
        EvsCameraManager camera = manager(EvsContext.CAMERA_SERVICE_EVS);
        // The first open happens before binding and leaves the camera closed; the second, after
        // idle, opens it.
        camera.OpenCamera(null);
        assertFalse(camera.IsCameraOpen());
        idle();
        camera.OpenCamera(null);
        assertTrue(camera.IsCameraOpen());
        camera.TakePicture();
        assertTrue(camera.IsTakingPicture());
        camera.StartVideo();
        assertTrue(camera.IsTakingVideo());
        // Recording video counts as busy, and closing the camera clears both open and busy.
        assertTrue(camera.IsCameraBussy());
        camera.StopVideo();
        assertFalse(camera.IsTakingVideo());
        camera.CloseCamera();
        assertFalse(camera.IsCameraOpen());
        assertFalse(camera.IsCameraBussy());
    }

    @Test
    public void bluetoothQueuesStateChangesAndConnectsBle() throws Exception {
        EvsBluetoothManager bt = manager(EvsContext.BLUETOOTH_SERVICE_EVS);
        // Both calls return false before the service is ready.
        assertFalse(bt.turnBluetooth(false));
        assertFalse(bt.BLE_connectWrite("dev", "svc", "chr"));
        idle();
        assertTrue(bt.isServiceReady());
        // Bluetooth reads as off once the service is ready, and turning it on then succeeds.
        assertFalse(bt.isBluetoothOn());
        assertTrue(bt.turnBluetooth(true));

        assertTrue(bt.BLE_connectNotify("dev", "svc", "chr", 100, null));
        assertTrue(bt.BLE_write("dev", "svc", "chr", new byte[]{1}));
        assertTrue(bt.BLE_isConnected("dev", "svc", "chr", 10));
        assertTrue(bt.BLE_setDeviceConnectionPriority("dev", 1));
        // After the device is disconnected, writes to it fail.
        bt.BLE_disconnectDevice("dev");
        assertFalse(bt.BLE_isDeviceConnected("dev"));
        assertFalse(bt.BLE_write("dev", "svc", "chr", new byte[]{1}));

        bt.bindDevice("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", bt.getBoundedDevices().get(0).getAddress());
        // The Bluetooth service records the bonded device picked as the user's phone.
        bt.selectUserPhone("android", bt.getBoundedDevices().get(0));
        assertEquals("00:11:22:33:44:55", system.bluetooth.phone.getAddress());
        bt.scanBluetoothDevices();
        assertTrue(bt.isBleScanning());
    }

    @Test
    public void httpGetGoesThroughThePhoneLink() throws Exception {
        // Port 0 takes a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "hello glasses".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            EvsBluetoothManager bt = manager(EvsContext.BLUETOOTH_SERVICE_EVS);
            List<Object> answers = new ArrayList<>();
            IgetHTTPCallback callback = new IgetHTTPCallback.Stub() {
                @Override public void dataReady(GetHTTPresult result, int length, byte[] data) {
                    answers.add(result);
                    answers.add(data == null ? null : new String(data, StandardCharsets.UTF_8));
                }
            };
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            // Before binding, the callback is answered with ERROR and null data by the time
            // HTTP_Get returns.
            bt.HTTP_Get(url, callback, 2000);
            assertEquals(Arrays.asList(GetHTTPresult.ERROR, null), answers);
            idle();
            answers.clear();
            // Now bound, the request is fetched and the body comes back through the callback with
            // OK, also before HTTP_Get returns.
            bt.HTTP_Get(url, callback, 2000);
            assertEquals(Arrays.asList(GetHTTPresult.OK, "hello glasses"), answers);
        } finally {
            // stop(0) shuts the server without waiting, and the finally block runs it even when an
            // assert fails.
            server.stop(0);
        }
    }

    /**
     * Records each controller event into buttons by name.
     */
    private ControllerEventsListener recorder() {
        return new ControllerEventsListener() {
            public void onTap() { buttons.add("tap"); }
            public void onForward() { buttons.add("forward"); }
            public void onBackward() { buttons.add("backward"); }
            public void onDown() { buttons.add("down"); }
            public void onUp() { buttons.add("up"); }
        };
    }
}
