package com.zalrafen.bluetooth;

interface IRSSICallback {
}
