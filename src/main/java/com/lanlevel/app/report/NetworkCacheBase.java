/*
 * The constructor registers a receiver for connectivity-change broadcasts, routes them to this
 * instance through NetworkStateReceiver's static listener, and sets the static active flag. stop
 * clears the listener, unregisters the receiver and clears active, so a second stop on the same
 * instance makes unregisterReceiver throw. Subclasses supply report storage and uploading through
 * the abstract methods. Byte counters are per instance and updated under a private lock.
 */
package com.lanlevel.app.report;

import android.content.Context;
import android.content.IntentFilter;

import com.lanlevel.app.LanlevelEngine;
import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.DeviceInfoReport;
import com.lanlevel.app.GpsReport;
import com.lanlevel.app.LocationReport;
import com.lanlevel.app.MetricsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds connection state, byte counters and listeners for the report cache. App key, platform name
 * and connectivity flags are static, so the last instance created replaces them for all instances.
 */
public abstract class NetworkCacheBase {

    public static final String CACHE_DIR_SUFFIX = "/Lanlevel/cache";
    protected static String appKey = null;
    protected static String platformName = null;
    protected LanlevelEngine application;
    protected List listeners;
    private long bytesSent = 0;
    private long bytesReceived = 0;
    private Object lock = new Object();
    protected static boolean connected = false;
    protected static boolean wifiConnected = false;
    protected static boolean active = false;
    private NetworkStateReceiver connectivityReceiver;
    private ErrorListener errorListener;

    public NetworkCacheBase(LanlevelEngine application, String platformName, String appKey) {
        // this.appKey still writes the static field; the instance qualifier does not make it per
        // instance.
        this.appKey = appKey;
        this.platformName = platformName;
        this.application = application;
        this.connectivityReceiver = new NetworkStateReceiver();
        // Static listener, so only the most recently constructed instance receives connectivity
        // changes.
        NetworkStateReceiver.setListener(this);
        // The broadcast action for network connectivity changes.
        application.getContext().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        active = true;
    }


    public boolean isConnected() {
        return connected;
    }


    public boolean isWifiConnected() {
        return wifiConnected;
    }


    public static boolean isActive() {
        return active;
    }


    public static void setActive(boolean active) {
        NetworkCacheBase.active = active;
    }


    public String getAppKey() {
        return appKey;
    }


    public String getPlatformName() {
        return platformName;
    }


    public void addBytesSent(long add) {
        synchronized (lock) {
            bytesSent += add;
        }
    }


    public void addBytesReceived(long add) {
        synchronized (lock) {
            bytesReceived += add;
        }
    }


    /**
     * Reads both counters without the lock, so a total taken during an update may miss the latest
     * addition.
     */
    public long getTotalBytes() {
        return bytesSent + bytesReceived;
    }


    /**
     * Not synchronized and not deduplicated; a listener added twice gets every status twice.
     */
    public void addStatusListener(NetworkStatusListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }


    public void removeStatusListener(NetworkStatusListener listener) {
        if (listeners == null) {
            return;
        } else {
            listeners.remove(listener);
            return;
        }
    }


    /**
     * Writes the static flags, so every instance sees the new state; CachedNetworkManager extends
     * this to queue or cancel uploads.
     */
    public void setConnectionState(boolean connected, boolean wifi) {
        this.connected = connected;
        this.wifiConnected = wifi;
    }


    public Context getContext() {
        return application.getContext();
    }


    public void stop() {
        NetworkStateReceiver.setListener(null);
        application.getContext().unregisterReceiver(connectivityReceiver);
        active = false;
    }


    public abstract void addGpsReport(GpsReport gpsreport);

    public abstract void addFollowReport(LocationReport geolocation);

    public abstract void addTrafficSignReport(MetricsRecord metrics);

    public abstract void startVideoReport(Context context, float acceleration[], String eventType);

    public abstract void finishVideoReport(String zipFileName, String sensorXReadings, String sensorYReadings, String sensorZReadings, String latitudeReadings, String longitudeReadings, String speedReadings, String frameTimestamps, int frames);

    public abstract void addDeviceInfoReport(DeviceInfoReport metadata);

    public abstract boolean uploadCache();

    public abstract void setNetworkPolicy(LanlevelNetworkPolicy networkPolicy);


    /**
     * With no listener set, the error is discarded.
     */
    public void notifyError(String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }


    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }
}
