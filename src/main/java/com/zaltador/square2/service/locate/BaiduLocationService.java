/*
 * Owns one BMapManager for its whole life. statrLocation starts it and registers the listener,
 * stopLocation undoes both, and terminate stops, destroys and forgets it, after which every call
 * returns at once.
 */
package com.zaltador.square2.service.locate;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.lang.ref.WeakReference;

/**
 * Wraps the Baidu map manager and its location manager. Fixes reach the listener on the main
 * thread, after statrLocation and never inside it.
 */
public class BaiduLocationService {

    private BMapManager mapManager;
    private LocationListener listener;

    public BaiduLocationService(Context ctx, LocationListener listener) {
        this.listener = listener;
        mapManager = new BMapManager(ctx);
    }

    /**
     * Never null; the manager inside is null once terminate has run.
     */
    public WeakReference<BMapManager> getMapManager() {
        // A new weak reference each call, so holders never keep the manager alive; a reference
        // taken before terminate may still return the destroyed manager until it is collected.
        return new WeakReference<BMapManager>(mapManager);
    }

    /**
     * Does nothing after terminate.
     */
    public void statrLocation() {
        if (mapManager == null) {
            return;
        }
        // The manager is started before its location manager is asked for updates.
        mapManager.start();
        mapManager.getLocationManager().requestLocationUpdates(listener);
    }

    /**
     * Safe to call when already stopped, and from inside onLocationChanged.
     */
    public void stopLocation() {
        if (mapManager == null) {
            return;
        }
        mapManager.getLocationManager().removeUpdates(listener);
        mapManager.stop();
    }

    /**
     * Releases the manager. A second call does nothing.
     */
    public void terminate() {
        if (mapManager == null) {
            return;
        }
        stopLocation();
        // destroy comes after stopLocation, so the listener is removed while the manager is still
        // usable.
        mapManager.destroy();
        mapManager = null;
    }
}
