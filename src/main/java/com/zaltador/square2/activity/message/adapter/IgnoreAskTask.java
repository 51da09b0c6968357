/*
 * Async task that asks the server to ignore one question and reports the outcome through the
 * handler. execute expects the question's index id first and its addtime second. The row view that
 * started the task stops taking clicks before the request and takes them again afterwards unless
 * the request succeeded.
 */
package com.zaltador.square2.activity.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.askview.IgnoreAskResult;

public class IgnoreAskTask extends BaseAsyncTask<String, String>
{
    private View view;
    protected IgnoreAskTask(Context ctx, Handler handler, View v){
        super(ctx, handler);
        view = v;
    }

    @Override
    protected void onPreExecute(){
        view.setClickable(false);
        view.setLongClickable(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer result;
        // Result codes: 1 ignored, 2 missing arguments or a failed or unreadable reply, 3 no reply
        // from the network.
        if( params.length < 2 ){
            result = 2;
        }
        else{
            IgnoreAskResult info = getRequestParam(params[0], params[1]);
            String resultStr = doHttpPost(info.toString());
            if( resultStr == null ){
                sendMsg(App.NetException, null);

                result = 3;
            }
            else{
                IgnoreAskResult response = JsonUtil.jsonToBean(resultStr, IgnoreAskResult.class);
                if( response == null ){
                    sendMsg(App.IgnoreAskFail, "操作失败!");
                    result = 2;
                }
                else if( response.getErrCode().equals("0") ){
                    sendMsg(App.IgnoreAskSucc, "操作成功!");
                    result = 1;
                }
                else{
                    sendMsg(App.IgnoreAskFail, "操作失败!");
                    result = 2;
                }
            }
        }

        return result;
    }

    /**
     * IgnoreAskResult serves both to build the request body and to parse the reply. The request
     * carries a session id refreshed through Authorize.
     */
    private IgnoreAskResult getRequestParam(String indexId, String addtime){
        Authorize auth = new Authorize(ctx, handler);
        String sid = auth.getSessionIdIfOutdate();

        IgnoreAskResult info = new IgnoreAskResult();
        info.setAddtime(addtime);
        info.setAskid(indexId);
        info.setSid(sid);

        return info;
    }

    private String doHttpPost(String param){
        String url =  UrlConfig.getIgnoreAskURL();
        return NetAccessUtil.getInstance(ctx).doHttpPost(url, param);
    }

    @Override
    protected void onPostExecute(Integer result){
        // After a success the row stays disabled, so the ignored question can't be tapped or
        // long-pressed again.
        if( result != 1 ){
            view.setClickable(true);
            view.setLongClickable(true);
        }
    }
}
