package com.zaltador.square2.components.wheellview;

/**
 * Wheel item click interface.
 * <p>The onItemClicked() method is called whenever item on wheel is clicked:
 * <li> Wheel view is not scrolling
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when wheel item is clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
