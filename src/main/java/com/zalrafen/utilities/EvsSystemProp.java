/*
 * Reads and writes Android system properties by running the getprop and setprop commands, and
 * reads and writes sysfs nodes with plain file I/O. Failures come back as null, an empty string,
 * -1 or 0 rather than as exceptions. Battery voltage, charge level and CPU temperature are parsed
 * from fixed sysfs paths, except when the configured glasses target is "betaPlus", where they
 * return -1 or 0 without reading. Charging state comes from the sticky battery broadcast instead.
 */
package com.zalrafen.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.zalrafen.environment.EvsConfiguration;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

public class EvsSystemProp
{
    public static String getProperty(String propName)
    {
        // Returns "" when the command fails or prints nothing; otherwise returns the output
        // without its last character.
        return run("getprop " + propName);
    }

    public static void setProperty(String propName, String propVal)
    {
        // exec splits the command on whitespace, so a value that contains spaces becomes several
        // arguments.
        run("setprop " + propName + " " + propVal);
    }

    public static String getSysFs(String propName)
    {
        try (FileInputStream stream = new FileInputStream(propName))
        {
            byte buffer[]           = new byte[128];
            int len                 = stream.read(buffer, 0, buffer.length);
            // Reads at most 128 bytes, and len-1 drops the last byte read. Example: "3800000\n"
            // becomes "3800000".
            if(len < 1)
                return null;

            return new String(buffer,0,len-1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void setSysFs(String propName, String value)
    {
        // FileWriter truncates the node and writes the value as given, with no newline added.
        try (FileWriter stream = new FileWriter(propName))
        {
            stream.write(value);
            stream.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // Runs a command and returns the first chunk of its output without the trailing character.
    private static String run(String cmd)
    {
        Process p = null;
        try
        {
            p             = Runtime.getRuntime().exec(cmd);
            InputStream is      = p.getInputStream();
            byte buffer[]       = new byte[128];
            // A single read, so any output past the first 128-byte chunk is not seen.
            int len = is.read(buffer, 0, buffer.length);
            if(len > 0)
                return new String(buffer, 0, len-1);

            return "";
        }
        catch (Exception e)
        {
            return "";
        }
        finally
        {
            // Runs on every path, including the early returns.
            destroyProcess(p);
        }
    }

    private static void destroyProcess(Process p)
    {
        // Kills the command if it still runs and closes its pipe streams.
        if(p != null)
            p.destroy();
    }

    public static int getVoltageLevelMv() {
        String target = EvsConfiguration.Default().getCurrentGlassesTargetType();
        if ("betaPlus".equals(target)) {
            Log.d("EVS","TODO!!!!!");
            return -1;
        } else {
            String voltageNow = getSysFs("/sys/bus/i2c/devices/3-0055/power_supply/bq274xx-0/voltage_now");
            try {
                // Integer division, for example 3875000 / 1000 = 3875. A null or non-numeric read
                // makes parseInt throw, which leads to -1.
                int val = Integer.parseInt(voltageNow)/1000;
                Log.d("EVS","voltageNow: " + val);
                return val;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public static int getBatteryLevel() {
        String target = EvsConfiguration.Default().getCurrentGlassesTargetType();
        if ("betaPlus".equals(target)) {
            Log.d("EVS","TODO!!!!!");
            return -1;
        } else {

            try {
                String capacity = getSysFs("/sys/bus/i2c/devices/3-0055/power_supply/bq274xx-0/capacity");
                // A null from getSysFs makes parseInt throw, which is caught and returns -1.
                return Integer.parseInt(capacity);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
  public static boolean isCharging(Context context)
  {
    // Passing a null receiver registers nothing and only returns the last sticky
    // ACTION_BATTERY_CHANGED intent, or null.
    Intent intent = context.getApplicationContext()
            .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
    // EXTRA_PLUGGED is 0 on battery and nonzero for any power source.
    return plugged != 0;
  }

    public static float getCPUTemp() {

        String target = EvsConfiguration.Default().getCurrentGlassesTargetType();
        if ("betaPlus".equals(target)) {
            Log.d("EVS","TODO!!!!!");

        } else {
            try {
                String temp = getSysFs("/sys/devices/platform/omap/omap_temp_sensor.0/temp1_input");
                // Example: "45000" becomes 45.0. A failed read or parse falls through to return 0.
                return Integer.parseInt(temp) / 1000f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;

    }
}
