/*
 * Wraps a remote Bluetooth service so callers can run BLE connect, read, write, notify, scan,
 * pairing and HTTP calls through one local object. The btRemote proxy is set in onServiceBound and
 * cleared in onServiceUnbounded, or whenever a call throws RemoteException, after which rebind()
 * or bindService() is called. Query-style methods drop the call while btRemote is null and report
 * false, null or an error callback. Command-style methods instead store a Request tagged with one
 * of the string constants via addRequestToPool. executeRequest replays such a Request by matching
 * its tag and casting its params back to the types used when it was queued.
 */
package com.zalrafen.activities.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrafen.base.Constants;
import com.zalrafen.bluetooth.BleConfiguredDeviceInfo;
import com.zalrafen.bluetooth.GetHTTPresult;
import com.zalrafen.bluetooth.IBluetoothService;
import com.zalrafen.bluetooth.IDataCallback;
import com.zalrafen.bluetooth.IRSSICallback;
import com.zalrafen.bluetooth.IScanCallback;
import com.zalrafen.bluetooth.IgetHTTPCallback;

import java.util.ArrayList;
import java.util.List;

public class EvsBluetoothManager extends EvsServiceInterfaceManager {
    /**
     * Tags written into Request.methodName by the queuing methods and compared in executeRequest.
     * A value changed here must still match in both places, or queued commands are silently
     * skipped on replay.
     */
    public static final String SELECT_USER_PHONE = "selectUserPhone";
    public static final String SCAN_BLUETOOTH_DEVICES = "scanBluetoothDevices";
    public static final String DISABLE_CONNECTION_TO_PHONE = "disableConnectionToPhone";
    public static final String TURN_BLUETOOTH = "turnBluetooth";
    public static final String BIND_DEVICE = "bindDevice";
    public static final String UNBIND_DEVICE = "unbindDevice";
    public static final String BLE_DISCONNECT_DEVICE = "BLE_disconnectDevice";
    public static final String BLE_DISCONNECT = "BLE_disconnect";

    @Override
    public String getTAG()
    {
        return "EvsBluetoothManager";
    }

    public EvsBluetoothManager(Context context) {
        super(context);
    }

    /**
     * Null means not bound, or the last remote call failed. Every public method reads this field
     * fresh instead of keeping a local copy, so a reset from a callback or a failed call takes
     * effect on the very next call.
     */
    private IBluetoothService btRemote;

