package com.zalrafen.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.zalrafen.bluetooth.BleConfiguredDeviceInfo;
import com.zalrafen.bluetooth.IDataCallback;
import com.zalrafen.bluetooth.IRSSICallback;
import com.zalrafen.bluetooth.IScanCallback;
import com.zalrafen.bluetooth.IgetHTTPCallback;

interface IBluetoothService {
    boolean BLE_connectWrite(String uuid, String serviceUUID, String charUUID);
    boolean BLE_write(String uuid, String serviceUUID, String charUUID, in byte[] msg);
    boolean BLE_writeAsync(String uuid, String serviceUUID, String charUUID, in byte[] data);
    boolean BLE_connectRead(String uuid, String serviceUUID, String charUUID, IDataCallback cb);
    boolean BLE_readAsync(String uuid, String serviceUUID, String charUUID);
    boolean BLE_connectNotify(String uuid, String serviceUUID, String charUUID, long refreshRate, IDataCallback cb);
    boolean BLE_isConnected(String uuid, String serviceUUID, String charUUID, long timeout);
    boolean BLE_isDeviceConnected(String uuid);
    void BLE_disconnect(String uuid, String serviceUUID, String charUUID);
    void BLE_disconnectDevice(String uuid);
    boolean BLE_readRSSI(String uuid, IRSSICallback cb);
    boolean BLE_setDeviceConnectionPriority(String uuid, int lowPower);
    boolean BLE_ScanDevices(IScanCallback cb, String name, String mac, String serviceUUID);
    boolean BLE_isScanning();
    void HTTP_Get(String target, IgetHTTPCallback callback, int toutMs);
    void unbindDevice(String uuid);
    void bindDevice(String uuid);
    void selectUserPhone(String osType, in BluetoothDevice device);
    List getConfiguredDevices();
    boolean configureDevice(in BleConfiguredDeviceInfo dev);
    boolean isBluetoothOn();
    boolean turnBluetooth(boolean on);
    List<BluetoothDevice> getBoundedDevices();
    void scanBluetoothDevices();
    void disableConnectionToPhone(boolean disable);
    boolean isServiceReady();
}
