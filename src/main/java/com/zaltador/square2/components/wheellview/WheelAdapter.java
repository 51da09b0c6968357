package com.zaltador.square2.components.wheellview;

/**
 * WheelView adapter interface.
 * <p>The adapter provides access to Wheel items.
 * <p>getItemsCount() method returns number of Wheel items.
 * <p>getItem(index) method returns text for corresponding Wheel item
 * <p>getMaximumLength() method returns maximum length of Wheel items.
 * It is used in WheelView to calculate the Wheel button size
 */
public interface WheelAdapter {
    /**
     * Gets count of items
     * @return the count
     */
    public int getItemsCount();

    /**
     * Gets item text by index
     * @param index the item index
     * @return the item text
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the Wheel button size
     * @return the maximum length of Wheel items text
     */
    public int getMaximumLength();
}
