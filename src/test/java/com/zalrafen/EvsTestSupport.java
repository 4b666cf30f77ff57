/*
 * Shared base for the Robolectric tests. Before each test it installs romConfig.txt and starts
 * EvsSystemServices, which subclasses reach as system; after each test it clears the default crash
 * handler. The static helpers send broadcasts, run the main looper so the broadcasts get
 * delivered, and read back the broadcasts the application recorded.
 */
package com.zalrafen;

import android.content.Intent;

import com.zalrafen.environment.EvsConfiguration;
import com.zalrafen.stubs.EvsSystemServices;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part before each test: romConfig.txt in place, the stand-ins registered. */
public abstract class EvsTestSupport {
    protected EvsSystemServices system;

    @Before
    public void startGlassesSystem() throws Exception {
        installConfig(Paths.get("src/main/resources/romConfig.txt"));
        system = EvsSystemServices.start(RuntimeEnvironment.getApplication());
    }

    /** Puts a romConfig.txt in place and makes the next EvsConfiguration.Default() read it. */
    protected static void installConfig(java.nio.file.Path source) throws Exception {
        File target = new File(EvsConfiguration.ROM_CONFIG_PATH);
        target.getParentFile().mkdirs();
        Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clearing the private static _instance by reflection drops the cached configuration;
        // without it Default() would keep returning the one read before the copy.
        Field instance = EvsConfiguration.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreCrashHandler() {
        // EvsExceptionHandler.init() ends the process on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Sends a broadcast naming a package, as the system does, and delivers it. */
    protected static void send(String action, String packageName) {
        // Robolectric delivers broadcasts through the main looper, so the idle that follows is
        // what makes receivers run before send returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("packageName", packageName));
        idle();
    }

    /** The broadcasts sent so far with this action, oldest first. */
    protected static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // These are all intents the application has broadcast during the test, in send order,
        // including those sent by the code under test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
