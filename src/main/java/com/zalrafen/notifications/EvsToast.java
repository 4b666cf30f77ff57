/*
 * Requests a toast by broadcasting an intent whose action is INT_SHOW_TOAST, with the text and the
 * display time in ms as extras.
 */
package com.zalrafen.notifications;

import android.content.Context;
import android.content.Intent;

public class EvsToast
{
    public static final String INT_SHOW_TOAST = "com.zalrafen.show.toast";
    public static final String EXT_TOAST_TEXT = "com.zalrafen.show.toast.text";
    public static final String EXT_TOAST_MS = "com.zalrafen.show.toast.ms";

    public static final int DELAY_SHORT = 2*1000;
    public static final int DELAY_MAX = 3500;

    public static void show(Context c, String msg)
    {
        show( c, msg, DELAY_SHORT );
    }

    public static void show( Context context, String msg, int ms )
    {
        // Caps the time at DELAY_MAX, so 5000 becomes 3500; smaller values, negatives included,
        // pass unchanged.
        if (ms > DELAY_MAX)
            ms = DELAY_MAX;
        Intent i = new Intent(INT_SHOW_TOAST);
        i.putExtra(EXT_TOAST_TEXT,msg);
        i.putExtra(EXT_TOAST_MS,ms);
        context.sendBroadcast(i);
    }
}
