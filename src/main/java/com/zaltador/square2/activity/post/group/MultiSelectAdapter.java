/*
 * Base adapter that keeps, next to its data list, a parallel list of flags marking which rows are
 * selected, and draws a chosen or not-chosen icon from it. setListData rebuilds the flags with
 * every row unselected, and onItemViewClick flips one flag and redraws. Subclasses get the context
 * and a small-face image loader.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.widget.ImageView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectAdapter<T extends Serializable> extends CustomBaseAdapter<T> {
    protected Context ctx;
    /**
     * Same length and order as dataList after setListData, and null when the data is null.
     */
    private List<Boolean> selector;
    protected UserFaceLoader faceLoader;

    public MultiSelectAdapter(Context ctx) {
        this.ctx = ctx;
        faceLoader = new UserFaceLoader(ctx, UserFaceType.Small);
    }

    @Override
    public void setListData(List<T> dataList) {
        this.dataList = dataList;
        if (dataList != null) {
            int len = dataList.size();
            // Any selection made on an earlier list is discarded.
            selector = new ArrayList<Boolean>(len);
            for (int i = 0; i < len; i++) {
                selector.add(false);
            }
        } else {
            if (selector != null) {
                selector.clear();
                selector = null;
            }
        }
    }

    @Override
    public List<T> getListData() {
        return this.dataList;
    }

    public void onItemViewClick(int position) {

        // INVAILD_POSITION (-1) is ignored; any other position must lie inside the list.
        if (position != INVAILD_POSITION) {
            boolean flag = !selector.get(position);
            selector.set(position, flag);
            notifyDataSetChanged();
        }
    }

    public static final int INVAILD_POSITION = -1;

    public void setSelectState(ImageView img, int position) {
        if (isItemViewSelect(position)) {
            img.setImageResource(R.drawable.ic_chosed);
        } else {
            img.setImageResource(R.drawable.ic_not_chose);
        }
    }

    /**
     * Requires an earlier setListData with a non-null list, because selector is null otherwise.
     */
    public boolean isItemViewSelect(int position) {
        return selector.get(position);
    }

    public List<Boolean> getSelectorList() {
        return this.selector;
    }
}
