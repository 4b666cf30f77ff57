/*
 * Runs the example glasses app end to end in Robolectric and prints what it produced. It copies
 * romConfig.txt to the ROM path, starts EvsSystemServices, creates HelloGlassesActivity and fires
 * a tap broadcast, which should make the activity post an alert popup. It then requests a JPEG
 * snapshot and waits for the file to fill. Last, it prints the content holder's position and
 * scale, the activity-manager state, the popups shown and the screenshot size.
 */
package com.zalrafen.example;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalrafen.R;
import com.zalrafen.environment.EvsConfiguration;
import com.zalrafen.stubs.EvsSystemServices;
import com.zalrafen.utilities.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/** Runs the example app in Robolectric, doing the host's part: `mvn -B -Pexample test`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        File config = new File(EvsConfiguration.ROM_CONFIG_PATH);
        config.getParentFile().mkdirs();
        // The copy must come before the activity is created so the configuration it reads finds
        // the file; REPLACE_EXISTING lets repeated runs overwrite it.
        Files.copy(Paths.get("src/main/resources/romConfig.txt"), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Application app = RuntimeEnvironment.getApplication();
        EvsSystemServices system = EvsSystemServices.start(app);

        HelloGlassesActivity activity = Robolectric.setupActivity(HelloGlassesActivity.class);
        app.sendBroadcast(new Intent("vg.custom.intent.action.bottom_tap"));
        File shot = new File(Snapshot.SCREENSHOTS_LOCATIONS, "example.jpg");
        // Deleting the old file first makes the length poll below wait for a fresh file instead of
        // ending at once.
        shot.delete();
        app.sendBroadcast(new Intent(Snapshot.SCREEN_SNAPSHOT_REQUEST_INTENT)
                .putExtra(Snapshot.SCREEN_EXTRA_SNAPSHOT_FILE_NAME, "example.jpg"));
        // Up to 100 rounds of 20 ms, about two seconds. Each round runs queued main-looper work,
        // and the sleep lets time pass for work outside the looper. A zero length at the end is
        // printed, not failed.
        for (int i = 0; i < 100 && shot.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View content = activity.findViewById(R.id.vgbase_content_holder);
        System.out.println("content at x=" + content.getX() + " y=" + content.getY() + ", scale " + content.getScaleX());
        System.out.println("activity manager: running " + system.activityManager.running
                + ", last running app " + system.activityManager.lastRunningApp);
        System.out.println("popups shown: " + system.popup.shown.values());
        System.out.println("screenshot: " + shot.getPath() + " (" + shot.length() + " bytes)");
    }
}
