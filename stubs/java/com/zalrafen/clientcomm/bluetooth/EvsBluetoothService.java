// Stand-in for the glasses' Bluetooth service (package com.zalrafen.clientcomm). The radio and the
// phone are devices and are not rebuilt: this keeps the adapter, BLE connections, bonds, scan and
// phone selection as state. HTTP_Get does the GET itself instead of going through the phone.
package com.zalrafen.clientcomm.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrafen.bluetooth.BleConfiguredDeviceInfo;
import com.zalrafen.bluetooth.GetHTTPresult;
import com.zalrafen.bluetooth.IBluetoothService;
import com.zalrafen.bluetooth.IDataCallback;
import com.zalrafen.bluetooth.IRSSICallback;
import com.zalrafen.bluetooth.IScanCallback;
import com.zalrafen.bluetooth.IgetHTTPCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvsBluetoothService extends Service {
    public boolean adapterOn = true;
    public boolean scanning;
    public boolean phoneConnectionDisabled;
    public String phoneType;
    public BluetoothDevice phone;
    public final Set<String> connectedDevices = new HashSet<>();
    public final Map<String, byte[]> characteristics = new LinkedHashMap<>();
    public final Map<String, Integer> priorities = new LinkedHashMap<>();
    public final Map<String, BluetoothDevice> bonded = new LinkedHashMap<>();
    public final List<BleConfiguredDeviceInfo> configured = new ArrayList<>();

    private static String key(String uuid, String serviceUUID, String charUUID) {
        return uuid + "/" + serviceUUID + "/" + charUUID;
    }

    private boolean connect(String uuid, String serviceUUID, String charUUID) {
        if (!adapterOn) return false;
        connectedDevices.add(uuid);
        characteristics.putIfAbsent(key(uuid, serviceUUID, charUUID), new byte[0]);
        return true;
    }

    private boolean write(String uuid, String serviceUUID, String charUUID, byte[] data) {
        String k = key(uuid, serviceUUID, charUUID);
        if (!characteristics.containsKey(k)) return false;
        characteristics.put(k, data);
        return true;
    }

    private final IBluetoothService.Stub binder = new IBluetoothService.Stub() {
        @Override public boolean BLE_connectWrite(String u, String s, String c) { return connect(u, s, c); }
        @Override public boolean BLE_write(String u, String s, String c, byte[] msg) { return write(u, s, c, msg); }
        @Override public boolean BLE_writeAsync(String u, String s, String c, byte[] data) { return write(u, s, c, data); }
        @Override public boolean BLE_connectRead(String u, String s, String c, IDataCallback cb) { return connect(u, s, c); }
        @Override public boolean BLE_readAsync(String u, String s, String c) { return characteristics.containsKey(key(u, s, c)); }
        @Override public boolean BLE_connectNotify(String u, String s, String c, long rate, IDataCallback cb) { return connect(u, s, c); }
        @Override public boolean BLE_isConnected(String u, String s, String c, long timeout) { return characteristics.containsKey(key(u, s, c)); }
        @Override public boolean BLE_isDeviceConnected(String u) { return connectedDevices.contains(u); }
        @Override public void BLE_disconnect(String u, String s, String c) { characteristics.remove(key(u, s, c)); }

        @Override public void BLE_disconnectDevice(String u) {
            connectedDevices.remove(u);
            characteristics.keySet().removeIf(k -> k.startsWith(u + "/"));
        }

        @Override public boolean BLE_readRSSI(String u, IRSSICallback cb) { return connectedDevices.contains(u); }

        @Override public boolean BLE_setDeviceConnectionPriority(String u, int lowPower) {
            if (!connectedDevices.contains(u)) return false;
            priorities.put(u, lowPower);
            return true;
        }

        @Override public boolean BLE_ScanDevices(IScanCallback cb, String name, String mac, String serviceUUID) {
            scanning = adapterOn;
            return scanning;
        }

        @Override public boolean BLE_isScanning() { return scanning; }

        @Override public void HTTP_Get(String target, IgetHTTPCallback callback, int toutMs) throws RemoteException {
            GetHTTPresult result = GetHTTPresult.ERROR;
            byte[] body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(toutMs);
                conn.setReadTimeout(toutMs);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        body = in.readAllBytes();
                    }
                    result = GetHTTPresult.OK;
                }
                conn.disconnect();
            } catch (java.net.SocketTimeoutException e) {
                result = GetHTTPresult.TIMEOUT;
            } catch (java.io.IOException e) {
                result = GetHTTPresult.NO_INTERNET;
            }
            callback.dataReady(result, body == null ? 0 : body.length, body);
        }

        @Override public void unbindDevice(String uuid) { bonded.remove(uuid); }

        @Override public void bindDevice(String uuid) {
            bonded.put(uuid, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(uuid));
        }

        @Override public void selectUserPhone(String osType, BluetoothDevice device) {
            phoneType = osType;
            phone = device;
        }

        @Override public List getConfiguredDevices() { return new ArrayList<>(configured); }

        @Override public boolean configureDevice(BleConfiguredDeviceInfo dev) {
            configured.removeIf(d -> d.Address != null && d.Address.equals(dev.Address));
            return configured.add(dev);
        }

        @Override public boolean isBluetoothOn() { return adapterOn; }

        @Override public boolean turnBluetooth(boolean on) {
            adapterOn = on;
            if (!on) {
                connectedDevices.clear();
                characteristics.clear();
                scanning = false;
            }
            return true;
        }

        @Override public List<BluetoothDevice> getBoundedDevices() { return new ArrayList<>(bonded.values()); }

        @Override public void scanBluetoothDevices() { scanning = adapterOn; }

        @Override public void disableConnectionToPhone(boolean disable) { phoneConnectionDisabled = disable; }

        @Override public boolean isServiceReady() { return true; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
