/*
 * Posts the user's coordinates on a background thread, tagged with the stored session id, to the
 * location-refresh URL.
 */
package com.zaltador.square2.service.locate;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltador.square2.App;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.UserLocation;

/**
 * @Title: UploadLocationTask.java
 */

public class UploadLocationTask extends AsyncTask<String, String, Integer> {

    private Context ctx;
    
    public UploadLocationTask(Context ct){
        ctx = ct;
    }
    @Override
    protected Integer doInBackground(String... params) {
        // Expects latitude then longitude. An empty call returns -1 without touching the network.
        if(params.length == 0)
            return -1;
        // With no stored session, uid is set to null and the post is still sent.
        String sid = SharePrefHelper.getInstance(ctx).readData("sessionId", null);
        
        UserLocation location = new UserLocation();
        location.setUid(sid);
        location.setLat(params[0]);
        location.setLng(params[1]);
        
        String result = NetAccessUtil.getInstance(ctx).doHttpPost(UrlConfig.getReflashLocationURL(),
                location.toString());
        
        if (result != null) {
            App.debugLog("Finish UpdateUserLocationTask", result);
        }
        // The outcome of the post is not reported back; a non-null response is only logged.
        return null;
    }

}
