/*
 * Fetches a user's details in the background, using the id passed as the first execute argument.
 * When the server answers with error code "0", it loads that user's face URL into the given image
 * view, with the small face placeholder. A missing argument, a null response, an unmapped JSON
 * result or a nonzero code leaves the view unchanged.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaltador.square2.R;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

public class SetUserFaceTask extends AsyncTask<String, Void, UserDetailInfo> {
    protected ImageView faceView;
    protected Context ctx = null;

    protected SetUserFaceTask(ImageView faceImg) {
        this.faceView = faceImg;
        // The context is taken from the view, so the task needs only the image view.
        this.ctx = faceImg.getContext();
    }

    @Override
    protected UserDetailInfo doInBackground(String... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        return getPersionalInfo(params[0]);
    }

    @Override
    protected void onPostExecute(UserDetailInfo result) {
        if (result != null) {
            UserFaceLoader loader = new UserFaceLoader(ctx, UserFaceType.Small);
            loader.setViewImage(faceView, result.getFaceUrl(), R.drawable.img_user_face_small);
        }
    }

    private UserDetailInfo getPersionalInfo(String uid) {
        UserDetailInfoResult userinfo = getLastestInfo(uid);
        // Error code "0" means the server returned valid user details.
        if (userinfo != null && userinfo.getErrCode().equals("0")) {
            return userinfo.getUserInfo();
        }
        return null;
    }

    private UserDetailInfoResult getLastestInfo(String uid) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        String url = UrlConfig.getUserInfoURL();
        // Posts "id=" plus the uid, so uid "42" gives "id=42". A null response stops here before
        // JSON parsing.
        String result = netServ.doHttpPost(url, "id=" + uid);
        if (result == null)
            return null;
        return JsonUtil.jsonToBean(result, UserDetailInfoResult.class);
    }

    /**
     * Returns null when there is no context; otherwise it posts params to url and returns the
     * response text.
     */
    protected String doHttpPost(String url, String params) {
        String json = null;
        if (ctx == null)
            return json;
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        json = netServ.doHttpPost(url, params);
        return json;
    }
}
