package com.zalrafen.bluetooth;

import com.zalrafen.bluetooth.GetHTTPresult;

interface IgetHTTPCallback {
    void dataReady(in GetHTTPresult result, int length, in byte[] data);
}
