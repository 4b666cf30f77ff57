/*
 * Installs a process-wide default uncaught-exception handler. The handler logs the throwable,
 * broadcasts a crash-dialog request tagged with the app's process name plus a controls-activation
 * intent, and by default then kills the process.
 */
package com.zalrafen.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EvsExceptionHandler {

    Context mContext = null;
    private static final String TAG = "EvsExceptionHandler";
    private Thread.UncaughtExceptionHandler mDfltExceptionHandler = null;

    public EvsExceptionHandler(Context context){
        mContext = context;
    }

    public void init(){
        // Defaults: kill the process after reporting, and install the handler even if the current
        // thread already has one.
        init(true, false);
    }

    public void init(final boolean killProcessOnException, boolean skipIfAlreadySet){

        if (Thread.currentThread().getUncaughtExceptionHandler() != null && skipIfAlreadySet){
            Log.d(TAG, "skip, already set for PID: " + android.os.Process.myTid() + ", TID: " + Thread.currentThread().getId()+", "+mContext.getPackageName());
            return;
        }

        // Only the first init captures the previous default handler, so calling init again does
        // not record this class's own handler as the previous one.
        if (mDfltExceptionHandler == null){
            mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        Log.d(TAG, "init for PID: " + android.os.Process.myTid() + ", TID: " + Thread.currentThread().getId()+", "+mContext.getPackageName());

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {

                try {
                    Log.d(TAG, "!!!!!!!!!!!! EXCEPTION !!!!!!!!!!!!");
                    ex.printStackTrace();
                    Intent i = new Intent(Constants.IN_CUSTOM_INTENT_CRASH_DIALOG_SYS);
                    // The extra holds the last dot-separated segment of the package name; for
                    // example, a package named a.b.c sends PROCESS=c.
                    String[] pkg = mContext.getPackageName().split("\\.");
                    if (pkg.length > 0) {
                        i.putExtra("PROCESS", pkg[pkg.length - 1]);
                    }
                    mContext.sendBroadcast(i);
                    mContext.sendBroadcast(new Intent(Constants.ACTIVATE_CONTROLS_INTENT));

                    try {
                        // Pauses 100 ms after the two broadcasts before the finally block runs.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } finally {
                    // Placed in finally so the process is still ended if logging or broadcasting
                    // throws. With killProcessOnException false, the handler simply returns.
                    if (killProcessOnException) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                }
            }
        });

    }

}
