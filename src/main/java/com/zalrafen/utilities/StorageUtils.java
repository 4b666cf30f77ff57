/*
 * Reports storage figures. It gives the total byte size of fixed directories under /sdcard by a
 * recursive walk. From StatFs it gives the size, free space and used space of external storage,
 * either in whole MB or in bytes. It also formats byte counts for display.
 */
package com.zalrafen.utilities;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageUtils
{
    public static long getRoutesDirSize()
    {
        File directory = new File(ROUTES_DIR);
        return folderSize(directory);
    }
    public static long getMapsDirSize()
    {
        File directory = new File(MAPS_DIR);
        return folderSize(directory);
    }

    public static long getRidesDirSize()
    {
        File directory = new File(RIDES_DIR);
        return folderSize(directory);
    }

    public static long getMoviesDirSize()
    {
        File directory = new File(MOVIES_DIR);
        return folderSize(directory);
    }

    public static long getPicturesDirSize()
    {
        File directory = new File(PICTURES_DIR);
        return folderSize(directory);
    }

    public static long getMusicDirSize()
    {
        File directory = new File(MUSIC_DIR);
        return folderSize(directory);
    }

    public static int TotalMemoryMB(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The cast to long makes the multiplication long before dividing by MB_IN_BYTES (1 MiB). For
        // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which is 3906 MB.
        return (int) (((long) statFs.getBlockCount() *statFs.getBlockSize()) / MB_IN_BYTES);
    }

    public static int FreeMemoryMB(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Counts only blocks available to applications, which can be fewer than all free blocks.
        return (int) (((long) statFs.getAvailableBlocks() *statFs.getBlockSize()) / MB_IN_BYTES);
    }

    public static int BusyMemoryMB(){
        int Total = TotalMemoryMB();
        int Free = FreeMemoryMB();
        // Each figure is truncated to whole MB before subtracting; for example 3906 total and 1000
        // free give 2906.
        int Busy = Total - Free;
        return Busy;
    }

    /**
     * Queries the external storage directory and widens the long byte count to float.
     */
    public static float getInternalStorageAvailableBytes(){
        return getAvailableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableBytes(File f){

        StatFs stat = new StatFs(f.getPath());
        // The long getters keep block size times block count from overflowing int.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        Log.d(TAG, "Available storage: "+humanReadableByteCount(bytesAvailable)+" : "+f.getPath());
        return bytesAvailable;
    }

    public static long folderSize(File directory) {
        long length = 0;
        // Subdirectories are summed recursively; only file lengths count, not directory entries.
        File[] files = directory.listFiles();
        // a missing or unreadable directory counts as empty
        if (files == null)
            return length;
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public static String humanReadableByteCount(long bytes) {
        int unit = 1024;
        // Below 1024 the count is printed as plain bytes, which keeps exp at least 1 for the
        // prefix lookup.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of 1024 not above bytes; for 5,000,000 it is 2, which gives 'M'
        // and 4.8 MB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (""+"KMGTPE").charAt(exp-1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static int KB_IN_BYTES=1024;
    /**
     * This is 1,048,576, computed from KB_IN_BYTES when the class is initialized.
     */
    public static int MB_IN_BYTES=KB_IN_BYTES*KB_IN_BYTES;
    private static final String TAG = "EVS";
    private static final String MUSIC_DIR = "/sdcard/Music";
    private static final String PICTURES_DIR = "/sdcard/Pictures";
    private static final String MOVIES_DIR = "/sdcard/Movies";
    private static final String RIDES_DIR = "/sdcard/Rides";
    private static final String MAPS_DIR = "/sdcard/Maps";
    private static final String ROUTES_DIR = "/sdcard/Routes";
}
