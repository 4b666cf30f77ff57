/*
 * Robolectric tests for the utility classes: file reading, copying and deletion, SD card events
 * and storage figures, system properties and sysfs nodes, quaternion-to-angle conversion, the
 * timer, the preferences wrapper, the Wi-Fi receiver and the timing helpers. Each test builds its
 * inputs in a temporary folder or through Robolectric shadows such as ShadowStatFs, calls the
 * class, then asserts on what it returned or reported. Where delivery is queued on the main
 * looper, the test calls idle() or idleFor before asserting.
 */
package com.zalrafen.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalrafen.EvsTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends EvsTestSupport {

    /**
     * JUnit makes a fresh folder for each test and removes it afterwards, so files made with
     * newFile or newFolder need no cleanup.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreReadCopiedAndDeletedWithRescan() throws Exception {
        File text = tmp.newFile("notes.txt");
        // The file has CRLF endings and no final newline. The binary read must return these bytes
        // unchanged, while the text read is expected to give every line, the last one included,
        // ended by a plain \n.
        Files.write(text.toPath(), "first\r\nsecond".getBytes());
        assertArrayEquals("first\r\nsecond".getBytes(), EvsFileUtils.readBinaryFileContent(text));
        assertEquals("first\nsecond\n", EvsFileUtils.readTxtFileContent(text));
        // A missing file is expected to give null, not an exception.
        assertNull(EvsFileUtils.readBinaryFileContent(new File(tmp.getRoot(), "missing")));

        // The 3 MiB plus 7 bytes are seeded so every run uses the same data; the size is not a
        // multiple of any power-of-two buffer, so any buffered copy must handle a last partial
        // block.
        byte[] big = new byte[3 * 1024 * 1024 + 7];
        new Random(1).nextBytes(big);
        File source = tmp.newFile("video.bin");
        Files.write(source.toPath(), big);
        File copy = new File(tmp.getRoot(), "copy.bin");
        assertTrue(EvsFileUtils.copyFile(source.getPath(), copy.getPath()));
        assertArrayEquals(big, Files.readAllBytes(copy.toPath()));
        // A missing source gives false, while an empty source still copies and gives true,
        // overwriting the earlier copy.
        assertFalse(EvsFileUtils.copyFile(new File(tmp.getRoot(), "missing").getPath(), copy.getPath()));
        assertTrue(EvsFileUtils.copyFile(tmp.newFile("empty").getPath(), copy.getPath()));

        assertTrue(EvsFileUtils.deleteFile(app, copy.getPath()));
        assertFalse(copy.exists());
        // ShadowMediaScannerConnection records the paths handed to the media scanner; the deleted
        // file's absolute path is expected among them, and a second delete of the now missing file
        // gives false.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        assertFalse(EvsFileUtils.deleteFile(app, copy.getPath()));
    }

    @Test
    public void sdCardBroadcastsForTheCardReachTheListener() throws Exception {
        List<String> events = new ArrayList<>();
        EvsSDCardUtils sd = new EvsSDCardUtils(app);
        sd.startSdCardMonitoring(new EvsSDCardUtils.ISdCardListener() {
            public void onSdCardInserted() { events.add("inserted"); }
            public void onSdCardRemoved() { events.add("removed"); }
        });
        // Five broadcasts are expected to give four events. The mount of emulated storage is
        // filtered out, both the /storage and the /mnt/media_rw paths count as the card, and
        // REMOVED, UNMOUNTED and EJECT each report a removal, with no deduplication.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/emulated/0")));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/media_rw/sdcard1")));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard1")));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        idle();
        assertEquals(Arrays.asList("inserted", "removed", "removed", "removed"), events);
        sd.stopSdCardMonitoring();

        File card = new File(EvsSDCardUtils.SD_EVS_DIR);
        // Without the card directory, the available figure is expected to be 0 rather than an
        // exception.
        if (!card.exists()) assertEquals(0f, sd.getStorageAvailableBytes(), 0);
        // made records whether this test created the directory, so the finally block removes only
        // what it made; if mkdirs cannot create it, made is false.
        boolean made = !card.exists() && card.mkdirs();
        try {
            // ShadowStatFs uses 4096-byte blocks, so 10 available blocks give 10 × 4096 = 40960
            // bytes.
            ShadowStatFs.registerStats(card, 100, 20, 10);
            assertTrue(sd.isSdInserted());
            assertEquals(10 * 4096f, sd.getStorageAvailableBytes(), 0);
        } finally {
            if (made) { card.delete(); card.getParentFile().delete(); }
        }
    }

    @Test
    public void storageFiguresAndSizes() throws Exception {
        File tree = tmp.newFolder("Rides");
        Files.write(new File(tree, "a.gpx").toPath(), new byte[1000]);
        File inner = new File(tree, "2026");
        inner.mkdir();
        Files.write(new File(inner, "b.gpx").toPath(), new byte[24]);
        // 1000 + 24 = 1024 bytes: the file in the nested folder is counted, and a folder that does
        // not exist gives 0.
        assertEquals(1024, StorageUtils.folderSize(tree));
        assertEquals(0, StorageUtils.folderSize(new File(tree, "none")));

        // The figures use 4096-byte blocks. Total: 1000000 × 4096 / 1048576 = 3906.25, cut to 3906
        // MB. Free uses the available blocks, not the free ones: 256000 × 4096 / 1048576 = 1000
        // MB. Busy is total minus free, 2906.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 256000);
        assertEquals(3906, StorageUtils.TotalMemoryMB());
        assertEquals(1000, StorageUtils.FreeMemoryMB());
        assertEquals(2906, StorageUtils.BusyMemoryMB());
        assertEquals(256000 * 4096f, StorageUtils.getInternalStorageAvailableBytes(), 0);

        // Sizes use 1024-based steps with one decimal place: 1500000 / 1048576 ≈ 1.43 gives 1.4
        // MB, and anything under 1024 stays in whole bytes.
        assertEquals("1023 B", StorageUtils.humanReadableByteCount(1023));
        assertEquals("1.0 KB", StorageUtils.humanReadableByteCount(1024));
        assertEquals("1.4 MB", StorageUtils.humanReadableByteCount(1500000));
        assertEquals("2.0 GB", StorageUtils.humanReadableByteCount(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void propertiesSysfsAndCharging() throws Exception {
        EvsSystemProp.setProperty("evs.test.mode", "demo");
        assertEquals("demo", EvsSystemProp.getProperty("evs.test.mode"));
        // A property that was never set reads as an empty string, not null.
        assertEquals("", EvsSystemProp.getProperty("evs.test.unset"));

        File node = tmp.newFile("voltage_now");
        // The trailing newline written to the node is expected to be trimmed on reading, and an
        // empty node gives null.
        EvsSystemProp.setSysFs(node.getPath(), "4012000\n");
        assertEquals("4012000", EvsSystemProp.getSysFs(node.getPath()));
        assertNull(EvsSystemProp.getSysFs(tmp.newFile("empty").getPath()));

        // no battery or CPU nodes here: the figures give their failure values
        assertEquals(-1, EvsSystemProp.getBatteryLevel());
        assertEquals(-1, EvsSystemProp.getVoltageLevelMv());
        assertEquals(0f, EvsSystemProp.getCPUTemp(), 0);

        // isCharging is expected to read the sticky battery broadcast; each sticky send replaces
        // the one before it, so the second check sees plugged 0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertTrue(EvsSystemProp.isCharging(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(EvsSystemProp.isCharging(app));
    }

    @Test
    public void quaternionsTurnIntoYawPitchRollShiftedByDeclination() {
        // Quaternions are passed as x, y, z, w with w last. A 0.3 rad turn about x uses the half
        // angle 0.15 and is expected back as pitch, the middle value of yaw, pitch, roll.
        float half = 0.3f / 2;
        float[] pitched = SensorOrientationUtils.QuaternionToAngles(
                new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half)});
        assertArrayEquals(new float[]{0, 0.3f, 0}, pitched, 1e-5f);
        float[] turned = SensorOrientationUtils.QuaternionToAngles(
                new float[]{0, 0, (float) Math.sin(Math.PI / 4), (float) Math.cos(Math.PI / 4)});
        // A quarter turn about z comes back as a yaw of −π/2, with the sign opposite to the
        // rotation's.
        assertArrayEquals(new float[]{(float) -Math.PI / 2, 0, 0}, turned, 1e-5f);

        Location here = new Location("gps");
        here.setLatitude(60.17);
        here.setLongitude(24.94);
        // Once a reference location is set, yaw is expected to be offset by the magnetic
        // declination there, in radians; the identity quaternion leaves nothing but that offset.
        SensorOrientationUtils.setReferenceLocation(here);
        float declination = new GeomagneticField(60.17f, 24.94f, 0, System.currentTimeMillis()).getDeclination();
        float[] shifted = SensorOrientationUtils.QuaternionToAngles(new float[]{0, 0, 0, 1});
        assertEquals(Math.toRadians(declination), shifted[0], 1e-4);
    }

    @Test
    public void timerTicksPausesResumesAndStops() {
        List<Long> ticks = new ArrayList<>();
        // With a 100 ms period, the first tick comes at once on start, so 250 ms of looper time
        // gives the elapsed values 0, 100 and 200.
        EvsTimer timer = new EvsTimer(ticks::add, 100, Looper.getMainLooper());
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList(0L, 100L, 200L), ticks);
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, ticks.size());
        // Resume ticks at once, and the value it passes counts the paused time as well: 250 + 300
        // = 550.
        timer.resume();
        idle();
        assertEquals(Long.valueOf(550), ticks.get(3));
        // Resuming while already running ticks again at once, giving 550 twice, and the next tick
        // still comes one period later at 650.
        timer.resume(); // while running: still one tick a period
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Arrays.asList(550L, 550L, 650L), ticks.subList(3, ticks.size()));
        timer.stop();
        // After stop, no tick arrives over 500 ms and the timer reports itself inactive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(6, ticks.size());
        assertFalse(timer.getIsActive());
    }

    @Test
    public void timerTicksOnItsOwnThread() throws Exception {
        List<String> threads = new CopyOnWriteArrayList<>();
        CountDownLatch ticked = new CountDownLatch(2);
        EvsTimer timer = new EvsTimer(elapsed -> {
            threads.add(Thread.currentThread().getName());
            ticked.countDown();
        }, 10, true, "evs-timer");
        timer.start();
        // Each round moves Robolectric's simulated clock 10 ms forward and waits up to 20 ms of
        // real time for the timer's thread; the loop ends after two ticks or 50 rounds.
        for (int i = 0; i < 50 && ticked.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ticked.await(20, TimeUnit.MILLISECONDS);
        }
        timer.stop();
        assertEquals(0, ticked.getCount());
        // The tick ran on the thread named in the constructor, not on the test's thread.
        assertEquals("evs-timer", threads.get(0));
    }

    @Test
    public void sharedPrefReadsWhatItsEditorCommitted() {
        EvsSharedPref pref = EvsSharedPref.from(app, "glasses");
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        pref.registerOnSharedPreferenceChangeListener(listener);
        assertTrue(pref.edit().putInt("brightness", 7).putString("name", "rider").commit());
        // A second wrapper and plain SharedPreferences of the same name both see the committed
        // values, so the wrapper is expected to store them in the private preferences file named
        // "glasses".
        assertEquals(7, new EvsSharedPref(app, "glasses").getInt("brightness", 0));
        assertEquals("rider", app.getSharedPreferences("glasses", Context.MODE_PRIVATE).getString("name", null));
        assertTrue(changed.contains("brightness"));
    }

    @Test
    public void wifiReceiverSendsEachBroadcastToItsCallback() {
        List<Object> calls = new ArrayList<>();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadowed WifiManager returns this list, which the receiver is expected to read when
        // a scan-results broadcast arrives.
        ScanResult network = new ScanResult();
        network.SSID = "home";
        shadowOf(wifi).setScanResults(Collections.singletonList(network));
        WifiReceiver receiver = new WifiReceiver(wifi) {
            public void onWifiStateChanged(NetworkInfo ni, WifiInfo wifiInfo) { calls.add(wifiInfo != null); }
            public void onWifiScanResults(List<ScanResult> results) { calls.add(results.get(0).SSID); }
            public void onWifiAdapterStateChanged(boolean isEnabled) { calls.add(isEnabled ? "on" : "off"); }
        };
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Both broadcasts carry a WifiInfo, yet the callback is expected to get it only while
        // connected and null after the connection is lost.
        receiver.onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        receiver.onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, lost).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        receiver.onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // ENABLING is expected to produce no callback, so three state broadcasts give just "on"
        // and "off".
        for (int state : new int[]{WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED,
                WifiManager.WIFI_STATE_DISABLED}) {
            receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        }
        assertEquals(Arrays.asList(true, false, "home", "on", "off"), calls);
    }

    @Test
    public void semaphoreReportsHowLongAndByWhomItIsHeld() throws Exception {
        // The semaphore has one permit and fair ordering. Held time is counted from acquisition,
        // so it is 0 ms right after acquire, and it is 0 again after release.
        DebugableSemaphore lock = new DebugableSemaphore(1, true);
        lock.acquire();
        assertEquals(0, lock.getLockHeldDurationMs());
        lock.release();

        lock.acquireUninterruptibly();
        Thread.sleep(30);
        assertTrue(lock.getLockHeldDurationMs() >= 30);
        // The stack trace saved at acquisition names the acquiring method, and release clears it
        // to null.
        assertTrue(lock.getLastStackTrace().contains("semaphoreReportsHowLongAndByWhomItIsHeld"));
        lock.release();
        assertEquals(0, lock.getLockHeldDurationMs());
        assertNull(lock.getLastStackTrace());
    }

    @Test
    public void timeMeasureTotalRestartsAndMeasureDoesNot() throws Exception {
        TimeMeasure clock = new TimeMeasure("test");
        Thread.sleep(30);
        assertTrue(clock.measure("lap") >= 30);
        // total is expected to restart the clock, so the following measure, which also takes a
        // null label, sees only the few milliseconds since; the earlier measure did not restart
        // it, because total still saw at least 30 ms.
        assertTrue(clock.total("done") >= 30);
        assertTrue(clock.measure(null) < 30);
    }
}
