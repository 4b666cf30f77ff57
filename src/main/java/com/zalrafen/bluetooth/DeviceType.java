/*
 * Lists the kinds of Bluetooth device the app knows and parcels each value as its ordinal int.
 */
package com.zalrafen.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceType implements Parcelable
{
    Unknown, HeartRate, PowerLeft, PowerRight, CadenceOnly, SpeedOnly, CadenceSpeed, Controller, A2DP;

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<DeviceType> CREATOR = new Parcelable.Creator<DeviceType>() {
        public DeviceType createFromParcel(Parcel in) {
            // The int is mapped back by position, so reordering or inserting constants changes
            // what existing parcels decode to, and an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return DeviceType.values()[in.readInt()];
        }

        public DeviceType[] newArray(int size) {
            return new DeviceType[size];
        }
    };
}
