/*
 * Tests EvsBaseActivity through GlassesApp, a minimal subclass that records the buttons it sees.
 * The tests cover placing and scaling the content holder from romConfig.txt and from live config
 * broadcasts, and reporting the lifecycle to the activity manager. They also cover routing
 * controller broadcasts to the activity that holds controls, finishing on request, screen
 * snapshots, and the reduce/unreduce sequence.
 */
package com.zalrafen.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.EvsTestSupport;
import com.zalrafen.R;
import com.zalrafen.environment.EvsConfigFile;
import com.zalrafen.utilities.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends EvsTestSupport {

    /** An app's screen, as a glasses app writes it. */
    public static class GlassesApp extends EvsBaseActivity {
        final List<String> buttons = new ArrayList<>();
        boolean unReducedFinished;

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.window_container);
        }

        /**
         * Each handler calls super first, so the base behaviour runs before the name is recorded.
         */
        @Override public void onTap() { super.onTap(); buttons.add("tap"); }
        @Override public void onForward() { super.onForward(); buttons.add("forward"); }
        @Override public void onBackward() { super.onBackward(); buttons.add("backward"); }
        @Override public void onUp() { super.onUp(); buttons.add("up"); }
        @Override protected void onUnReducedFinished() { unReducedFinished = true; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a broadcast without the packageName extra, unlike the inherited two-argument send, and
     * delivers it.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void contentIsPlacedAndScaledFromRomConfigAndMovesLive() throws Exception {
        Path config = Files.createTempFile("romConfig", ".txt");
        Files.write(config, Arrays.asList("ScreenWidth,960", "ScreenHeight,720", "ScreenOriginX,50",
                "ScreenOriginY,40", "ShowBorders,true"));
        // The asserts expect 960x720 to scale the holder by 1.5 (960/640, 720/480) and 640x480
        // later to scale it by 1; the origin 50,40 becomes the holder's x and y.
        installConfig(config);
        GlassesApp activity = Robolectric.setupActivity(GlassesApp.class);

        ViewGroup holder = activity.findViewById(R.id.vgbase_content_holder);
        TextView label = activity.findViewById(R.id.screenPosLabel);
        // With ShowBorders on, the position label is the holder's second child and shows the
        // origin and the scale as a percentage.
        assertEquals(2, holder.getChildCount());
        assertSame(label, holder.getChildAt(1));
        assertEquals(50f, holder.getX(), 0);
        assertEquals(40f, holder.getY(), 0);
        assertEquals(1.5f, holder.getScaleX(), 0);
        assertEquals(1.5f, holder.getScaleY(), 0);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(" X: 50, Y: 40, Z: 150% ", label.getText().toString());

        // The broadcast carries the update permission so the activity takes it in; it moves X to
        // 70 and returns the scale to 1.
        app.sendBroadcast(new Intent("INT_CONFIG_UPDATE_REQUEST_SYS").putExtra("ScreenOriginX", "70")
                .putExtra("ShowBorders", "false").putExtra("ScreenWidth", "640").putExtra("ScreenHeight", "480"),
                EvsConfigFile.CONFIG_UPDATE_PERMISSION);
        idle();
        assertEquals(70f, holder.getX(), 0);
        assertEquals(1f, holder.getScaleX(), 0);
        // Turning ShowBorders off hides the label with GONE.
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void lifecycleReachesTheActivityManager() {
        Bundle meta = new Bundle();
        // The app_run_in_bg meta-data flag is read from the application's info, and the test
        // expects it reported as TRUE in the running map.
        meta.putBoolean("app_run_in_bg", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        ActivityController<GlassesApp> controller = Robolectric.buildActivity(GlassesApp.class).create().start().resume();
        String pkg = app.getPackageName();
        // Lifecycle reports made before binding are queued, so nothing is recorded until idle.
        assertTrue(system.activityManager.running.isEmpty());
        idle();
        assertEquals(Boolean.TRUE, system.activityManager.running.get(pkg));
        assertEquals(pkg, system.activityManager.lastRunningApp);
        assertTrue(system.activityManager.resumed.contains(pkg));

        controller.pause();
        // Pause and destroy are checked without idle because the service is bound by then.
        assertFalse(system.activityManager.resumed.contains(pkg));
        controller.stop().destroy();
        assertFalse(system.activityManager.running.containsKey(pkg));
    }

    @Test
    public void queuedResumeIsDroppedOnceTheActivityLostFocus() {
        // Resume and pause both happen before the connection. After idle the app is recorded as
        // running, but the queued resume is not replayed, so the last running app stays empty.
        Robolectric.buildActivity(GlassesApp.class).create().start().resume().pause();
        idle();
        assertTrue(system.activityManager.running.containsKey(app.getPackageName()));
        assertEquals("", system.activityManager.lastRunningApp);
    }

    @Test
    public void buttonsReachTheFocusedActivityAndDownClosesIt() {
        GlassesApp activity = Robolectric.setupActivity(GlassesApp.class);
        send("vg.custom.intent.action.bottom_tap");
        send("vg.custom.intent.action.forward");
        send("vg.custom.intent.action.backward");
        send("vg.custom.intent.action.button_up");
        assertEquals(Arrays.asList("tap", "forward", "backward", "up"), activity.buttons);

        // A controls_activation naming another package takes controls from this activity, so the
        // next tap is not recorded.
        send("vg.custom.intent.action.controls_activation", "com.other.app");
        send("vg.custom.intent.action.bottom_tap");
        assertEquals(4, activity.buttons.size());

        send("vg.custom.intent.action.controls_activation", app.getPackageName());
        // With controls back, button_down finishes the activity and broadcasts finish_activity for
        // its own package.
        send("vg.custom.intent.action.button_down");
        assertTrue(activity.isFinishing());
        assertEquals(app.getPackageName(),
                broadcasts("vg.custom.intent.action.finish_activity").get(0).getStringExtra("packageName"));
    }

    @Test
    public void finishActivityForItsPackageFinishesIt() {
        GlassesApp activity = Robolectric.setupActivity(GlassesApp.class);
        // A finish request for another package is ignored.
        send("vg.custom.intent.action.finish_activity", "com.other.app");
        assertFalse(activity.isFinishing());
        send("vg.custom.intent.action.finish_activity", app.getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snapshotSavesAJpegAndScreenImageIsBroadcastOnce() throws Exception {
        Robolectric.setupActivity(GlassesApp.class);
        File shot = new File(Snapshot.SCREENSHOTS_LOCATIONS, "j4-test.jpg");
        shot.delete();
        app.sendBroadcast(new Intent(Snapshot.SCREEN_SNAPSHOT_REQUEST_INTENT)
                .putExtra(Snapshot.SCREEN_EXTRA_SNAPSHOT_FILE_NAME, "j4-test.jpg"));
        // Polls up to 100 times, 20 ms apart, until the file has bytes; the sleep lets time pass
        // for work outside the main looper.
        for (int i = 0; i < 100 && shot.length() == 0; i++) { idle(); Thread.sleep(20); }
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        // A JPEG file begins with the bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        send(Snapshot.SCREEN_BROADCAST_REQUEST_INTENT);
        // The frame arrives as a broadcast whose data extra holds a JPEG.
        for (int i = 0; i < 100 && broadcasts("com.zalrafen.screenImage.out").isEmpty(); i++) { Thread.sleep(20); idle(); }
        byte[] frame = broadcasts("com.zalrafen.screenImage.out").get(0).getByteArrayExtra("data");
        assertEquals((byte) 0xFF, frame[0]);
        assertEquals((byte) 0xD8, frame[1]);

        // A second request must not add a broadcast; the 200 ms wait and idle give one a chance to
        // appear before the count.
        send(Snapshot.SCREEN_BROADCAST_REQUEST_INTENT);
        Thread.sleep(200);
        idle();
        assertEquals(1, broadcasts("com.zalrafen.screenImage.out").size());
    }

    @Test
    public void unReduceEndsInOnUnReducedFinished() {
        GlassesApp activity = Robolectric.setupActivity(GlassesApp.class);
        activity.onReduced();
        // idleFor advances the looper clock by a second so delayed steps run; onReduced alone must
        // not call onUnReducedFinished.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.unReducedFinished);
        activity.onUnReduced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.unReducedFinished);
    }
}
