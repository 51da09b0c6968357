/*
 * Turns the ResultLocate city broadcast into a one-time callback for an activity. onStart
 * registers a fresh receiver. The first result goes either to an AsyncTask, which calls
 * onBackgroundDoing on a worker thread and passes its return to onComplete on the main thread, or,
 * when background work is off, straight to onReceive. The receiver then unregisters itself, and
 * isFinish blocks further handling until setFinish(false) is called.
 */
package com.zaltador.square2.service.locate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

/**
 * @Title: LocateResultHandler.java
 */

public class LocateResultHandler<T> {

    private final boolean DEBUG = true;
    private final String TAG = "LocateResultHandler";
    
    private Activity parentActivity;
    private boolean isNeedRunBackground = true;
    private boolean isFinish = false;
    private LocateResultReceiver receiver;
    private HandleListener<T> listener;
    
    public interface HandleListener<T>{
        public T onBackgroundDoing(String area);
        public void onComplete(T t);
        public void onReceive(String area);
    }
    
    public LocateResultHandler(Activity activity){
        parentActivity = activity;
    }
    
    /**
     * </br>
     * Activity:onStart</br>
     *
     */
    public void onStart() {
        // Unregistering the earlier receiver first means repeated onStart calls leave only one
        // receiver registered.
        if(receiver != null){
            parentActivity.unregisterReceiver(receiver);
        }
        receiver = new LocateResultReceiver();
        IntentFilter filter = new IntentFilter("square.intent.action.ResultLocate");
        parentActivity.registerReceiver(receiver, filter);
    }

    /**
     * </br>
     * Activity:onFinish</br>
     *
     */
    public void onFinish(){
        // Nulling receiver means a second call, or a later onStart, does not unregister the same
        // receiver twice.
        if(receiver != null){
            parentActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    /**
     * </br>
     * 设置是否需要在后台运行</br>
     * 默认：true 需要后台运行
     * @param isNeedRunBackground
     */
    public void setNeedRunBackground(boolean isNeedRunBackground) {
        this.isNeedRunBackground = isNeedRunBackground;
    }

    /**
     * </br>
     * 设置处理结果回调接口</br>
     *
     * @param listener
     */
    public void setListener(HandleListener<T> listener) {
        this.listener = listener;
    }
    
    /**
     * </br>
     * 标志结果是否已处理完成</br>
     *
     * @param isFinish
     */
    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean isFinish() {
        Log.d(TAG, "isFinish");
        return isFinish;
    }

    private class InnerAsynTask extends AsyncTask<String, Void, T>{

        @Override
        protected T doInBackground(String... params) {
            // With no listener the task returns null, and onPostExecute, which checks listener
            // again, skips onComplete.
            if(params == null || params.length==0 || listener==null)
                return null;
            return listener.onBackgroundDoing(params[0]);
        }

        protected void onPostExecute(T result) {
            if(listener!=null){
                Log.d(TAG, "in innertask postExec");
                // In the background path isFinish turns true only when the task completes, not
                // when it starts.
                setFinish(true);
                listener.onComplete(result);
            }
        };
        
    }
    
    /**
     * @Title: LocateResultHandler.java
     * @Description: 内部类，用于接受广播
     */
    private class LocateResultReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentAction = intent.getAction();
            Log.d(TAG, "receive action:"+currentAction);
            if("square.intent.action.ResultLocate".equals(currentAction)){
                //let AsyncTask process the result
                String extra = intent.getStringExtra("extra");
                if(isNeedRunBackground && !isFinish){
                    Log.d(TAG, "run inner task");
                    new InnerAsynTask().execute(extra);
                } else if(listener!= null && !isFinish){
                    setFinish(true);
                    listener.onReceive(extra);
                }
                // Runs whether or not the result was handled, so only the first ResultLocate after
                // onStart is seen; onStart must run again to receive another.
                onFinish();
            }
        }
    }
}
