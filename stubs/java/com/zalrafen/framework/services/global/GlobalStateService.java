// Stand-in for the glasses' global state service (package com.zalrafen.framework), which is not
// part of this repository: states, brightness step and volume kept in memory.
package com.zalrafen.framework.services.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrafen.global.IEvsGlobalStateManagerService;

import java.util.HashMap;
import java.util.Map;

public class GlobalStateService extends Service {
    public final Map<String, String> states = new HashMap<>();
    private int brightnessStep = 5;
    private int volume = 5;

    private final IEvsGlobalStateManagerService.Stub binder = new IEvsGlobalStateManagerService.Stub() {
        @Override public String getSystemState(String state) { return states.get(state); }
        @Override public void setSystemState(String state, String value) { states.put(state, value); }
        @Override public void brightnessUp() { brightnessStep++; }
        @Override public void brightnessDown() { brightnessStep--; }
        @Override public int getBrightnessStep() { return brightnessStep; }
        @Override public int getVolume() { return volume; }
        @Override public void volumeInc() { volume++; }
        @Override public void volumeDec() { volume--; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
