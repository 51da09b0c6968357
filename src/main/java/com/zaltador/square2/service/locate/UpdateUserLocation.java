/*
 * Wraps BaiduLocationService so that callers receive plain latitude and longitude. start stores
 * the listener and begins locating, and each non-null fix is passed to that listener. While
 * isLocationOnce is true, locating stops before the listener is called, which gives one fix per
 * start. close terminates the service.
 */
package com.zaltador.square2.service.locate;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.lang.ref.WeakReference;

/**
 * @Title: UpdateUserLocation.java
 */

public class UpdateUserLocation {

    private BaiduLocationService serv = null;
    private OnUpdateListener listener;
    /**
     * Static and public, so a change applies to every instance at once.
     */
    public static boolean isLocationOnce = true;
    
    public UpdateUserLocation(Context ctx){
        serv = new BaiduLocationService(ctx, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (isLocationOnce) {
                        stop();
                    }
                    if (listener != null) {
                        listener.onLocateChange(location.getLatitude(),
                                location.getLongitude());
                    }
                }
            }
        });
    }
    
    public BMapManager getManager(){
        WeakReference<BMapManager> wf = serv.getMapManager();
        // Returns null if the manager behind the weak reference has already been collected.
        return wf.get();
    }
    
    public void start(OnUpdateListener l){
        // Replaces any earlier listener, so only the latest caller receives fixes.
        listener = l;
        serv.statrLocation();
    }
    
    public void stop(){
        serv.stopLocation();
    }
    
    public void close(){
        serv.terminate();
    }
    
    public interface OnUpdateListener{
        public void onLocateChange(double lat, double lng);
    }
}
