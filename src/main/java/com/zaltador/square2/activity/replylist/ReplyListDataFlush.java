/*
 * Supplies the reply-list specifics to the ListDataFlush base: the reply list URL, request
 * parameters for each flush type, and parsing of the server's JSON into DetailInfo items. It has
 * no local data store. Parse failures and server error codes are reported as messages to the
 * handler given to the constructor, and the parser then returns null.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.reply.ReplyListResult;

import java.util.List;

/**
 * 
 * 回复列表数据刷新实现
 * 
 */
public class ReplyListDataFlush extends ListDataFlush<DetailInfo> {

    public ReplyListDataFlush(Context ct, Handler h) {
        super(ct, h);
    }

    @Override
    public IDataDao getDataDao() {
        return null;
    }

    @Override
    public String getUrl(ListFlushType type) {
        return UrlConfig.getReplyListURL();
    }

    @Override
    public String getReqParams(ListFlushType type) {
        // Full and header flushes send the ask id and page size. A footer flush also sends
        // start_id from startTime. For example, id "42" with page size 6 gives
        // "ask_id=42&offset=6". Any other flush type gets null.
        String paramStr = null;
        switch (type) {
            case FlushFullList:
            case HeaderAddList:
                paramStr = "ask_id=" + reqId + "&offset=" + PageSize;
                break;
            case FooterAddList:
                paramStr = "ask_id=" + reqId + "&offset=" + PageSize + "&start_id=" + startTime;
                break;
        }
        return paramStr;
    }

    @Override
    protected List<DetailInfo> parserJson(String jsonStr) {
        List<DetailInfo> dataList = null;
        ReplyListResult listResult = JsonUtil.jsonToBean(jsonStr, ReplyListResult.class);
        // A null bean means the JSON could not be mapped, which is reported as
        // App.ServerException.
        if (listResult == null) {
            if (handler != null) {
                handler.sendEmptyMessage(App.ServerException);
            }
        } else {
            String code = listResult.getErrCode();
            // Error code "0" means success. Any other code is turned into an int to look up its
            // message, which goes out as FlushViewError with the text as msg.obj. Both failure
            // paths return null.
            if (code.equals("0")) {
                dataList = listResult.getReplyList();
            } else {
                if (handler != null) {
                    String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
                    Message msg = handler.obtainMessage(App.FlushViewError, errmsg);
                    handler.sendMessage(msg);
                }
            }
        }
        return dataList;
    }

}
