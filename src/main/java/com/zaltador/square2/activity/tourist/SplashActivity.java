/*
 * Shows the splash screen, counts launches, and after a two-second delay decides where to go next.
 * The delayed runnable runs on the main thread. If no SD card is found, it shows a dialog that
 * closes the app. Otherwise it creates the app folder and a .nomedia entry, then compares the
 * stored app version with the current one. A changed version is saved and opens GuideActivity for
 * a result; an unchanged one leads to MainTabActivity when logged in or DiscoverActivity
 * otherwise. The guide's result either continues the same route or passes the exit code on.
 * onDestroy cancels the delayed runnable.
 */
package com.zaltador.square2.activity.tourist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.guide.GuideActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

/**
 * 启动界面
 *
 */
public class  SplashActivity extends Activity
{    
    /**
     * Dialog id used by showDialog and onCreateDialog.
     */
    private final int Dialog_SdCard_Not_Mount = 1;
    /**
     * Message codes sent from InnerRunTask to InnerHandler; the values only need to be distinct.
     */
    private final int Msg_Next_Activity = 3;
    private final int Msg_Show_Dialog = 2;
    private final int Msg_To_Guide = 4;
    private InnerHandler handler = null;
    private InnerRunTask runTask = null;
    /**
     * Delay in milliseconds before the startup checks run.
     */
    private long uptimeMillis = 2000L;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_splash_view);
        
        // Created on the main thread, so both the posted runnable and its messages are handled
        // there.
        handler = new InnerHandler();
        runTask = new InnerRunTask(handler);
        handler.postDelayed(runTask, uptimeMillis);
        
        Context ctx = getApplicationContext();
        
        // Runs on every onCreate, so recreating the activity also counts as a launch.
        setRunCount(ctx);
    }
    
    private void setRunCount(Context ctx)
    {
        SharePrefHelper sp = SharePrefHelper.getInstance(ctx);
        // The default is 0, so the first launch stores 1.
        int run_times = sp.readData("run_times", 0);
        SharePrefHelper.getInstance(ctx).writeData("run_times", run_times + 1);
    }
    
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        case Dialog_SdCard_Not_Mount:
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("检查存储卡出错")
            .setMessage("请确认手机成功安装SD卡后，再重新运行本程序！")
            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Without an SD card the app cannot continue, so confirming closes the splash.
                    finish();
                }
            })
            .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The guide asked the app to exit, so the same code is passed on to this activity's
        // caller.
        if(resultCode == App.ResultAppExit)
        {
            this.setResult(App.ResultAppExit);
            this.finish();
        }
        else if(resultCode == App.Result_Guide_Finish)
        {
            // The guide finished normally, so the same login-based route is followed.
            startNextActivity();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void startNextActivity()
    {
        // The login flag is read at the moment of routing.
        if (App.Config.IsLogined)
        {
            startNextActivity(MainTabActivity.class);
        }else
        {
            startNextActivity(DiscoverActivity.class);
        }
    }
    
    
    private void startNextActivity(Class<?> activity)
    {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, activity);
        startActivity(intent);
        // Finishing the splash keeps Back from returning to it.
        finish();
    }

    protected void onDestroy()
    {
        if(runTask != null)
        {
            // Stops the pending runnable so it cannot start activities after the splash is gone.
            handler.removeCallbacks(runTask);
        }
        handler = null;
        super.onDestroy();
    }
    
    private class InnerRunTask implements Runnable
    {
        /**
         * Holds its own handler reference, so it does not depend on the outer field that onDestroy
         * clears.
         */
        private Handler handler = null;
        
        InnerRunTask(Handler handler)
        {
            this.handler = handler;
        }
        public void run()
        {
            if(!SDCardFileUtil.isSdCardExit())
            {
                handler.sendEmptyMessage(Msg_Show_Dialog);
            }
            else
            {
                String mCacheDir = SDCardFileUtil.getAppSdCardPath();
                boolean isExist = SDCardFileUtil.isFileExist(mCacheDir);
                if(!isExist)
                {
                    SDCardFileUtil.createSDDir(mCacheDir);
                }
                // No separator is inserted here, so the path depends on mCacheDir ending with one.
                String noMediaFile = mCacheDir + ".nomedia";
                isExist = SDCardFileUtil.isFileExist(noMediaFile);
                if(!isExist)
                {
                    SDCardFileUtil.createSDDir(noMediaFile);
                }

                //检测应用版本号,未更新时进入mainView,更新时进入导航界面
                SharePrefHelper sharePref = SharePrefHelper.getInstance(SplashActivity.this.getApplicationContext(),"notes");
                String last_app_ver = sharePref.readData("APP_VER", "");
                String temp_app_ver = CommonUtil.getAppVer(SplashActivity.this);

                // The empty default makes a first install count as a version change and show the
                // guide.
                if(!temp_app_ver.equals(last_app_ver))
                {
                    // The version is saved before the guide opens, so the guide appears once per
                    // version even if it is left early.
                    sharePref.writeData("APP_VER", temp_app_ver);
                    handler.sendEmptyMessage(Msg_To_Guide);
                }
                else
                {
                    handler.sendEmptyMessage(Msg_Next_Activity);
                }
            }
        }
    }
    
    private class InnerHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case Msg_Show_Dialog:
                showDialog(Dialog_SdCard_Not_Mount);
                break;
            case Msg_Next_Activity:
                startNextActivity();
                break;
            case Msg_To_Guide:
                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                // Request code 16 is not checked in onActivityResult, which acts on the result
                // code alone.
                startActivityForResult(intent, 16);
                break;
            default:
                break;
            }
        }
    }
}
