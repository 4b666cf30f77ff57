/*
 * Reports SD card changes to a listener the caller supplies. startSdCardMonitoring registers one
 * broadcast receiver for media mount and removal actions on file URIs, filters them by the card's
 * paths, and forwards them as inserted or removed callbacks. stopSdCardMonitoring unregisters that
 * receiver and drops the listener, and a later start registers a fresh one. The free-space and
 * presence checks look at the folder directly and work whether or not monitoring is running.
 */
package com.zalrafen.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;

/**
 * Watches the removable card at fixed mount paths; presence is judged by the zalrafen folder on
 * it.
 */
public class EvsSDCardUtils
{
    /**
     * Event paths are matched against this raw path as well as against SD_CARD_DIR.
     */
    private static final String SD_CARD_PHYSICAL_DIR = "/mnt/media_rw/sdcard1";
    public static final String  SD_CARD_DIR         = "/storage/sdcard1";
    public static final String  SD_EVS_DIR          = SD_CARD_DIR+"/zalrafen";
    public static final String  SD_EVS_PICS_DIR     = SD_CARD_DIR+"/Pictures";
    public static final String  SD_EVS_VIDEOS_DIR   = SD_CARD_DIR+"/Movies";

    private static final  String TAG = "EVSSD";

    public interface ISdCardListener
    {
        void onSdCardInserted();
        void onSdCardRemoved();
    }

    private Context mContext;
    private ISdCardListener mListener;
    private BroadcastReceiver mReceiver;
    private File mSdFile;


    public EvsSDCardUtils(Context context)
    {
        mContext = context;
        mSdFile = new File(SD_EVS_DIR);
    }

    /**
     * Reports 0 when the zalrafen folder is missing, even if a card is mounted.
     */
    public float getStorageAvailableBytes()
    {
        if (isSdInserted() )
            return StorageUtils.getAvailableBytes(mSdFile);
        else
            return 0;
    }

    public void stopSdCardMonitoring()
    {
        Log.d(TAG,mContext.getPackageName() + " : stopSdCardMonitoring");
        if (mReceiver != null)
        {
            Log.d(TAG,mContext.getPackageName() + " : stopSdCardMonitoring - unresigtering receiver");
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = null;
        mListener = null;
    }

    public void startSdCardMonitoring(ISdCardListener listener)
    {
        Log.d(TAG,mContext.getPackageName() + " : startSdCardMonitoring");
        // The listener is replaced even when a receiver is already registered, so a second start
        // switches callbacks without registering twice.
        mListener = listener;
        if (mReceiver != null)
        {
            Log.d(TAG,mContext.getPackageName() + " : startSdCardMonitoring - already registered");
            return;
        }
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                final String path = intent.getDataString();
                if (path == null)
                {
                    Log.e(TAG,action + " not relevant : path is null");
                    return;
                }

                // contains also matches subpaths and longer names that start with either path.
                if (!path.contains(SD_CARD_PHYSICAL_DIR) && !path.contains(SD_CARD_DIR))
                {
                    Log.d(TAG,action + " not relevant : " + path);
                    return;
                }

                Log.d(TAG,action + " : " + path);

                if(Intent.ACTION_MEDIA_MOUNTED.equals(action))
                {
                    // Runs on the context's main thread, the default when registerReceiver is
                    // given no handler.
                    mListener.onSdCardInserted();
                }
                else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                        Intent.ACTION_MEDIA_REMOVED.equals(action)||
                        Intent.ACTION_MEDIA_EJECT.equals(action)||
                        Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action))
                {
                    // Several of these actions can arrive for one removal, so onSdCardRemoved may
                    // fire more than once per card.
                    mListener.onSdCardRemoved();
                }
            }
        };

        Log.d(TAG,mContext.getPackageName() + " : startSdCardMonitoring - registering receiver");
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

        // The media actions carry file URIs, so without this scheme the filter would match none of
        // them.
        intentFilter.addDataScheme("file");

        mContext.registerReceiver(mReceiver,intentFilter);
    }

    public boolean isSdInserted()
    {
        // A card without the zalrafen folder counts as not inserted.
        boolean isInserted = mSdFile.exists();
        Log.d(TAG,mContext.getPackageName() + " : isSdInserted = " + isInserted);
        return isInserted;
    }
}
