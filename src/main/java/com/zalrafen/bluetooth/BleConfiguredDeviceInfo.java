/*
 * Holds the details of one configured Bluetooth device (name, address, service UUID, description,
 * device type and a BLE flag) and lets it pass between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, and CREATOR is
 * what the platform uses to rebuild instances and arrays from a parcel.
 */
package com.zalrafen.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public class BleConfiguredDeviceInfo implements Parcelable
{
    public String Name;
    public String Address;
    public DeviceType DevType;
    public String ServiceUUID;
    public String Description;
    public boolean IsBle = false;

    public BleConfiguredDeviceInfo()
    {
        // default constructor
    }

    @Override
    public String toString() {
        return Name + " " + Address + " " + ServiceUUID + " " + Description + " " + DevType;
    }

    public boolean hasConfiguredDevice()
    {
        // A device counts as configured only when the address is non-null and non-empty; the name
        // and other fields are not checked.
        return Address != null && !Address.isEmpty();
    }
    /**
     * Parcelable create from parcel
     * @param in
     */
    public BleConfiguredDeviceInfo(Parcel in)
    {
        this.Name = in.readString();
        this.Address = in.readString();
        this.ServiceUUID = in.readString();
        this.Description = in.readString();
        // The read order must mirror writeToParcel exactly (four strings, then the nested
        // DeviceType, then one byte), or every field after the first mismatch is decoded wrongly.
        this.DevType = in.readParcelable(DeviceType.class.getClassLoader());
        this.IsBle = in.readByte() != 0;
    }

    /**
     * Parcelable describe the content of this parcelable
     * @return int
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcelable write
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(Name);
        dest.writeString(Address);
        dest.writeString(ServiceUUID);
        dest.writeString(Description);
        dest.writeParcelable(DevType, PARCELABLE_WRITE_RETURN_VALUE);
        // IsBle goes out as the byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte((byte)(IsBle ? 1 : 0));
    }

    public static final Creator<BleConfiguredDeviceInfo> CREATOR = new Creator<BleConfiguredDeviceInfo>() {
        @Override
        public BleConfiguredDeviceInfo createFromParcel(Parcel in) {
            return new BleConfiguredDeviceInfo(in);
        }

        @Override
        public BleConfiguredDeviceInfo[] newArray(int size) {
            return new BleConfiguredDeviceInfo[size];
        }
    };
}
