package com.zalrafen.bluetooth;

interface IScanCallback {
}
