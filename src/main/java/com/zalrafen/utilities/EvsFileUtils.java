/*
 * Static file helpers that read a whole file as bytes or as text, delete a file and ask the media
 * scanner to rescan its path, and copy a file with FileChannel transfers. Each helper catches its
 * own exceptions, logs them, and reports failure as null or false instead of throwing.
 */
package com.zalrafen.utilities;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.channels.FileChannel;

public class EvsFileUtils
{
    private static final String TAG = "EvsFileUtils";

    static public byte[] readBinaryFileContent(File path)
    {
        try
        {
            // The buffer is sized from the file length at this moment and filled by one read call;
            // an empty file gives a zero-length array.
            int size = (int)path.length();
            byte[] bytes = new byte[size];
            FileInputStream stream = new FileInputStream(path);
            stream.read(bytes,0,bytes.length);
            stream.close();
            return bytes;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }


    static public boolean deleteFile(Context ctx, String fullAppDataPath)
    {
        try
        {
            File file = new File(fullAppDataPath);
            Log.d(TAG, "EvsFileUtils: will delete file: " + fullAppDataPath);
            // Returns true only when the file existed and was deleted.
            if ( file.exists() )
            {
                if (!file.delete())
                    return false;
                // Rescanning the now-missing path lets media listings drop the file.
                MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[]{file.getAbsolutePath()},null,null);

                Log.d(TAG, "EvsFileUtils: file delete ok: " + fullAppDataPath);
                return true;
            }
            else
            {
                Log.d(TAG, "EvsFileUtils: no file to delete");
            }

            // A missing file also returns false, the same as a failed delete, so callers cannot
            // tell the two apart.
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Every line gets '\n' appended, so non-empty output always ends with a newline and CRLF
     * becomes LF. Returns null on any failure, e.g. a missing file.
     */
    static public String readTxtFileContent(File path)
    {
        StringBuilder text = new StringBuilder();

        try
        {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line;

            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }

            br.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return text.toString();
    }

    /**
     * Returns false if opening, any transfer or closing fails. FileOutputStream creates the output
     * file or truncates an existing one.
     */
    static public boolean copyFile(String inputPath, String outputPath)
    {
        boolean bRc          = true;
        FileChannel source   = null;
        FileChannel dest     = null;

        try
        {

            source = new FileInputStream(inputPath).getChannel();
            dest = new FileOutputStream(outputPath).getChannel();

            long offset = 0;
            long resCount;
            long send_size = source.size();
            // transferFrom may move fewer bytes than asked, so loop until the offset reaches the
            // size. A zero return throws instead of spinning; an empty source copies nothing.
            while(offset < send_size)
            {
                // Example: for a 10000-byte source, a first call that moves 8192 bytes sets offset
                // to 8192, and the second call asks for the remaining 1808.
                resCount = dest.transferFrom(source, offset, send_size-offset);
                if (resCount > 0)
                    offset += resCount;
                else
                    throw new IllegalStateException("Failed to transfer file");
            }

        }
        catch (Exception e)
        {
            Log.e(TAG,"oops: " + e);
            bRc = false;
        } finally
        {
            // Both channels are closed here whether or not the copy succeeded, and a failure to
            // close also makes the result false.
            try
            {
                source.close();
                dest.close();
            }
            catch (Exception e)
            {
                Log.e(TAG,"oops: " + e);
                bRc = false;
            }
        }
        return bRc;
    }
}
