/*
 * Refreshes the online configuration, then runs the Umeng update check only when the "umengupdate"
 * parameter equals "1".
 */
package com.zaltador.square2.update.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class UmengUpdateServ {

    /**
     * 根据在线参数决定是否进行友盟自动更新
     */
    public static void setUmengUpdate(Context ctx){
        MobclickAgent.updateOnlineConfig(ctx);
        String umengupdate = MobclickAgent.getConfigParams(ctx, "umengupdate");
        // Putting the constant first makes a null parameter fall through with no update.
        if ("1".equals(umengupdate)){
            UmengUpdateAgent.update(ctx);
        }
    }

}
