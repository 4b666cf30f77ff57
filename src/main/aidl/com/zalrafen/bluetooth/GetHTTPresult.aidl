package com.zalrafen.bluetooth;

parcelable GetHTTPresult;
