package com.zalrafen.global;

interface IEvsGlobalStateManagerService {
    String getSystemState(String state);
    void setSystemState(String state, String value);
    void brightnessUp();
    void brightnessDown();
    int getBrightnessStep();
    int getVolume();
    void volumeInc();
    void volumeDec();
}