    /**
     * Returns the service's answer, or false both when the service is unbound and when the remote
     * call throws. A false result therefore cannot tell the caller which of these three cases
     * happened, and nothing is queued for a retry.
     */
    public boolean BLE_connectWrite(final String uuid, final String _serviceUUID,
                                final String  _charUUID) {
        Log.d(getTAG(), "BLE_connectWrite");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_connectWrite(uuid, _serviceUUID, _charUUID);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Dropping the proxy sends later calls down the not-ready path until
                // onServiceBound sets it again.
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Synchronous write of msg, passed through unchanged. It follows the same rule as
     * BLE_connectWrite: false means refused, unbound or failed, and the bytes are not kept for a
     * retry.
     */
    public boolean BLE_write(final String uuid, final String _serviceUUID,
                                final String  _charUUID, final byte[] msg) {
        Log.d(getTAG(), "BLE_write");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_write(uuid, _serviceUUID, _charUUID, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Same contract as BLE_write. The remote method name marks this as the asynchronous variant,
     * but the boolean returned here is only the service's immediate answer.
     */
    public boolean BLE_writeAsync(final String uuid, final String _serviceUUID,
                                 final String _charUUID, final byte[] data) {
        Log.d(getTAG(), "BLE_writeAsync");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_writeAsync(uuid, _serviceUUID, _charUUID, data);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * cb is handed across to the service, which delivers data through it. When the service is
     * unbound, false is returned and cb is never registered, so it receives nothing.
     */
    public boolean BLE_connectRead(final String uuid, final String _serviceUUID,
                                final String  _charUUID, IDataCallback cb) {
        Log.d(getTAG(), "BLE_connectRead");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready

        } else {
            try {
                return btRemote.BLE_connectRead(uuid, _serviceUUID, _charUUID, cb);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Returns only the service's answer to the request. The read value itself is not returned by
     * this method.
     */
    public boolean BLE_readAsync(final String uuid, final String _serviceUUID,
                                    final String  _charUUID) {
        Log.d(getTAG(), "BLE_readAsync");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_readAsync(uuid, _serviceUUID, _charUUID);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * refresh_rate and cb are forwarded unchanged, with no range check here. On the unbound or
     * failure path cb is never registered.
     */
    public boolean BLE_connectNotify(final String uuid, final String _serviceUUID,
                                final String  _charUUID, long refresh_rate, final IDataCallback cb) {
        Log.d(getTAG(), "BLE_connectNotify");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_connectNotify(uuid, _serviceUUID, _charUUID, refresh_rate, cb);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * timeout is passed through as given. False is also returned locally when the service is
     * unbound, which callers cannot tell apart from "not connected".
     */
    public boolean BLE_isConnected(final String uuid, final String _serviceUUID,
                                final String  _charUUID, long timeout) {
        Log.d(getTAG(), "BLE_isConnected");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_isConnected(uuid, _serviceUUID, _charUUID, timeout);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Device-level connection check by uuid alone. It returns false while unbound, without queuing
     * anything.
     */
    public boolean BLE_isDeviceConnected(final String uuid) {
        Log.d(getTAG(), "BLE_isDeviceConnected");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;// Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_isDeviceConnected(uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Unlike the query methods, a disconnect is not dropped when the service is missing. It is
     * queued as a BLE_DISCONNECT Request with uuid, service UUID and characteristic UUID in that
     * order, and executeRequest reads these back as params[0], params[1] and params[2].
     */
    public void BLE_disconnect(String uuid, String _serviceUUID, String _charUUID) {
        Log.d(getTAG(), "BLE_disconnect");
        try {
            if (btRemote != null) {
                btRemote.BLE_disconnect(uuid, _serviceUUID, _charUUID);
            } else {
                addRequestToPool(new Request(BLE_DISCONNECT, uuid, _serviceUUID, _charUUID));
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            // A failed call is also queued, so the disconnect can still be replayed through
            // executeRequest.
            addRequestToPool(new Request(BLE_DISCONNECT, uuid, _serviceUUID, _charUUID));
            rebind();
        }
    }

    /**
     * Queued with uuid as params[0] when the service is unbound or the call fails, matching the
     * BLE_DISCONNECT_DEVICE branch of executeRequest.
     */
    public void BLE_disconnectDevice(String uuid) {
        Log.d(getTAG(), "BLE_disconnectDevice");
        try {
            if (btRemote != null) {
                btRemote.BLE_disconnectDevice(uuid);
            } else {
                addRequestToPool(new Request(BLE_DISCONNECT_DEVICE, uuid));
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(BLE_DISCONNECT_DEVICE, uuid));
            rebind();
        }
    }

    /**
     * The RSSI value arrives through cb. The boolean only reports whether the service accepted the
     * request, and it is false when unbound or failing.
     */
    public boolean BLE_readRSSI(String uuid, IRSSICallback cb){
        Log.d(getTAG(), "BLE_readRSSI");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_readRSSI(uuid, cb);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * lowPower is forwarded as an int without checking it. The method reports false instead of
     * queuing when the service is unavailable.
     */
    public boolean BLE_setDeviceConnectionPriority(String uuid, int lowPower) {
        Log.d(getTAG(), "BLE_setDeviceConnectionPriority");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_setDeviceConnectionPriority(uuid, lowPower);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Results are delivered through cb, with name, mac and serviceUUID forwarded unchanged. This
     * scan is not queued, unlike scanBluetoothDevices.
     */
    public boolean BLE_ScanDevices(IScanCallback cb, String name, String mac, String serviceUUID){
        Log.d(getTAG(), "BLE_ScanDevices");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.BLE_ScanDevices(cb, name, mac, serviceUUID);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * The outcome is reported only through callback. When the service is unbound or the remote
     * call throws, dataReady is called with GetHTTPresult.ERROR, 0 and null, so the caller must
     * handle the error inside the callback.
     */
    public void HTTP_Get(String target, IgetHTTPCallback callback, int tout_ms)
    {
        if(btRemote == null)
        {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            try {
                // On this path dataReady runs on the calling thread before HTTP_Get returns. A
                // RemoteException thrown by the callback itself is ignored.
                callback.dataReady(GetHTTPresult.ERROR, 0, null);
            } catch (RemoteException e) {
            }
            return;
        }
        else
        {
            try {
                btRemote.HTTP_Get(target, callback, tout_ms);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                try {
                    callback.dataReady(GetHTTPresult.ERROR, 0, null);
                } catch (RemoteException e1) {
                }
            }
        }
    }

    /**
     * When unbound, the request is queued and bindService() is called rather than rebind(). After
     * a RemoteException, rebind() is used instead.
     */
    public void unbindDevice(String uuid) {
        Log.d(getTAG(), "unbindDevice");
        try {
            if (btRemote != null) {
                btRemote.unbindDevice(uuid);
            } else {
                addRequestToPool(new Request(UNBIND_DEVICE, uuid));
                bindService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(UNBIND_DEVICE, uuid));
            rebind();
        }
    }

    /**
     * Mirrors unbindDevice. Here the request is queued before the proxy is cleared, and these two
     * steps do not depend on each other.
     */
    public void bindDevice(String uuid) {
        Log.d(getTAG(), "bindDevice");
        try {
            if (btRemote != null) {
                btRemote.bindDevice(uuid);
            } else {
                addRequestToPool(new Request(BIND_DEVICE, uuid));
                bindService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            addRequestToPool(new Request(BIND_DEVICE, uuid));
            btRemote = null;
            rebind();
        }
    }

    /**
     * Queues osType as params[0] and device as params[1] when the service is unbound or fails.
     * executeRequest casts them back to String and BluetoothDevice.
     */
    public void selectUserPhone(String osType, BluetoothDevice device) throws RemoteException {
        Log.d(getTAG(), "selectUserPhone");
        try {
            if (btRemote != null) {
                Log.d(getTAG(), "selectUserPhone ok");
                btRemote.selectUserPhone(osType, device);
            } else {
                Log.d(getTAG(), "btRemote == null");
                addRequestToPool(new Request(SELECT_USER_PHONE, osType, device));
                rebind();
            }

        } catch (RemoteException e) {
            Log.d(getTAG(), "btRemote == error");
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(SELECT_USER_PHONE, osType, device));
            rebind();
        }
    }


    /**
     * Returns a raw List from the service. The result is null both while unbound and after a
     * failure, so callers must check for null; an empty list means the service answered with no
     * devices. The unbound path calls bindService(), not rebind().
     */
    public List getConfiguredDevices() {
        Log.d(getTAG(), "getConfiguredDevices");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            bindService();
            return null;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.getConfiguredDevices();
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return null;
            }
        }
    }

    /**
     * Not queued. A configuration attempted while unbound is lost, and false is returned.
     */
    public boolean configureDevice(BleConfiguredDeviceInfo dev) {
        Log.d(getTAG(), "configureDevice");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.configureDevice(dev);
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }


    /**
     * Reports false while unbound instead of reading the local adapter, so false may mean either
     * "off" or "service not yet bound".
     */
    public boolean isBluetoothOn() {
        Log.d(getTAG(), "isBluetoothOn");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.isBluetoothOn();
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }

    /**
     * Returns the service's result only when bound. Otherwise the request is queued and false is
     * returned, even though the change may later happen on replay, where executeRequest discards
     * its result.
     */
    public boolean turnBluetooth(boolean on) {
        Log.d(getTAG(), "turnBluetooth :" + on);
        try {
            if (btRemote != null) {
                return btRemote.turnBluetooth(on);
            } else {
                addRequestToPool(new Request(TURN_BLUETOOTH, on));
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(TURN_BLUETOOTH, on));
            rebind();
        }
        catch(Exception e)
        {
            // Any other exception is handled like a lost connection: the proxy is cleared and the
            // request is queued for replay.
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(TURN_BLUETOOTH, on));
            rebind();

        }
        return false;
    }

    /**
     * While unbound, falls back to the local adapter's bonded devices, copied from the returned
     * Set into a new ArrayList whose order follows the set's iteration.
     */
    public List<BluetoothDevice> getBoundedDevices() {
        Log.d(getTAG(), "getBoundedDevices");
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - reading from adapter");
            rebind();
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            return new ArrayList<BluetoothDevice>(btAdapter.getBondedDevices());

        } else {
            try {
                return btRemote.getBoundedDevices();
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
            }
        }
        // Reached only after a RemoteException, so a failure yields an empty list rather than
        // null.
        return new ArrayList<>(0);
    }

    /**
     * Returns true while unbound or after a failure; only a successful remote call can yield
     * false. Callers that wait for scanning to stop will therefore keep waiting until the service
     * is reachable.
     */
    public boolean isBleScanning() {
        Log.d(getTAG(), "isBleScanning");
        try {
            if (btRemote != null) {
                return btRemote.BLE_isScanning();
            } else {
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            rebind();
        }
        return true;
    }

    /**
     * No arguments, so the queued Request carries only its tag.
     */
    public void scanBluetoothDevices() {
        Log.d(getTAG(), "scanBluetoothDevices");
        try {
            if (btRemote != null) {
                btRemote.scanBluetoothDevices();
            } else {
                addRequestToPool(new Request(SCAN_BLUETOOTH_DEVICES));
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(SCAN_BLUETOOTH_DEVICES));
            rebind();
        }
    }

    /**
     * Always sends true to the service, and the queued Request stores the same true as params[0].
     */
    public void disableConnectionToPhone() {
        Log.d(getTAG(), "disableConnectionToPhone");
        try {
            if (btRemote != null) {
                btRemote.disableConnectionToPhone(true);
            } else {
                addRequestToPool(new Request(DISABLE_CONNECTION_TO_PHONE, true));
                rebind();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            btRemote = null;
            addRequestToPool(new Request(DISABLE_CONNECTION_TO_PHONE, true));
            rebind();
        }
    }

    /**
     * Replays one queued Request. Each tag is checked in its own if, and each branch also requires
     * btRemote to be non-null, so a request replayed while unbound, or carrying an unknown tag,
     * does nothing and is not queued again here. The casts must match the types used when queuing;
     * a ClassCastException or other non-remote error is only printed.
     */
    @Override
    protected void executeRequest(Request request) {
        try {
            if (request.methodName.equals(SELECT_USER_PHONE) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: selectUserPhone");
                btRemote.selectUserPhone((String) request.params[0], (BluetoothDevice) request.params[1]);
            }
            if (request.methodName.equals(SCAN_BLUETOOTH_DEVICES) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: scanBluetoothDevices");
                btRemote.scanBluetoothDevices();
            }
            if (request.methodName.equals(DISABLE_CONNECTION_TO_PHONE) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: disableConnectionToPhone");
                // Unboxes the Boolean stored when the request was queued.
                btRemote.disableConnectionToPhone((boolean) request.params[0]);
            }

            if (request.methodName.equals(TURN_BLUETOOTH) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: turnBluetooth");
                btRemote.turnBluetooth((boolean) request.params[0]);
            }


            if (request.methodName.equals(BIND_DEVICE) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: bindDevice");
                btRemote.bindDevice((String) request.params[0]);
            }
            if (request.methodName.equals(UNBIND_DEVICE) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: unbindDevice");
                btRemote.unbindDevice((String) request.params[0]);
            }
            if (request.methodName.equals(BLE_DISCONNECT_DEVICE) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: BLE_disconnectDevice");
                btRemote.BLE_disconnectDevice((String) request.params[0]);
            }
            if (request.methodName.equals(BLE_DISCONNECT) && btRemote != null) {
                Log.d(getTAG(), "delayed execution: executeRequest: BLE_disconnect");
                btRemote.BLE_disconnect((String) request.params[0], (String) request.params[1], (String) request.params[2]);
            }

        }catch(RemoteException e)
        {
            // The request that failed is not queued again, so it is lost. Only the connection is
            // reset.
            e.printStackTrace();
            btRemote = null;
            rebind();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected Intent getServiceIntent() {
        // The explicit component targets one service class in another package, and binding to a
        // service requires an explicit intent on current Android. The package and class names here
        // must match what that service declares.
        Intent btBindIntent = new Intent(Constants.BT_SERIVCE_INTENT);
        btBindIntent.setComponent(
                new ComponentName("com.zalrafen.clientcomm",
                        "com.zalrafen.clientcomm.bluetooth.EvsBluetoothService"));

        return btBindIntent;
    }

    @Override
    protected void onServiceBound(IBinder service) {
        Log.d(getTAG(), "onServiceBound");
        // asInterface returns a local object when the binder is in the same process and a proxy
        // otherwise. Either way, all later calls go through this field.
        btRemote = IBluetoothService.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbounded(ComponentName componentName) {
        Log.d(getTAG(), "onServiceUnbounded");
        btRemote = null;
    }

    /**
     * Only inspects the field, with no side effect, unlike isServiceReady, which also asks the
     * service and may trigger a rebind.
     */
    @Override
    public boolean isServiceConnected() {
        return btRemote != null;
    }

    /**
     * True only if bound and the service itself reports ready. It returns false while unbound,
     * with a rebind, or after a failed call, with the proxy cleared.
     */
    public boolean isServiceReady() {
        if (btRemote == null) {
            Log.d(getTAG(), "service not ready - rebinding BUT SKIPPING COMMAND - isServiceConnected");
            rebind();
            return false;//Ignore requests until the service is ready
        } else {
            try {
                return btRemote.isServiceReady();
            } catch (RemoteException e) {
                e.printStackTrace();
                btRemote = null;
                rebind();
                return false;
            }
        }
    }
}
