/*
 * Loads a list of areas for a given area type and parent area. It reads a local cache first and
 * posts to the server only on a cache miss. doInBackground takes three strings: the area type and
 * parent id, which are sent as request parameters, and a label. The label decides whether a good
 * reply reaches the handler as AddressSucc or BusinessSucc. Failures arrive as NetException,
 * ServerException or AddressFail, and a busy dialog covers the whole run.
 */
package com.zaltador.square2.activity.login.area;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.user.UserAddressInfo;
import com.zaltador.square2.vo.user.UserAddressResult;

import java.util.List;

public class AddressTask extends BaseAsyncTask<String, String>{

    /**
     * This is also half of the cache key, so cached and fresh replies are stored and read under
     * one URL.
     */
    private final String url = UrlConfig.getAreaAddressURL();

    private List<UserAddressInfo> areaList;
    private String areaType;

    public AddressTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected void onPreExecute() {
        showBusyDialog("请稍候...");
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params[2] is kept for handlePostResult, and only the first two parameters go into the
        // request.
        areaType = params[2];
        return getAddress(params[0], params[1]);
    }

    protected int getAddress(String area_type, String parent_areaid) {
        // For example, area_type 1 and parent_areaid 501 give "area_type=1&parent_areaid=501".
        // That exact string is both the cache key and the post body.
        String param = "area_type=" + area_type + "&parent_areaid="
                + parent_areaid;
        // 优先使用本地缓存
        String result = getDateFromDb(param);
        if (result == null) {
            result = getDateFromWeb(param);
        }
        // A cached reply goes through the same parsing and dispatch as a fresh one.
        return handlePostResult(result);
    }

    protected void saveDate(String param, String json) {
        IDataDao dao = HttpCacheDao.getInstance(ctx);
        dao.saveJson(url, param, json);
    }

    protected String getDateFromWeb(String param) {
        String result = doHttpPost(url, param);
        // Only a reply with errCode "0" is cached, under the same url and param key that
        // getDateFromDb reads; a failed query is asked again next time.
        UserAddressResult reply = JsonUtil.jsonToBean(result, UserAddressResult.class);
        if (reply != null && "0".equals(reply.getErrCode()))
            saveDate(param, result);
        return result;
    }

    private String getDateFromDb(String param) {
        IDataDao dao = HttpCacheDao.getInstance(ctx);
        return dao.getJson(url, param);
    }

    private int handlePostResult(String result) {
        int returnCode = FAIL;
        if (result == null) {
            // A null result means neither the cache nor the server gave an answer.
            sendMsg(App.NetException, null);
        } else {
            UserAddressResult userAddressResult = JsonUtil.jsonToBean(result,
                    UserAddressResult.class);
            if (userAddressResult == null) {
                sendMsg(App.ServerException, null);
            } else {
                String code = userAddressResult.getErrCode();
                if ("0".equals(code)) {
                    areaList = userAddressResult.getAddresslist();
                    // Only the label "areaLocation" reports AddressSucc. Any other label, null
                    // included, reports BusinessSucc.
                    if ("areaLocation".equals(areaType)) {
                        sendMsg(App.AddressSucc, areaList);
                    } else {
                        sendMsg(App.BusinessSucc, areaList);
                    }
                    returnCode = SUCC;
                } else {
                    // Any non-zero code is turned into a message and sent with AddressFail.
                    String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
                    sendMsg(App.AddressFail, errMsg);
                }
            }
        }
        return returnCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        dimissDialog();
    }
}
