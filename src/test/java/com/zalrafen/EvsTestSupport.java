package com.zalrafen;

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
        Field instance = EvsConfiguration.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreCrashHandler() {
        // EvsExceptionHandler.init() ends the process on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
