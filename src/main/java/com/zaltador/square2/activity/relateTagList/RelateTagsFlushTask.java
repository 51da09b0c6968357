/*
 * Runs one load of a tag's post list. onPreExecute shows a busy dialog. doInBackground sets the
 * tag id on the flusher, and for footer loads also the start time, then has the flusher merge new
 * data into the list. onPostExecute posts the list to the handler as App.FlushView when it is
 * non-empty. init must be called before execute, since doInBackground uses the flusher and list
 * that init stores.
 */
package com.zaltador.square2.activity.relateTagList;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.vo.askview.DetailInfo;

import java.util.List;

public class RelateTagsFlushTask extends BaseAsyncTask<String, String> {
    private ListFlushType           FlushFlag           = ListFlushType.FlushFullList;

    private RelateTagsFlushList     flushList           = null;

    private List<DetailInfo>        listData            = null;

    protected RelateTagsFlushTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    public RelateTagsFlushTask init(ListFlushType flag, RelateTagsFlushList flusher,
            List<DetailInfo> data) {
        FlushFlag = flag;
        flushList = flusher;
        listData = data;
        return this;
    }

    @Override
    protected void onPreExecute() {
        String msg = ctx.getString(R.string.square_data_loading);
        showBusyDialog(msg);
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer result;
        // Result codes: 3 when no tag id is given, 1 for a non-empty list, and 2 for a null or
        // empty one; only 1 sends a message.
        if (params.length == 0) {
            result = Integer.valueOf(3);
        } else {
            String tagId = params[0];
            flushList.setReqId(tagId);
            if (FlushFlag == ListFlushType.FooterAddList) {
                setFooterAddParams();
            }
            listData = flushList.handleDataChange(FlushFlag, listData);
            result = (listData != null && listData.size() > 0) ? Integer.valueOf(1) : Integer
                    .valueOf(2);
        }
        return result;
    }

    private void setFooterAddParams() {
        int len = listData.size();
        // The last item's add time becomes start_time; an empty list leaves the flusher's start
        // time as it was.
        if (len > 0) {// 设置请求参数
            DetailInfo info = listData.get(len - 1);
            flushList.setStartTime(info.getAddtime());
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result.intValue() == 1) {
            sendMsg(App.FlushView, listData);
        }
        // The dialog closes whatever the result.
        dimissDialog();
    }

}
