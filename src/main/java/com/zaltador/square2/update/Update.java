/*
 * Checks a server for a newer app version and takes the user from the offer to installing the
 * downloaded APK. checkUpdate runs the HTTP query on a worker thread, saves the parsed answer in
 * SharedPreferences, and posts the result to mHandler on the main looper, which shows either the
 * offer dialog or a 'latest version' toast. Accepting the offer opens a progress dialog and starts
 * an httpDownloadThread through Download; its progress and finish callbacks drive that dialog and
 * end by launching the package installer. Back on the progress dialog asks to cancel, which passes
 * the id to updateUtil.killDownload and sets mIsCancelUpApp. The context must be an Activity,
 * since the callbacks cast it to post work to its UI thread.
 */
package com.zaltador.square2.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltador.square2.R;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Update
{

    public static final String UPDATEPACKGENAME = "cn.coach.update";
    /** The codes httpDownloadThread hands to onFinish. */
    public static final int DOWN_STAUS_SUCCEED = 0, DOWN_STAUS_FAIL = 1,DOWN_STAUS_EXIST = 2;
    private static final int BLUE = Color.argb(255, 0, 88, 179);
    public static boolean checkdbing = false;
    private Context context;
    private NetAccessUtil netAccessUtil;
    /**
     * Base query URL; checkUpdate passes "appver=" plus the installed versionName to HttpGet as
     * the parameter string.
     */
    public final String CHECK_URL = "http://update.example/checkupdate.php?";
    private String AppUpdate; 
    /**
     * Id returned by Download for the running app download, read by the cancel dialog when the
     * user confirms cancelling.
     */
    private int mCurDownloadThreadId;
    /**
     * Set when the user confirms cancelling and reset by updateapp at every start; onFinish checks
     * it so a cancelled download neither toasts nor launches the installer.
     */
    private boolean mIsCancelUpApp;
    private boolean mIsCancelUpDb;
    /**
     * Bound to the main looper so the dialog and toast are created on the UI thread even though
     * checkUpdate posts from a worker thread; what 0 carries an UpdateInfo with an update, what 1
     * means none.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                try
                {
                    // Any exception while building the offer dialog is printed and swallowed, so
                    // the offer is simply not shown.
                    updateHandle(
                            (UpdateInfo) msg.getData().getSerializable(
                                    "updateinfos"),msg.getData().getBoolean("isWifiUpdate",false));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 1:
                Toast.makeText(context, "已是最新版本，暂无更新！",
                        Toast.LENGTH_SHORT).show();
                break;
            }

        }
    };

    /**
     * Keeps the context for dialogs, preferences and the Activity casts in the callbacks.
     */
    public Update(Context context)
    {
        this.context = context;
        netAccessUtil = NetAccessUtil.getInstance(context);
    }

    /**
     * 入口函数
     * 
     * @param pd
     *            向服务器发送请求时的等待框，为NULL不显示
     */
    public void checkUpdate(final ProgressDialog pd,final boolean isWifiUpdate, final boolean isToast)
    {
        // The network call must stay off the UI thread; results go back through mHandler instead
        // of touching views here.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Compares against the installed versionName, or "0" if it cannot be read; an
                    // empty or unparsable response leaves hasUpdate false and so takes the
                    // no-update branch.
                    UpdateInfo updateinfo = checkUpdate(curAppVer());
                    if (updateinfo.hasUpdate())
                    {
                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bd = new Bundle();
                        bd.putSerializable("updateinfos", updateinfo);
                        bd.putBoolean("isWifiUpdate", isWifiUpdate);
                        msg.setData(bd);
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        // The 'already latest' toast is optional, so a silent check shows nothing
                        // when there is no update.
                        if (isToast)
                            mHandler.sendEmptyMessage(1);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                finally
                {
                    // finally runs on every path, including the return in catch, so a supplied
                    // wait dialog is always dismissed.
                    if (pd != null)
                        pd.dismiss();
                }
            }
        }).start();
    }

    /**
     * 检查程序更新情况
     * @param APPVer 客户端App版本
     * @return 服务器端数据 
     */
    private UpdateInfo checkUpdate(String APPVer)
    {
        // On an empty response or any JSON error only succeed is set to false; fields read before
        // the error keep their values.
        UpdateInfo updateinfo = new UpdateInfo();
        String result = netAccessUtil.HttpGet(CHECK_URL,"appver=" + APPVer);
        if ("".equals(result))
        {
            updateinfo.setSucceed(false);
        }
        else
        {
            try
            {
                // The response must be a JSON object with update (boolean), ver, size (long),
                // changelog (array of strings) and url; a missing key throws and lands in the
                // catch.
                JSONObject json = new JSONObject(result);
                updateinfo.setKind("APP");
                updateinfo.setCurVer(APPVer);
                updateinfo.setHasUpdate(json.getBoolean("update"));
                updateinfo.setVer(json.getString("ver"));
                updateinfo.setSize(json.getLong("size"));
                List<String> changelog = new ArrayList<String>();
                JSONArray arry = json.getJSONArray("changelog");
                for (int i = 0;i < arry.length(); i++)
                {
                    changelog.add(arry.getString(i));
                }
                updateinfo.setChangelog(changelog);
                updateinfo.setURL(json.getString("url"));
                //保存APP更新内容
                saveLastAppVerInfo(updateinfo);
                updateinfo.setSucceed(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                updateinfo.setSucceed(false);
            }
        }
        return updateinfo;
    }

    /**
     * 更新提示信息
     * 
     * @param updateinfo
     *            更新信息
     */
    private void updateHandle(final UpdateInfo updateinfo ,final boolean isWifiUpdate)
    {
        // 自定义ui
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        // The layout must contain the four TextViews looked up below.
        View view = LayoutInflater.from(context).inflate(R.layout.update_activity, null);

        TextView thisVersionName = (TextView) view.findViewById(R.id.thisVersionName);
        TextView newVersionName = (TextView) view.findViewById(R.id.newVersionName);
        TextView updateSize = (TextView) view.findViewById(R.id.updateSize);
        TextView updateLog = (TextView) view.findViewById(R.id.updateLog);
        thisVersionName.setText("当前版本：" + curAppVer());
        newVersionName.setText("最新版本：" + updateinfo.getVer());
        // Integer division by 1024: a size of 2048000 shows as 2000KB, anything under 1024 as 0KB.
        updateSize.setText("文件大小：" + updateinfo.getSize() / 1024 + "KB");
        // The List is printed with its toString, so entries "fix a" and "add b" appear as [fix a,
        // add b] on one line.
        updateLog.setText("更新内容(更新日志)\n" + updateinfo.getChangelog());
        adb.setView(view);
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setTitle("有可用更新");

        // The negative button starts the download and the positive one only closes the dialog.
        adb.setNegativeButton("更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                updateSelectedDownload(updateinfo,false);
                Toast.makeText(context,"正在下载更新，请耐心等待，更新完成前请最好不要进行任何操作。", Toast.LENGTH_SHORT).show();
            }
        });
        adb.setPositiveButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                return;
            }
        });
        // Buttons exist only once the dialog is shown, so sizing and colouring must come after
        // show().
        AlertDialog dialog = adb.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(13);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(13);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(13);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(BLUE);

    }

    /**
     * 点击更新后下载程序更新
     * @param updateinfo 更新信息
     * @param iswifiupdate 是否在wifi下更新
     */
    private void updateSelectedDownload(UpdateInfo updateinfo ,boolean iswifiupdate)
    {
        // The dialog is shown before the download starts so ChangeProgressListener can find its
        // progress bar and the key listener can catch Back.
        final AlertDialog downloadDialog = showDownloadingDialog();

        // The key listener reads mCurDownloadThreadId, which is assigned right below from the id
        // Download returns.
        downloadDialog.setOnKeyListener(new OnProgressKeyListener(downloadDialog));

            // 只更新程序
            mCurDownloadThreadId = updateapp(updateinfo, new Idownfinish()
            {
                // onfinish may be called from the download thread, so the dismissal is posted to
                // the Activity's UI thread.
                @Override
                public void onfinish()
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            downloadDialog.dismiss();
                        }
                    });
                }
            }, new ChangeProgressListener(downloadDialog));
    }

    /**
     * The bar starts at 10 of the default maximum of 100 until the first onProgress call replaces
     * both max and position.
     */
    private AlertDialog showDownloadingDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.update_downloading, null);
        TextView txt_app = (TextView) view.findViewById(R.id.update_downloading_txt_app);
        ProgressBar pb_rate = (ProgressBar) view.findViewById(R.id.update_downloading_pb_rate);
        pb_rate.setProgress(10);
        adb.setTitle("更新中");
        txt_app.setVisibility(view.VISIBLE);
        adb.setView(view);
        return adb.show();
    }

    /**
     * 进度条监听类
     */
    private class ChangeProgressListener implements httpDownloadProgress
    {
        ProgressBar progressBar;

        /**
         * findViewById on the dialog finds the bar only after the dialog has been shown, which
         * showDownloadingDialog does before returning.
         */
        public ChangeProgressListener(AlertDialog dialog)
        {
            progressBar = (ProgressBar) dialog
                    .findViewById(R.id.update_downloading_pb_rate);
        }

        /**
         * max and pos are the file size and amount received as passed by httpDownloadNotifyThread;
         * the percent text is not used here.
         */
        @Override
        public void onProgress(int max, int pos, String percent)
        {
            progressBar.setMax(max);
            progressBar.setProgress(pos);
        }
    }

    /**
     * 下载完成后监听
     */
    interface Idownfinish {
        /**
         * Called when a download ends without being cancelled, to close the progress dialog.
         */
        void onfinish();
    }

    /**
     * 更新程序 连接下载
     * @param updateInfo app更新文件相关信息
     * @param Ifinish 下载后接口
     * @param IProgress 进度条接口
     * @return 下载线程id
     */
    private int updateapp(final UpdateInfo updateInfo, final Idownfinish Ifinish,
            httpDownloadProgress IProgress)
    {
        // Reset per download so a cancel from an earlier attempt does not silence this one.
        mIsCancelUpApp = false;
        // A stale APK from an earlier download is deleted before fetching a new one.
        File file = new File(SDCardFileUtil.getAppSdCardPath()+"update/" + "gc" + ".apk");
        if (file.exists())
        {
            file.delete();
        }

        // No status-bar notification, progress callback on, toast flag on; the returned id
        // identifies this download in httpDownloadThread's kill list.
        return Download(context, updateInfo.getURL(), SDCardFileUtil.getAppSdCardPath()+"/update/", "gc"
                + ".apk", false, true, true, "您的公交助手有新版本！",
                new httpDownloadFinishListener()
                {
                    // FAIL without cancel closes the dialog and toasts; any other code (SUCCEED or
                    // EXIST) without cancel closes it and opens the installer; after a cancel
                    // nothing runs because the cancel dialog already closed the progress dialog.
                    public void onFinish(int flag)
                    {
                        if (flag == DOWN_STAUS_FAIL && !mIsCancelUpApp)
                        {
                            Ifinish.onfinish();
                            // the download failed
                            ((Activity) context).runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else if (!mIsCancelUpApp)
                        {
                            Ifinish.onfinish();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(
                                    Uri.parse("file://"+ SDCardFileUtil.getAppSdCardPath() + "/update/" + "gc"
                                            + ".apk"),
                                    "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }
                    }
                }, IProgress);

    }

    /**
     * 保存新版本信息
     * @param updateInfo APP更新相关信息
     */
    public void saveLastAppVerInfo(UpdateInfo updateInfo) {
        // Stores the offered version and changelog under update_content for the post-upgrade
        // notice read by getChangeContent and isShowUpdateContent.
        SharedPreferences sPrefrences = context.getSharedPreferences(
        		"update_content", context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sPrefrences.edit();
        editor.putString("last_ver", updateInfo.getVer());
        StringBuffer sb = new StringBuffer();
        for (String str : updateInfo.getChangelog()) {
            // Each entry gets a trailing newline, so entries a and b are stored as "a\nb\n".
            sb.append(str + "\n");
        }
        editor.putString("change_log",sb.toString());
        /**显示更新内容标志*/
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // is_show is set only when the installed versionName differs from the offered one,
            // e.g. installed 2.1 and offered 2.2; otherwise the stored flag keeps its old value.
            if (!version.equals(updateInfo.getVer())) {
                editor.putBoolean("is_show", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // commit writes synchronously; here it runs on the checkUpdate worker thread.
        editor.commit();
    }

    /**
     * With nothing stored, version and changelog are empty strings and only the fixed header text
     * remains.
     */
    public static String getChangeContent(Context ctx){
        String stCont = "你的公交助手已升级到最新版本 V";
        SharedPreferences sPrefrences = ctx.getSharedPreferences(
                "update_content", ctx.MODE_PRIVATE);
        String verName = sPrefrences.getString("last_ver", "");
        String changeLog = sPrefrences.getString("change_log", "");
        stCont += verName + "\n" + "更新如下\n" + changeLog;
        return stCont;
    }

    /**
     * Returns true at most once per saved version: a version must be stored, equal curVerName and
     * have is_show set, and the flag is then cleared. Example: saved 2.2 with is_show true, a call
     * with 2.2 returns true and a second call returns false.
     */
    public static boolean isShowUpdateContent(Context ctx,String curVerName){
        SharedPreferences sPrefrences = ctx.getSharedPreferences(
                "update_content", ctx.MODE_PRIVATE);
        String verName = sPrefrences.getString("last_ver", "");
        boolean isShow = sPrefrences.getBoolean("is_show", false);
        SharedPreferences.Editor editor = sPrefrences.edit();
        boolean flag = false;
        if (!"".equals(verName) && curVerName != null && curVerName.equals(verName)){
            if (isShow) {
                editor.putBoolean("is_show", false);
                editor.commit();
                flag = true;
            }
        }
        return flag;
    }
    
    /**
     * 获取当前软件版本号
     * 
     * @return 当前系统状态下使用软件版本号
     */
    public String curAppVer()
    {
        // Any failure yields "0", which checkUpdate then sends as appver.
        String ver = "0";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        }
        catch (Exception e)
        {
            ver = "0";
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * 启动下载线程
     * 
     * @param URL
     *            下载地址
     * @param toPath
     *            下载到的路径
     * @param fileName
     *            下载后保存的本地文件名
     * @return 下载线程id
     */
    public int Download(Context context, String URL, String toPath,
            String fileName, boolean NotifyStatusbar, boolean NotifyProgress,
            boolean showToast, String downloadDescription,
            httpDownloadFinishListener finishlistener, httpDownloadProgress Progress)
    {
        // LastdownId is a static counter on httpDownloadThread, so ids keep rising across all
        // Update instances; httpDownloadFileUtils compares this id against curdownId and the kill
        // list.
        httpDownloadThread.LastdownId++;
        int curdownid = httpDownloadThread.LastdownId;
        httpDownloadThread httpDownload = new httpDownloadThread(context, URL,
                toPath, fileName, NotifyStatusbar, showToast, downloadDescription,
                finishlistener, NotifyProgress, Progress, curdownid);
        Thread httpDownThread = new Thread(httpDownload);
        httpDownThread.start();
        return curdownid;
    }

    /**
     * 取消更新
     * @param downid
     */
    public void killDownload(int downid)
    {

        // This only queues the id; the copy loop in httpDownloadFileUtils polls the list and sets
        // terminate when it finds its own id.
        httpDownloadThread.kill.add(downid);

    }

    /**
     * Catches Back on the progress dialog and asks for confirmation instead of letting the dialog
     * close.
     */
    private class OnProgressKeyListener implements DialogInterface.OnKeyListener
    {
        AlertDialog.Builder cancelDialogBuilder;
        AlertDialog cancelDialog;

        public OnProgressKeyListener(final AlertDialog downloadDialog)
        {
            cancelDialogBuilder = new AlertDialog.Builder(context);
            cancelDialogBuilder.setTitle("提示");
            cancelDialogBuilder.setMessage("确认要取消更新吗？");
            cancelDialogBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Closes the progress dialog and sets mIsCancelUpApp so the later finish
                    // callback neither toasts nor installs.
                    updateUtil.killDownload(mCurDownloadThreadId);
                    downloadDialog.dismiss();
                    mIsCancelUpApp = true;
                }
            });
            cancelDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event)
        {
            boolean res = false;
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // The confirmation dialog is built on the first Back press and reused afterwards,
                // and shown again only when not visible, so repeated presses do not stack dialogs.
                if (cancelDialog == null)
                {
                    cancelDialog = cancelDialogBuilder.show();
                }
                else
                {
                    if (!cancelDialog.isShowing())
                    {
                        cancelDialog.show();
                    }
                }
                // Returning true consumes Back so the progress dialog stays open; other keys
                // return false and keep default handling.
                res = true;
            }

            return res;
        }
    }

}
