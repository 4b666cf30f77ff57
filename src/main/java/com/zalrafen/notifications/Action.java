package com.zalrafen.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * An object containing all required data for this notification action
 */
public class Action implements Parcelable
{
    /**
     * Convenience function for loading a bitmap from a resource ID
     * @param c The application context
     * @param resId The desired resource
     * @return a bitmap, if available
     */
    public static Bitmap getBitmapForResourceId(Context c, int resId)
    {
        // The result can be null when the resource cannot be decoded as a bitmap, and both
        // setTapAction overloads pass it straight to the Action constructor.
        return BitmapFactory.decodeResource(c.getResources(), resId);
    }
    ///////////////////////////////////////////////////////////
    /// Members
    ///////////////////////////////////////////////////////////
    public Bitmap icon = null;
    private byte[] iconRaw;
    public String title = "";
    public PendingIntent actionIntent;
    public boolean isSticky = false;

    ///////////////////////////////////////////////////////////
    /// Constructors
    ///////////////////////////////////////////////////////////
    private Action(Parcel in) { readFromParcel(in); }

    /**
     * An object containing all required data for this notification action
     * @param _icon    The icon for the action, stored as PNG
     * @param _title   The title for this action.
     * @param _intent  A Pending intent to take if this action is triggered
     */
    public Action( Bitmap _icon,
                   String _title,
                   PendingIntent _intent )
    {
        // _icon must not be null, because compress is called on it. The PNG bytes are kept so the
        // icon can cross a Parcel.
        this.icon = _icon;
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        _icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        this.iconRaw = stream.toByteArray();

        this.title = _title;
        // Null or empty titles become a single space. Forward/back actions, which pass a null
        // title, end up titled " ".
        if( title == null || title.length() <= 0 )
        {
            this.title = " ";
        }

        this.actionIntent = _intent;
    }

    ///////////////////////////////////////////////////////////
    /// Helper Functions
    ///////////////////////////////////////////////////////////
    public Bitmap getActionIcon() { return this.icon; }
    public String getTitle() { return this.title; }

    public void keepOpenAfterAction() { this.isSticky = true; }

    ///////////////////////////////////////////////////////////
    /// Parcelable
    ///////////////////////////////////////////////////////////
    public int describeContents() { return 0; }

    /**
     * The write order must match readFromParcel exactly: icon length, icon bytes, title, intent
     * flag plus intent, sticky byte.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        // A leading 0 means "no icon". writeByteArray adds its own length prefix, so this int only
        // acts as a presence marker.
        if( iconRaw != null)
        {
            out.writeInt(iconRaw.length);
            out.writeByteArray(iconRaw);
        }
        else
        {
            out.writeInt(0);
        }

        out.writeString(title);

        if( actionIntent != null )
        {
            out.writeInt(1);
            actionIntent.writeToParcel(out,flags);
        }
        else
        {
            out.writeInt(0);
        }

        out.writeByte((byte)( isSticky ? 1 : 0));
    }

    public void readFromParcel(Parcel in)
    {
        try { // don't let any exception escape while reading
            // Only the sign matters here. createByteArray reads the array length that
            // writeByteArray stored.
            int rawData = in.readInt();
            if( rawData > 0 )
            {
                byte[] bitmapRaw = in.createByteArray();

                if( bitmapRaw != null )
                {
                    this.iconRaw = bitmapRaw;
                    // If decoding runs out of memory, icon stays null while iconRaw keeps the
                    // bytes, so a later writeToParcel still sends the icon.
                    try
                    {
                        icon = BitmapFactory.decodeByteArray(bitmapRaw, 0, bitmapRaw.length);
                    }
                    catch( OutOfMemoryError mem)
                    {
                        mem.printStackTrace();
                    }
                }
            }

            title = in.readString();

            // Only a flag of exactly 1 is followed by a PendingIntent. Any other value means
            // nothing follows.
            boolean hasIntent = in.readInt() == 1;
            if (hasIntent)
            {
                actionIntent = PendingIntent.CREATOR.createFromParcel(in);
            }

            isSticky = in.readByte() != 0;
        }
        catch( Exception e ) {e.printStackTrace();}
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>()
    {

        @Override
        public Action createFromParcel(Parcel source) { return new Action(source); }
        @Override
        public Action[] newArray(int size) { return new Action[size]; }
    };

}
