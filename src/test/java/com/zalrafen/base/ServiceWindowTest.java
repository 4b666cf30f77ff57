/*
 * Tests EvsService and EvsWindow. It covers a background service that runs in the foreground with
 * a STOP action and closes on its close intent or on finish_activity for its package. It also
 * covers an overlay window that is added to the window manager, reported to the activity manager
 * and handed controls. The remaining tests check the EvsBusy overlay and its broadcasts, and the
 * crash broadcast from EvsExceptionHandler.
 */
package com.zalrafen.base;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrafen.EvsTestSupport;
import com.zalrafen.R;
import com.zalrafen.utilities.EvsBusy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceWindowTest extends EvsTestSupport {

    public static class Tracker extends EvsService {
        boolean closed;
        /**
         * The Background type makes the service post a foreground notification; onCloseService
         * records the close.
         */
        @Override protected ServiceType getServiceType() { return ServiceType.Background; }
        @Override protected void onCloseService() { closed = true; }
    }

    /**
     * Keeps EvsService's defaults unchanged and serves as a host for an EvsWindow.
     */
    public static class Overlay extends EvsService {
    }

    public static class Hud extends EvsWindow {
        final List<String> buttons = new ArrayList<>();
        public Hud(Context context) { super(context); }
        @Override public int getMainLayout() { return R.layout.window_container; }
        /**
         * Counts a tap only while the window holds controls, so tests can see when routing stops.
         */
        @Override public void onTap() { if (isResponsiveToControls()) buttons.add("tap"); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> windows() {
        // Robolectric's window-manager shadow keeps the views added through it, which are the
        // windows on screen.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void backgroundServiceRunsInForegroundAndClosesOnItsIntent() {
        Tracker service = Robolectric.setupService(Tracker.class);
        ShadowService shadow = shadowOf(service);
        Notification n = shadow.getLastForegroundNotification();
        assertEquals("Service " + app.getPackageName() + " Is Running in background",
                n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("STOP", n.actions[0].title);
        // The STOP action's pending intent wraps the class's close intent.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(EvsService.getCloseIntent(Tracker.class).getAction(), stop.getAction());

        // Closing on its own intent leaves _closedBySystem false and stops the service through
        // stopSelf.
        app.sendBroadcast(stop);
        idle();
        assertTrue(service.closed);
        assertFalse(service._closedBySystem);
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test
    public void finishActivityForItsPackageClosesTheService() {
        Tracker service = Robolectric.setupService(Tracker.class);
        send("vg.custom.intent.action.finish_activity", "com.other.app");
        // A finish_activity with no package, like one for another package, leaves the service
        // open.
        app.sendBroadcast(new Intent("vg.custom.intent.action.finish_activity"));
        idle();
        assertFalse(service.closed);
        send("vg.custom.intent.action.finish_activity", app.getPackageName());
        assertTrue(service.closed);
        // Closing on finish_activity marks the service as closed by the system.
        assertTrue(service._closedBySystem);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overlayWindowIsShownReportedRoutedAndRemoved() {
        Overlay service = Robolectric.setupService(Overlay.class);
        Hud hud = new Hud(service);
        assertTrue(service.showEvsWindow(hud, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)));
        // The window is reported to the activity manager only after binding, so the check follows
        // idle.
        idle();
        assertTrue(windows().contains(hud.getRoot()));
        assertSame(hud.getRoot(), hud.getContentView().getParent());
        assertTrue(system.activityManager.windows.contains(hud.getID()));

        // With a null package, the tap reaches the window that holds controls.
        send("vg.custom.intent.action.bottom_tap", null);
        assertEquals(Arrays.asList("tap"), hud.buttons);
        // This broadcast is not delivered until the next send idles the looper; that send also
        // names another window, after which the hud no longer responds.
        app.sendBroadcast(new Intent("vg.custom.intent.action.controls_activation"));
        send("vg.custom.intent.action.controls_activation", "another.window");
        send("vg.custom.intent.action.bottom_tap", null);
        assertEquals(1, hud.buttons.size());
        // Naming the hud's own ID gives it controls back before removal.
        send("vg.custom.intent.action.controls_activation", hud.getID());

        // Removing the window takes the root off the window manager and the ID off the activity
        // manager, and later taps no longer reach the hud.
        service.removeCurrentEvsWindow();
        assertFalse(windows().contains(hud.getRoot()));
        assertFalse(system.activityManager.windows.contains(hud.getID()));
        send("vg.custom.intent.action.bottom_tap", null);
        assertEquals(1, hud.buttons.size());
    }

    @Test
    public void busyOverlayShowsOnceAtTheOriginAndHides() {
        EvsBusy busy = new EvsBusy(app);
        // A second show while already shown adds no second window.
        busy.show();
        busy.show();
        assertEquals(1, windows().size());
        View root = windows().get(0);
        View container = root.findViewById(R.id.busyContainer);
        // The busy container is expected at x=50, y=50.
        assertEquals(50f, container.getX(), 0);
        assertEquals(50f, container.getY(), 0);
        ImageView image = root.findViewById(R.id.busyImageView);
        // The spinner image has an animation set while it is shown.
        assertNotNull(image.getAnimation());
        busy.hide();
        assertTrue(windows().isEmpty());

        // The static On and Off send the INT_BUSY_ON and INT_BUSY_OFF broadcasts.
        EvsBusy.On(app);
        EvsBusy.Off(app);
        assertFalse(broadcasts(EvsBusy.INT_BUSY_ON).isEmpty());
        assertFalse(broadcasts(EvsBusy.INT_BUSY_OFF).isEmpty());
    }

    @Test
    public void uncaughtExceptionAsksForTheCrashDialog() throws Exception {
        // After init, an exception escaping any thread reaches the handler; EvsTestSupport clears
        // it after the test.
        new EvsExceptionHandler(app).init(false, false);
        Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
        worker.start();
        // join makes the handler finish on the worker thread before the broadcasts are read.
        worker.join();
        // The crash-dialog request is the first broadcast and carries PROCESS "zalrafen"; a
        // controls activation is also sent.
        Intent crash = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("vg.custom.intent.action.crash_dialog.sys", crash.getAction());
        assertEquals("zalrafen", crash.getStringExtra("PROCESS"));
        assertFalse(broadcasts("com.zalrafen.services.activate.controls").isEmpty());
    }
}
