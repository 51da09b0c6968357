/*
 * Converts between chip items and ReqHelpInfo records, and can merge several records into one. A
 * chip's canRemove flag decides the kind: true means a group, stored in groupId, and false means a
 * user, stored in UserId. decodeReqInfo reverses this by checking UserId first. transferListInObj
 * joins the names, ids and tags of a list into single strings and builds a prompt text.
 */
package com.zaltador.square2.activity.post.group;

import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.vo.ReqHelpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc :{@link SequenceItem} 与 {@link ReqHelpInfo} 之间转换
 * 
 */
public class ReqHelpTransfer {

    public static ArrayList<ReqHelpInfo> encodeReqInfo(ArrayList<SequenceItem> list) {
        // An empty list gives an empty result.
        int len = list.size();
        ArrayList<ReqHelpInfo> helpInfos = new ArrayList<ReqHelpInfo>(len);
        for (int i = 0; i < len; i++) {
            SequenceItem item = list.get(i);
            ReqHelpInfo info = new ReqHelpInfo();
            info.names = item.name;
            // other holds the id in both cases; only the target field differs.
            if (item.canRemove) {
                info.groupId = item.other; // 组织Id
            } else {
                info.UserId = item.other; // 用户Id
            }
            // The tag is copied only when set, so tagName is left alone otherwise.
            if (item.tag != null) {
                info.tagName = String.valueOf(item.tag);
            }
            helpInfos.add(info);
        }
        return helpInfos;
    }

    public static List<SequenceItem> decodeReqInfo(ArrayList<ReqHelpInfo> helpInfos) {
        int len = helpInfos.size();
        List<SequenceItem> seqlist = new ArrayList<SequenceItem>(len);
        for (int i = 0; i < len; i++) {
            ReqHelpInfo info = helpInfos.get(i);
            SequenceItem item = decodeReqInfo(info);
            seqlist.add(item);
        }
        return seqlist;
    }

    /**
     * desc :求助信息对象类型转换
     * 
     * @param req {@link ReqHelpInfo} 求助信息实体对象
     * @return {@link SequenceItem}求助视图实体对象
     */
    public static SequenceItem decodeReqInfo(ReqHelpInfo req) {
        SequenceItem item = new SequenceItem();
        // 用户Id和组织Id相互冲突
        if (req.UserId != null) { // 用户
            item.canRemove = false;
            item.other = req.UserId;
        } else { // 组织
            item.canRemove = true;
            item.other = req.groupId;
        }
        item.name = req.names;
        item.tag = req.tagName;
        return item;
    }

    /**
     * 将多个求助对象合并为一个 {@link ReqHelpInfo}
     * 
     * @see #encodeReqInfo(ArrayList)
     */
    public static ReqHelpInfo transferListInObj(ArrayList<ReqHelpInfo> helpInfoList) {

        // For A (group g1, tag t1) and B (user u2, no tag), text is "向 @A @B 求助: ", names is "A B
        // ", groupId is "g1,", UserId is "u2," and tagName is "t1,".
        StringBuilder sb = new StringBuilder();
        sb.append("向").append(" ");
        StringBuilder sb4Name = new StringBuilder();
        StringBuilder sb4Id = new StringBuilder();
        StringBuilder sb4UId = new StringBuilder();
        StringBuilder sb4Tag = new StringBuilder();

        int len = helpInfoList.size();

        for (int i = 0; i < len; i++) {

            ReqHelpInfo info = helpInfoList.get(i);

            sb4Name.append(info.names).append(" ");

            // 向 @xx1 @xx2 求助: 
            sb.append("@").append(info.names).append(" ");

            // A record counts as a group when groupId is non-null. Otherwise its UserId is
            // appended, even when that is null.
            if (info.groupId != null) {
                sb4Id.append(info.groupId).append(",");
            } else {
                sb4UId.append(info.UserId).append(",");
            }

            if (info.tagName != null) {
                sb4Tag.append(info.tagName);
                // The comma follows each tag except one from the last record, so it depends on
                // position, not on whether later records have tags.
                if (i < len - 1) {
                    sb4Tag.append(",");
                }
            }
        }

        sb.append("求助").append(":").append(" ");

        ReqHelpInfo obj = new ReqHelpInfo();
        obj.text = sb.toString();
        obj.names = sb4Name.toString();
        obj.groupId = sb4Id.toString();
        obj.UserId = sb4UId.toString();
        obj.tagName = sb4Tag.toString();

        return obj;
    }

}
