/*
 * Supplies the request for a tag's post list to the shared DetailListDataFlush logic. Every load
 * uses the same URL, with query parameters built from the tag id and paging fields that the task
 * sets.
 */
package com.zaltador.square2.activity.relateTagList;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;

public class RelateTagsFlushList extends DetailListDataFlush {

    public RelateTagsFlushList(Context ct, Handler h) {
        super(ct, h);
    }

    @Override
    public IDataDao getDataDao() {
        return null;
    }

    @Override
    public String getUrl(ListFlushType type) {
        return UrlConfig.getFullListURL();
    }

    @Override
    public String getReqParams(ListFlushType type) {
        // With reqId 42, a full load sends
        // tagid=42&offset=<PageSize>&withmetioninfo=1&withfatherinfo=1; a footer load also adds
        // &start_time= with the last list item's add time.
        StringBuilder sb = new StringBuilder();
        sb.append("tagid=").append(reqId).append("&offset=").append(PageSize)
        .append("&withmetioninfo=1").append("&withfatherinfo=1");
        if (type == ListFlushType.FooterAddList) {
            sb.append("&start_time=").append(startTime);
        }
        return sb.toString();
    }

}
