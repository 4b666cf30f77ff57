package com.zalrafen.bluetooth;

parcelable BleConfiguredDeviceInfo;
