/*
 * Builds a control bar notification with a title, an optional title color and up to three actions:
 * a tap action, plus forward and back actions that setFwdBackActions sets as a pair. Setters
 * return this for chaining, and the overloads taking a resource ID load the bitmap through
 * Action.getBitmapForResourceId and then call the Bitmap overloads. writeToParcel and
 * readFromParcel handle the inherited EvsNotification fields first, then the title, the three
 * actions in tap, forward, back order each behind a 1/0 flag, and the color, so both methods must
 * keep the same order.
 */
package com.zalrafen.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification to be used when sending a control bar notification
 * Use {@link Action} to specify the tap, forward and back actions.
 */
public class EvsControlBarNotification extends EvsNotification
{
    private String _title;
    /**
     * Any of the three may be null; hasActions reports true as soon as one of them is present.
     */
    private Action _tapAction, _fwdAction, _backAction;
    private int _titleColor = 0;

    public EvsControlBarNotification() {}
    public EvsControlBarNotification(Parcel in) { readFromParcel(in); }

    @Override
    public String toString()
    {
        // Only the title and tap action are listed; the forward and back actions and the color do
        // not show up here.
        return getType()
                + " T: " + _title
                + ", " + "A: " + _tapAction;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // destroyAction checks for null itself, so actions that were never set need no check here.
        destroyAction(_tapAction);
        destroyAction(_fwdAction);
        destroyAction(_backAction);
    }

    ///////////////////////////////////////////////////////////
    /// Parcelable
    ///////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeString(_title);
        // The flag lets readFromParcel skip absent actions; for present ones readValue relies on
        // the class name that writeValue stores.
        if( _tapAction != null )
        {
            out.writeInt(1);
            out.writeValue(_tapAction);
        }
        else
        {
            out.writeInt(0);
        }

        if( _fwdAction != null )
        {
            out.writeInt(1);
            out.writeValue(_fwdAction);
        }
        else
        {
            out.writeInt(0);
        }

        if (_backAction != null)
        {
            out.writeInt(1);
            out.writeValue(_backAction);
        }
        else
        {
            out.writeInt(0);
        }

        out.writeInt(_titleColor);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        _title = in.readString();

        // hasAction is reused for all three flags; the reads must follow the write order, since
        // swapping two would put the forward action into the back slot.
        boolean hasAction = in.readInt() == 1;
        if( hasAction ) { _tapAction = (Action)in.readValue(Action.class.getClassLoader()); }

        hasAction = in.readInt() == 1;
        if( hasAction ) { _fwdAction = (Action)in.readValue(Action.class.getClassLoader()); }

        hasAction = in.readInt() == 1;
        if( hasAction ) { _backAction = (Action)in.readValue(Action.class.getClassLoader()); }

        _titleColor = in.readInt();
    }

    public static final Parcelable.Creator<EvsControlBarNotification> CREATOR =
            new Parcelable.Creator<EvsControlBarNotification>()
            {
                @Override
                public EvsControlBarNotification[] newArray(int size)
                {
                    return new EvsControlBarNotification[size];
                }

                @Override
                public EvsControlBarNotification createFromParcel(Parcel source)
                {
                    return new EvsControlBarNotification(source);
                }
            };

    public EvsControlBarNotification setTitle(String title)
    {
        this._title = title;
        // Null or empty becomes a single space, so once setTitle has run hasTitle returns true
        // even for empty input; hasTitle is false only while _title is unset or was read from a
        // parcel as null.
        if( _title == null || _title.length() <= 0 )
        {
            this._title = " ";
        }

        return this;
    }

    public String getTitle() { return _title; }
    public Action getTapAction() { return _tapAction; }
    public Action getFwdAction() { return _fwdAction; }
    public Action getBackAction() { return _backAction; }

    public boolean hasTitle() { return _title != null && !_title.isEmpty(); }

    public EvsControlBarNotification setTitleColor(int color) { _titleColor = color; return this; }
    public EvsControlBarNotification setTitleColorFromResource(Context c, int resId)
    {
        return setTitleColor(c.getResources().getColor(resId));
    }

    public int getTitleColor() { return _titleColor; }
    public boolean hasTitleColor() { return _titleColor != 0; }
    public boolean hasActions() { return _tapAction != null || _fwdAction != null || _backAction != null; }
    ///////////////////////////////////////////////////////////
    /// Tap action
    ///////////////////////////////////////////////////////////
    public EvsControlBarNotification setTapAction(Context c,
            int iconResId,
            String title,
            PendingIntent intent )
    {
        Bitmap icon = Action.getBitmapForResourceId( c, iconResId  );
        return setTapAction( icon, title, intent );
    }

    /**
     * The bitmap must not be null, because Action compresses it to PNG in its constructor.
     */
    public EvsControlBarNotification setTapAction(Bitmap icon,
                                        String title,
                                        PendingIntent intent )
    {
        _tapAction = new Action( icon, title, intent );
        return this;
    }

    ///////////////////////////////////////////////////////////
    /// Fwd/Back action
    ///////////////////////////////////////////////////////////

    public EvsControlBarNotification setFwdBackActions(
            Bitmap fwdIcon, PendingIntent fwdIntent,
            Bitmap backIcon, PendingIntent backIntent )
    {
        // Forward and back actions carry no title of their own; Action turns the null title into a
        // single space. Both icons must be non-null for the PNG compression in Action.
        _fwdAction = new Action( fwdIcon, null, fwdIntent );
        _backAction = new Action( backIcon, null, backIntent );

        return this;
    }

    public EvsControlBarNotification setFwdBackActions( Context c,
            int fwdResId, PendingIntent fwdIntent,
            int backResId, PendingIntent backIntent )
    {
        // Both bitmaps are loaded before either action is built; BitmapFactory.decodeResource
        // returns null for a resource it cannot decode, and both must be non-null when they reach
        // Action.
        Bitmap fwdBmp = Action.getBitmapForResourceId(c, fwdResId);
        Bitmap backBmp = Action.getBitmapForResourceId(c, backResId);

        return setFwdBackActions(fwdBmp,fwdIntent,backBmp,backIntent);
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name.
     */
    public String getType() { return this.getClass().getSimpleName(); }
}
