/*
 * Supplies wheel rows by inflating one layout per row and filling its TextView with text from the
 * subclass, which gives only the count and the text of each index. Views handed back by the wheel
 * are reused as they are, so a view that showed one item may be refilled with another or cleared
 * for an empty slot.
 */
package com.zaltador.square2.components.wheellview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are a layout with one TextView; subclasses give the count and the
 * text of each item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;

	/**
	 * @param itemResource layout of one item
	 * @param itemTextResource id of the TextView inside that layout
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Reuses convertView or inflates the item layout and sets the item's text; null when the
	 * index is out of range.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null before any inflate; WheelView gives those slots
		// getEmptyItem instead.
		if (index < 0 || index >= getItemsCount())
			return null;
		View view = getView(convertView, parent);
		((TextView) view.findViewById(itemTextResourceId)).setText(getItemText(index));
		return view;
	}

	/**
	 * The item layout with no text, for wheel slots before the first or after the last item.
	 */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = getView(convertView, parent);
		((TextView) view.findViewById(itemTextResourceId)).setText("");
		return view;
	}

	private View getView(View convertView, ViewGroup parent) {
		// The parent supplies layout params for the inflated root, while attachToRoot false keeps
		// the view out of it.
		return convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
	}

	/**
	 * No observer is kept: the wheel reads the items again when its owner calls invalidateWheel.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
