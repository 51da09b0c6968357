/*
 * Background task that loads private-message list items through a ListDataFlush and reports the
 * outcome to a Handler. Call init before execute to supply the flush helper and the current list.
 * doInBackground refreshes the session id, sets paging parameters and fetches. It returns a code
 * that onPostExecute turns into either a FlushViewReady message carrying the list or a
 * FlushViewEmpty message.
 */
package com.zaltador.square2.activity.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.vo.privatemsg.PrivateListItem;

import java.util.List;

public class PrivateMsgFlushTask extends BaseAsyncTask<ListFlushType, String>{
    private ListDataFlush flushList;
    private List<PrivateListItem> listData = null;
    private Context ctx;
    private Handler handler;

    public PrivateMsgFlushTask(Context ctx, Handler handler){
        super(ctx, handler);
        this.ctx = ctx;
        this.handler = handler;
    }

    /**
     * Returns this so it can be chained, e.g. new PrivateMsgFlushTask(ctx, h).init(flush,
     * data).execute(type).
     */
    public PrivateMsgFlushTask init(ListDataFlush flush, List<PrivateListItem> data){
        flushList = flush;
        listData = data;

        return this;
    }

    @Override
    protected Integer doInBackground(ListFlushType... params) {
        // Result codes: -1 no flush type given, 1 data ready, 2 a full refresh returned nothing.
        Integer result;
        if( params.length == 0 ){
            result = -1;
        }
        else{
            ListFlushType FlushFlag = params[0];

            Authorize auth = new Authorize(ctx, handler);
            // The session id is put on the flush helper before any request is made.
            String sid = auth.getSessionIdIfOutdate();
            flushList.setReqId(sid);

            if( FlushFlag == ListFlushType.FooterAddList ){
                setFooterAddParams();
            }

            listData = (List<PrivateListItem>)flushList.handleDataChange(FlushFlag, listData);

            // A header refresh that finds no new items falls back to a full reload of the list.
            if( FlushFlag == ListFlushType.HeaderAddList && listData != null && listData.size() == 0 ){
                listData = (List<PrivateListItem>)flushList.handleDataChange(ListFlushType.FlushFullList, listData);
            }

            // An empty list counts as empty only on a full refresh. An empty footer or header
            // result still reports ready, with the list as it stands.
            if( FlushFlag == ListFlushType.FlushFullList &&
                    (listData == null || listData.size() == 0 ) ){
                result = 2;
            }
            else{
                result = 1;
            }
        }

        return result;
    }

    private void setFooterAddParams(){
        // Footer paging starts from the last item's addtime. On an empty list no start time is
        // set.
        int len = listData.size();

        if( len > 0 ){
            PrivateListItem info = listData.get(len - 1);
            flushList.setStartTime(info.addtime);
        }
    }

    @Override
    protected void onPostExecute(Integer result){
        // A result of -1 sends no message at all.
        if( result != -1 ){
            if( result == 1 ){
                Message msg = handler.obtainMessage(App.FlushViewReady, listData);
                handler.sendMessage(msg);
            }
            else if( result == 2 ){
                Message msg = handler.obtainMessage(App.FlushViewEmpty, null);
                handler.sendMessage(msg);
            }
        }

    }

    @Override
    protected void onCancelled(){
        Log.i("AsyncTask--->", "FlushListTask onCancelled");
    }
}
