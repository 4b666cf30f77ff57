/*
 * Result codes for an HTTP request, parcelled as the constant's ordinal int and decoded by
 * position.
 */
package com.zalrafen.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public enum GetHTTPresult implements Parcelable
{
    ERROR, OK, TIMEOUT, NO_CONNECTION_TO_GLASSES, NO_INTERNET;

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<GetHTTPresult> CREATOR = new Parcelable.Creator<GetHTTPresult>() {
        public GetHTTPresult createFromParcel(Parcel in) {
            // Decoding is positional, so for example 1 gives OK; the constant order must stay
            // fixed for parcels to round-trip.
            return GetHTTPresult.values()[in.readInt()];
        }

        public GetHTTPresult[] newArray(int size) {
            return new GetHTTPresult[size];
        }
    };
}
