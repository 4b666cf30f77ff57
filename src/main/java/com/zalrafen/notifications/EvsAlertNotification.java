/*
 * Builds an alert page with a title, a message, optional title and message colors and one optional
 * tap action, and carries it across processes as a Parcelable. Setters return this so calls can be
 * chained, and a null or empty title or message is stored as an empty string so hasTitle and
 * hasMessage report it as absent. writeToParcel and readFromParcel hand the inherited fields to
 * the superclass first, then handle this class's fields in one fixed order, so the two methods
 * must change together.
 */
package com.zalrafen.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EvsAlertNotification extends EvsNotificationPage
{
    private String _title = "";
    private String _msg = "";
    private Action _tapAction;
    /**
     * Zero means no color was chosen and hasTitleColor and hasMessageColor test for it, so a fully
     * transparent 0x00000000 color cannot be told apart from no color.
     */
    private int _titleColor = 0, _msgColor = 0;

    public EvsAlertNotification() {}
    /**
     * Used by CREATOR; field initializers run before readFromParcel, so a tap action whose flag
     * reads 0 stays null.
     */
    public EvsAlertNotification(Parcel in) { readFromParcel(in); }

    @Override
    public void destroy()
    {
        super.destroy();
        destroyAction(_tapAction);
    }

    @Override
    public String toString()
    {
        return getType() + " T: " + _title + ", M: " + _msg
                           + ", A: " + _tapAction + ", S: " + _sayText;
    }

    ///////////////////////////////////////////////////////////
    /// Parcelable
    ///////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeString(_title);
        out.writeString(_msg);
        // A 1/0 flag precedes the action so the reader knows whether a value follows; writeValue
        // also records the Action's class, which readValue needs to rebuild it.
        if( _tapAction != null )
        {
            out.writeInt(1);
            out.writeValue(_tapAction);
        }
        else
        {
            out.writeInt(0);
        }
        out.writeInt(_titleColor);
        out.writeInt(_msgColor);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        _title = in.readString();
        _msg = in.readString();

        boolean hasActionTap = in.readInt() == 1;
        // When the flag is 0, nothing more is consumed here, which keeps the next readInt aligned
        // with the title color.
        if( hasActionTap ) { _tapAction = (Action)in.readValue(Action.class.getClassLoader()); }

        _titleColor = in.readInt();
        _msgColor = in.readInt();
    }

    public static final Parcelable.Creator<EvsAlertNotification> CREATOR =
            new Parcelable.Creator<EvsAlertNotification>()
            {
                @Override
                public EvsAlertNotification[] newArray(int size)
                {
                    return new EvsAlertNotification[size];
                }

                @Override
                public EvsAlertNotification createFromParcel(Parcel source)
                {
                    return new EvsAlertNotification(source);
                }
            };

    public EvsAlertNotification setTapAction(   Context c,
                                          int iconResId,
                                          String actionTitle,
                                          PendingIntent intent )
    {
        Bitmap icon = Action.getBitmapForResourceId( c, iconResId  );
        return setTapAction( icon, actionTitle, intent );
    }

    public EvsAlertNotification setTapAction( Bitmap hiconBmp,
                                      String actionTitle,
                                      PendingIntent intent )
    {
        // The bitmap must not be null, because Action compresses it to PNG at once; a null or
        // empty action title becomes a single space inside Action.
        _tapAction = new Action( hiconBmp, actionTitle, intent );
        return this;
    }

    public EvsAlertNotification setTitle( String title )
    {
        this._title = title;
        // Null or empty maps to "", so hasTitle returns false afterwards; setMessage below treats
        // the message the same way.
        if( _title == null || _title.isEmpty() )
        {
            this._title = "";
        }

        return this;
    }


    public EvsAlertNotification setTitleColor(int color)  { _titleColor = color; return this; }
    public EvsAlertNotification setTitleColorFromResource(Context c, int resId)
    {
        return setTitleColor(c.getResources().getColor(resId));
    }

    public EvsAlertNotification setMessageColor(int color)  { _msgColor = color; return this; }
    public EvsAlertNotification setMessageColorFromResource(Context c, int resId)
    {
        return setMessageColor(c.getResources().getColor(resId));
    }

    public int getTitleColor() { return _titleColor; }
    public int getMessageColor() { return _msgColor; }
    public boolean hasTitleColor() { return _titleColor != 0; }
    public boolean hasMessageColor() { return _msgColor != 0; }

    public EvsAlertNotification setMessage( String message )
    {
        this._msg = message;

        if( _msg == null || _msg.isEmpty() )
        {
            this._msg = "";
        }

        return this;
    }

    public String getTitle() { return _title; }


    public boolean hasTitle() { return _title != null && !_title.isEmpty(); }
    public boolean hasMessage() { return _msg != null && !_msg.isEmpty(); }
    public boolean hasAction() { return _tapAction != null; }

    public Action getTapAction() { return _tapAction; }
    public String getMessage() { return _msg; }
    public String getType() { return this.getClass().getSimpleName(); }
}
