/*
 * Answers two broadcast requests, one for the user's area and one for uploading the user's
 * position, from a single location fix. Each request sets a pending flag and may start
 * UpdateUserLocation; onLocateChange then runs UploadLocationTask for a pending upload and
 * InnerQryAreaTask for a pending area query. The area query reverse-geocodes the point and
 * rebroadcasts the city. onRegister must run before broadcasts arrive, and onUnRegister closes the
 * location service and unregisters from the same component.
 */
package com.zaltador.square2.service.locate;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.baidu.mapapi.BMapManager;
import com.zaltador.square2.App;

/**
 * @Title: LocateReceiver.java
 */

public class LocateReceiver extends BroadcastReceiver implements UpdateUserLocation.OnUpdateListener{

    /**
     * Only one of activity and service is set, depending on the constructor used; register and
     * unregister go through whichever is non-null, checking service first.
     */
    private Activity activity;
    private Service service;
    private Context context;
    
    private UpdateUserLocation updateLocation;
    private final String TAG = "LocateReceiver";
    private String currentAction = null;
    /**
     * Pending-request flags, set in onReceive and cleared in onLocateChange once the matching task
     * has started.
     */
    private boolean isReqLocate = false;
    private boolean isReqUpload = false;
    
    public LocateReceiver(Activity act){
        activity = act;
        context = act.getApplicationContext();
        updateLocation = new UpdateUserLocation(context);
    }
    
    public LocateReceiver(Service ser){
        service = ser;
        context = ser.getApplicationContext();
        updateLocation = new UpdateUserLocation(context);
    }
    
    /**
     * 注册该广播</br>
     *
     */
    public void onRegister(){
        App.debugLog(TAG, "onRegister");
        IntentFilter filter = new IntentFilter();
        filter.addAction("square.intent.action.RequestLocate");
        filter.addAction("square.intent.action.UploadLocate");
        if(service!=null){
            service.registerReceiver(this, filter);
        } else if(activity!=null){
            activity.registerReceiver(this, filter);
        }
    }
    
    /**
     * 取消该广播注册</br>
     */
    public void onUnRegister(){
        App.debugLog(TAG, "onUnRegister");
        updateLocation.close();
        if(service!=null){
            service.unregisterReceiver(this);
        } else if(activity!=null){
            activity.unregisterReceiver(this);
        }
    }
    
    /**(non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        currentAction = intent.getAction();
        App.debugLog(TAG, "onReceive-->"+currentAction);
        if("square.intent.action.RequestLocate".equals(currentAction)){
            isReqLocate = true;
        }
        if("square.intent.action.UploadLocate".equals(currentAction)){
            isReqUpload = true;
        }
        // Starts locating only when exactly one request is pending. Example: RequestLocate
        // arrives, so locate is true and upload is false, and start runs. If UploadLocate then
        // arrives before a fix, both flags are true, start is not called again, and the next fix
        // serves both requests.
        if ((!isReqLocate && isReqUpload || (isReqLocate && !isReqUpload))) {
            updateLocation.start(this);
        }
    }
    
    private class InnerQryAreaTask extends AsyncTask<Double, Void, String>{

        @Override
        protected String doInBackground(Double... params) {
            if(params.length == 0)
                return null;
            BMapManager mgr = updateLocation.getManager();
            App.debugLog(TAG, "InnerQryAreaTask run"+mgr);
            BaiduGeoService geoService = new BaiduGeoService(mgr);
            BaiduGeoService.BaiduPoint point = new BaiduGeoService.BaiduPoint();
            point.lat = params[0];
            point.lng = params[1];
            geoService.reverseGeocode(point, new BaiduGeoService.GeoListener() {
                @Override
                public void onRevenGeoSucc(BaiduGeoService.GeoInfo geoInfo) {
                    if(geoInfo != null){
                        App.debugLog(TAG, "onRevenGeoSucc");
                        // The city goes out as the extra named "extra" under ResultLocate, the
                        // action LocateResultHandler listens for.
                        Intent resultIntent = new Intent("square.intent.action.ResultLocate");
                        resultIntent.putExtra("extra", geoInfo.city);
                        context.sendBroadcast(resultIntent);
                    }
                }
            });
            // The task's own result is unused; the city reaches listeners only through the
            // broadcast above.
            return null;
        }
        
    }

    /**(non-Javadoc)
     * @see com.zaltador.square2.service.locate.UpdateUserLocation.OnUpdateListener#onLocateChange(double, double)
     */
    @Override
    public void onLocateChange(double lat, double lng) {
        // Each flag is cleared as soon as its task starts, so a fix answers each pending request
        // once, and later fixes do nothing until a new broadcast sets a flag again.
        if(isReqUpload){
            new UploadLocationTask(context).execute(String.valueOf(lat),String.valueOf(lng));
            isReqUpload = false;
        }
        if(isReqLocate){
            new InnerQryAreaTask().execute(lat, lng);
            isReqLocate = false;
        }
    }

}
