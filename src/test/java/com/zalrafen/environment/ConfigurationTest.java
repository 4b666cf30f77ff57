/*
 * Tests EvsConfiguration and EvsConfigFile. It covers reading romConfig.txt and the getters'
 * fallbacks, and the singleton from Default(). It also checks clamping and rejecting screen-origin
 * updates, the update broadcast and listener calls, and the permission on incoming updates. The
 * last test checks how EvsConfigFile sorts key lines, comments and %instruction% lines.
 */
package com.zalrafen.environment;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalrafen.EvsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class ConfigurationTest extends EvsTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the lines to a temp file, installs it with the cached instance cleared, and returns a
     * fresh configuration tied to the application.
     */
    private EvsConfiguration configWith(String... lines) throws Exception {
        Path file = Files.createTempFile("romConfig", ".txt");
        Files.write(file, Arrays.asList(lines));
        installConfig(file);
        EvsConfiguration config = EvsConfiguration.Default();
        config.setContext(app);
        return config;
    }

    @Test
    public void defaultReadsRomConfigAndGettersFallBack() throws Exception {
        // Keys are trimmed, so "ScreenOriginX , 70" reads as 70. Bad values fall back: "soon"
        // gives 5000 and "Metric" gives imperial. An empty RecordFirstVideoStream reads true, and
        // a missing origin Y gives 50.
        EvsConfiguration config = configWith("[screen]", "# origin", "ScreenOriginX , 70", "ShowBorders,true",
                "PopupTimeoutMs,soon", "Units,Metric", "RecordFirstVideoStream,", "PhoneName,glasses", "%night mode%");
        // Default() keeps returning the cached instance until installConfig clears it.
        assertSame(config, EvsConfiguration.Default());
        assertEquals(70, config.getScreenOriginX());
        assertEquals(50, config.getScreenOriginY());
        assertEquals(640, config.getScreenWidth());
        assertTrue(config.ShowBorders());
        assertEquals(5000, config.PopupTimeoutMs());
        assertEquals(UnitsType.imperial, config.getUnitsType());
        assertTrue(config.RecordFirstVideoStream());
        assertEquals("glasses", config.getPhoneName());
        assertNull(config.GetCustom("[screen]"));
        config.setContext(app);
        // Instruction lines lose their percent signs and are listed after setContext.
        assertEquals(Arrays.asList("night mode"), config._instructionLines);
        config.clearContext();
        // A second clearContext is expected not to throw.
        config.clearContext();

        installConfig(Files.createTempFile("absent", ".txt"));
        new File(EvsConfiguration.ROM_CONFIG_PATH).delete();
        // With the file gone, Default() returns null.
        assertNull(EvsConfiguration.Default());
    }

    @Test
    public void originUpdatesAreClampedRejectedToldAndBroadcast() throws Exception {
        EvsConfiguration config = configWith("ScreenOriginX,50", "ScreenOriginY,50");
        List<String> told = new ArrayList<>();
        config.registerForConfigurationUpdates(() -> told.add("changed"));

        // A value below the range is clamped to 0, accepted and broadcast clamped. Values past the
        // top (161 for X, 121 for Y) are rejected and the old value kept. The listener runs once
        // per accepted change, so twice.
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_X, "-30"));
        assertEquals(0, config.getScreenOriginX());
        assertEquals("0", broadcasts("INT_CONFIG_UPDATE_REQUEST_SYS").get(0).getStringExtra(EvsConfiguration.SCREEN_ORIGIN_X));
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_X, "160"));
        assertFalse(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_X, "161"));
        assertFalse(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_Y, "121"));
        assertEquals(160, config.getScreenOriginX());
        assertEquals(50, config.getScreenOriginY());
        assertEquals(Arrays.asList("changed", "changed"), told);

        // past the screen already (set by another app): a move back toward it is taken
        app.sendBroadcast(new Intent("INT_CONFIG_UPDATE_REQUEST_SYS").putExtra(EvsConfiguration.SCREEN_ORIGIN_X, "300"),
                EvsConfigFile.CONFIG_UPDATE_PERMISSION);
        idle();
        // The three broadcasts are the two accepted local updates and the one sent here, so taking
        // in an update sends no further broadcast.
        assertEquals(300, config.getScreenOriginX());
        assertEquals(3, broadcasts("INT_CONFIG_UPDATE_REQUEST_SYS").size());
        // an update from an app that lacks the permission is not taken in
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // The other package lacks the permission, so its update is not taken in and X stays 300.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("INT_CONFIG_UPDATE_REQUEST_SYS").putExtra(EvsConfiguration.SCREEN_ORIGIN_X, "20"));
        idle();
        assertEquals(300, config.getScreenOriginX());
        // 250 is above the 160 limit, but from 300 it is a move back toward the screen, so it is
        // accepted.
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_X, "250"));
        assertEquals(250, config.getScreenOriginX());

        // a logical screen smaller than 640x480 opens a negative origin range
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_WIDTH, "320"));
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_HEIGHT, "240"));
        // With a 320x240 screen, -200 is clamped to -160.
        assertTrue(config.UpdateLocalConfigInstance(EvsConfiguration.SCREEN_ORIGIN_X, "-200"));
        assertEquals(-160, config.getScreenOriginX());
        config.clearContext();
    }

    @Test
    public void configFileFromAReaderKeepsInstructionLinesApart() {
        // "%load maps%" goes to the instruction lines and "// comment" is skipped. "key, value "
        // stores a trimmed value, and lookups trim the key. "flag" with no comma stores an empty
        // value and ",orphan" has no key and is dropped. "Opacity,50%" keeps its percent sign,
        // leaving three keys.
        EvsConfigFile file = new EvsConfigFile(new BufferedReader(new StringReader(
                "%load maps%\n// comment\nkey, value \nflag\n,orphan\nOpacity,50%\n")));
        assertEquals(Arrays.asList("load maps"), file._instructionLines);
        assertEquals("50%", file.GetCustom("Opacity"));
        assertEquals("value", file.GetCustom(" key "));
        assertEquals("", file.GetCustom("flag"));
        assertNull(file.GetCustom("%load maps%"));
        assertEquals(3, file.configMap.size());
    }
}
