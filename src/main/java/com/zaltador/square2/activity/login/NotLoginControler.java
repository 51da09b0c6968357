/*
 * Ends an activity with Result_NotLogin for a user who is not logged in. toLogin does this at once
 * and shows a toast. As a dialog listener, only the negative button does it, and every click
 * dismisses the dialog.
 */
package com.zaltador.square2.activity.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.CommonUtil;

public class NotLoginControler implements DialogInterface.OnClickListener {

    private Activity activity;

    public NotLoginControler(Activity act) {
        activity = act;
    }

    public void toLogin() {
        CommonUtil.showToast(activity, "亲，登录后更精彩哦~");
        activity.setResult(App.Result_NotLogin);
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, such as positive, only closes the dialog and keeps the activity open.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            activity.setResult(App.Result_NotLogin);
            activity.finish();
        }
        dialog.dismiss();
    }
}
