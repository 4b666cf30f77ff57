/*
 * Shows a full-screen busy overlay with a running animation as a system window, and offers static
 * On and Off methods that send the busy-on and busy-off broadcasts; the instance itself does not
 * listen for them. The constructor inflates the layout and loads the animation once. show adds the
 * view to the WindowManager and hide removes it, with mIsOn keeping the two paired so that
 * repeated calls do nothing. The container is moved to the configured screen origin in the
 * constructor and again on each show.
 */
package com.zalrafen.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrafen.R;
import com.zalrafen.environment.EvsConfiguration;

public class EvsBusy
{
    public static final String INT_BUSY_ON  = "zalrafen.busy.on";
    public static final String INT_BUSY_OFF = "zalrafen.busy.off";

    static public void On(Context context)
    {
        context.sendBroadcast(new Intent(INT_BUSY_ON));
    }

    static public void Off(Context context)
    {
        context.sendBroadcast(new Intent(INT_BUSY_OFF));
    }

    /**
     * Guards against adding or removing the same view twice, which WindowManager would reject.
     */
    private boolean mIsOn = false;
    private ViewGroup mBusyView;
    private WindowManager mWindowManager;
    private Context      mContext;
    private Animation mAnimation;

    private RelativeLayout _busyContainer;
    public EvsBusy(Context context)
    {
        mContext  = context;
        mWindowManager      = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater li   = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.busy_anim);

        mBusyView           = (ViewGroup)li.inflate(R.layout.busy_layout,null);
        _busyContainer      = (RelativeLayout)mBusyView.findViewById(R.id.busyContainer);

        _busyContainer.setX(EvsConfiguration.Default().getScreenOriginX());
        _busyContainer.setY(EvsConfiguration.Default().getScreenOriginY());
    }

    public boolean isOn() { return mIsOn; }

    public void show()
    {
        if ( isOn() )
            return;

        mIsOn = true;
        mWindowManager.addView(mBusyView,getLayoutParams());

        // Re-read on every show, so a changed configured origin takes effect the next time the
        // overlay appears.
        _busyContainer.setX(EvsConfiguration.Default().getScreenOriginX());
        _busyContainer.setY(EvsConfiguration.Default().getScreenOriginY());

        ImageView img = (ImageView)mBusyView.findViewById(R.id.busyImageView);
        img.startAnimation(mAnimation);
    }


    public void hide()
    {
        if ( !isOn() )
            return;
        mIsOn = false;
        // Cancel and reset so that the next show starts the animation from its first frame.
        mAnimation.cancel();
        mAnimation.reset();
        mWindowManager.removeView(mBusyView);
    }
    /**
     * TYPE_PHONE places the overlay above app windows and MATCH_PARENT covers the screen.
     * FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
     */
    private WindowManager.LayoutParams getLayoutParams()
    {
        // set the layout parameters of the window
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

        /* Gravity params */
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        return params;
    }

}
