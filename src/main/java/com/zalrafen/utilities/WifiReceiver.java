/*
 * Turns three WifiManager broadcasts into abstract callbacks that a subclass implements: network
 * state changes, finished scans and adapter on/off changes. Network changes pass the NetworkInfo,
 * with a WifiInfo only while connected. Scan results are read from the WifiManager given to the
 * constructor. Adapter changes report only the final enabled or disabled states. Other actions are
 * only logged.
 */
package com.zalrafen.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public abstract class WifiReceiver extends BroadcastReceiver {

    /**
     * The manager is kept only to read scan results when a scan broadcast arrives.
     */
    public WifiReceiver(WifiManager wifiManager){
        mWifiManager = wifiManager;
    }

    public void onReceive(Context c, Intent intent) {
        final String action = intent.getAction();

        Log.d(TAG, "WifiReceiver: " + action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = null;

            // When not connected, wifiInfo stays null, which is how a disconnect reaches
            // onWifiStateChanged.
            if (ni.isConnected())
                wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

            onWifiStateChanged(ni, wifiInfo);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Results are fetched from the manager when the broadcast arrives rather than taken
            // from the intent.
            onWifiScanResults(mWifiManager.getScanResults());
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing state extra defaults to WIFI_STATE_UNKNOWN, which is only logged.
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (extraWifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.d(TAG, "WIFI STATE DISABLED");
                    onWifiAdapterStateChanged(false);
                    break;
                // The transitional DISABLING and ENABLING states are logged without a callback.
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.d(TAG, "WIFI STATE DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.d(TAG, "WIFI STATE ENABLED");
                    onWifiAdapterStateChanged(true);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.d(TAG, "WIFI STATE ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.d(TAG, "WIFI STATE UNKNOWN");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Related to the specific network we are connected to (if any)
     *
     * @param ni     Connected network info, if WifiInfo is null, it means we got disconnected
     * @param wifiInfo WifiInfo object of the connected network
     */
    public abstract void onWifiStateChanged(NetworkInfo ni, WifiInfo wifiInfo);

    /**
     * List of scanned networks found
     */
    public abstract void onWifiScanResults(List<ScanResult> results);

    /**
     * The state of the Wifi Adapter
     *
     * @param isEnabled
     */
    public abstract void onWifiAdapterStateChanged(boolean isEnabled);

    private WifiManager mWifiManager;

    private static final String TAG = "EVSWIFI";

}
