/*
 * Supplies views for a wheel: a view per index up to getItemsCount, an empty filler view, each
 * possibly reusing a cached view, plus observer registration.
 */
package com.zaltador.square2.components.wheellview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that supplies the item views of a wheel.
 */
public interface WheelViewAdapter {

    public abstract View getItem(int index, View cachedView, ViewGroup parent);

    public abstract View getEmptyItem(View cachedView, ViewGroup parent);

    public abstract void registerDataSetObserver(DataSetObserver observer);

    public abstract void unregisterDataSetObserver(DataSetObserver observer);

    public abstract int getItemsCount();
}
