// Stand-in for the glasses' camera service (package com.zalrafen.camera). The camera is a device
// and is not rebuilt: this keeps only the open, picture and video states that the calls set.
package com.zalrafen.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CameraService extends Service {
    private boolean open, takingPicture, takingVideo;

    private final ICameraService.Stub binder = new ICameraService.Stub() {
        @Override public boolean IsCameraBussy() { return takingPicture || takingVideo; }
        @Override public boolean IsCameraOpen() { return open; }
        @Override public boolean IsTakingPicture() { return takingPicture; }
        @Override public boolean IsTakingVideo() { return takingVideo; }
        @Override public void OpenCamera(ICameraServiceCallback listener) { open = true; }
        @Override public void CloseCamera() { open = takingPicture = takingVideo = false; }
        @Override public void TakePicture() { takingPicture = open; }
        @Override public void StartVideo() { takingVideo = open; }
        @Override public void StopVideo() { takingVideo = false; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
