/*
 * Decides on a background thread whether to run an update check, based on the online parameter
 * "autoupdate". An empty value or -1 checks every time, and 0 checks at most once per 24 hours.
 * Any other value is read as the number of days between checks. The time of the last check is kept
 * in the preference UP_DATATIME.
 */
package com.zaltador.square2.update;

import android.content.Context;
import android.os.SystemClock;

import com.zaltador.square2.pref.SharePrefHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Date;

public class CheckUpdate {
    public Context ctx;

    public CheckUpdate(Context ctx) {
        this.ctx = ctx;
    }

    public void checkAppUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread keeps this four-second pause and the config lookup off the caller's
                // thread.
                SystemClock.sleep(4000);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                // 在线检查是否有新版本，在线参数

                String autoupdate = MobclickAgent.getConfigParams(ctx, "autoupdate"); // 参数名为"autoupdate"
                // An empty value is turned into -1, so the every-time branch below handles it.
                if (autoupdate.equals("")) {
                    autoupdate = "-1";
                }
                // 如果为空或-1 每次检查；如果0 每天；其他值为自定义天数
                if (autoupdate.equals("-1")) {
                    new Update(ctx).checkUpdate(null, true,false);
                }
                if (autoupdate.equals("0")) {
                    // 每天检查更新
                    Long nowTime = new Date().getTime();
                    String LastStartTime = SharePrefHelper
                            .getInstance(ctx).readData("UP_DATATIME","0");
                    // UP_DATATIME defaults to "0", so the first timed check always runs. The
                    // one-day threshold, 1000 * 60 * 60 * 24, is 86,400,000 ms.
                    Long lastStartTime = Long.parseLong(LastStartTime);
                    // 超过24小时
                    if (nowTime - lastStartTime > 1000 * 60 * 60 * 24) {
                        new Update(ctx).checkUpdate(null, true,false);
                        SharePrefHelper.getInstance(ctx)
                                .writeData("UP_DATATIME",nowTime.toString());
                    }
                }
                // The custom value is parsed with a leading "0" added, which leaves digits
                // unchanged: "3" becomes "03", parsed as 3, giving 3 * 86,400,000 = 259,200,000
                // ms. Days is a Long, so the product is computed in long arithmetic. A value that
                // is not a whole number throws NumberFormatException on this thread.
                if (!autoupdate.equals("-1") && !autoupdate.equals("0")) {
                    // 自定义天数
                    Long Days = Long.parseLong("0" + autoupdate);
                    Long nowTime = new Date().getTime();
                    String LastStartTime = SharePrefHelper
                            .getInstance(ctx).readData("UP_DATATIME","0");
                    Long lastStartTime = Long.parseLong(LastStartTime);
                    if (nowTime - lastStartTime > (Days * 24 * 60 * 60 * 1000)) {
                        new Update(ctx).checkUpdate(null, true,false);
                        SharePrefHelper.getInstance(ctx)
                                .writeData("UP_DATATIME",nowTime.toString());
                    }
                }
            }
        }).start();
    }
}
