package com.zalrafen.camera;

import com.zalrafen.camera.ICameraServiceCallback;

interface ICameraService {
    boolean IsCameraBussy();
    boolean IsCameraOpen();
    boolean IsTakingPicture();
    boolean IsTakingVideo();
    void OpenCamera(ICameraServiceCallback listener);
    void CloseCamera();
    void TakePicture();
    void StartVideo();
    void StopVideo();
}
