package com.zalrafen.camera;

interface ICameraServiceCallback {
}
