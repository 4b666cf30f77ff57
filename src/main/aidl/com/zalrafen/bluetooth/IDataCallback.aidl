package com.zalrafen.bluetooth;

interface IDataCallback {
}
