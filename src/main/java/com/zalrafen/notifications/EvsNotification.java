/*
 * Holds the settings that notifications share, namely an ID, priority, sound, spoken text, tag,
 * timeout, a prevent-timeout flag and an optional intent, and defines the parcel layout that
 * subclasses extend. The subclasses here call the superclass writeToParcel and readFromParcel
 * before handling their own fields, so these fields lead the stream. Setters return this for
 * chaining, and the tap, forward and back action getters return null here and are overridden by
 * subclasses that carry actions.
 */
package com.zalrafen.notifications;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrafen.base.Constants;

import java.util.UUID;

public abstract class EvsNotification implements Parcelable
{
    public enum NotificationPriority {
        Urgent, High, Normal
    }

    public enum NotificationSound {
        None, Default, Short, Attention, Phone
    }

    //in ms
    protected int _timeoutMs = Constants.POPUP_TIMEOUT_MS_DEFAULT;
    /**
     * Takes the upper 64 bits of a random UUID; readFromParcel overwrites it with the sender's
     * value, so both sides report the same getId.
     */
    protected long _notificationId = UUID.randomUUID().getMostSignificantBits();
    protected NotificationSound _sound = NotificationSound.Default;
    protected NotificationPriority _priority = NotificationPriority.Normal;
    protected String _sayText = "";
    protected String _tag = "";
    protected PendingIntent _downIntent;
    protected Boolean _preventTimeout = false;

    public NotificationPriority getPriority() { return _priority; }
    public NotificationSound getSound() { return _sound; }
    public boolean shouldPreventTimeout() { return _preventTimeout; }

    public PendingIntent get_downIntent() {
        return _downIntent;
    }

    public Action getTapAction() { return null; }
    public Action getFwdAction() { return null; }
    public Action getBackAction() { return null; }

    public abstract String getType();

    @Override
    public String toString()
    {
        return getType();
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(_notificationId);
        // Enums travel as ordinals, so reordering or inserting NotificationPriority or
        // NotificationSound constants changes what a written value means when sender and reader
        // differ in enum order.
        out.writeInt(_priority.ordinal());
        out.writeString(_sayText);
        if( _downIntent != null )
        {
            out.writeInt(1);
            // The intent is written inline after a 1/0 flag, matching
            // PendingIntent.CREATOR.createFromParcel in readFromParcel.
            _downIntent.writeToParcel(out,flags);
        }
        else
        {
            out.writeInt(0);
        }

        out.writeByte((byte) (_preventTimeout ? 1 : 0));
        out.writeInt(_sound.ordinal());

        out.writeInt(_timeoutMs);

        out.writeString(_tag);
    }

    protected void readFromParcel(Parcel in)
    {
        _notificationId = in.readLong();
        int priority = in.readInt();
        // An out-of-range ordinal leaves the default Normal in place; with three constants, a
        // value of 3 or -1 is ignored.
        if (priority >= 0 && priority < NotificationPriority.values().length)
        {
            _priority = NotificationPriority.values()[priority];
        }
        _sayText = in.readString();

        boolean hasDownIntent = in.readInt() == 1;
        if (hasDownIntent) _downIntent = PendingIntent.CREATOR.createFromParcel(in);

        _preventTimeout =  in.readByte() != 0;
        int sound = in.readInt();
        // The same guard applies here: with five constants, 5 or -1 leaves Default in place.
        if (sound >= 0 && sound < NotificationSound.values().length)
        {
            _sound = NotificationSound.values()[sound];
        }

        _timeoutMs = in.readInt();

        _tag = in.readString();
    }

    public EvsNotification setSound( NotificationSound snd )
    {
        this._sound = snd;
        return this;
    }

    public EvsNotification setPriority( NotificationPriority priority )
    {
        this._priority = priority;
        return this;
    }

    public EvsNotification set_downIntent(PendingIntent pIntent) {
        _downIntent = pIntent;
        return this;
    }

    public EvsNotification preventTimeout()
    {
        // The flag can only be switched on; no method here clears it again.
        this._preventTimeout = true;
        return this;
    }

    public EvsNotification say( String textToSay )
    {
        // Stored as given, null included; hasSayText treats null and empty alike.
        this._sayText = textToSay;
        return this;
    }

    public EvsNotification setTag( String tag )
    {
        // Null maps to "", so getTag returns null only if a parcel carried a null string.
        _tag = (tag == null ? "" : tag);
        return this;
    }

    public String getTag()
    {
        return _tag;
    }

    public boolean hasSayText() { return _sayText != null && !_sayText.isEmpty(); }
    public String getSayText() { return _sayText; }
    public EvsNotification muteSound() { _sound = NotificationSound.None; return this; }
    public boolean isSoundOn() { return _sound != NotificationSound.None; }

    public long getId() { return _notificationId; }

    public EvsNotification setTimeOut(int ms) { _timeoutMs = ms; return this; }
    public int getTimeOut() { return _timeoutMs; }

    public void destroy() {}

    protected void destroyAction( Action action )
    {
        if( action != null && action.icon != null && !action.icon.isRecycled() )
        {
        }
    }
}
