package com.zaltador.square2.components.wheellview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view scrolling is started.
 * <p>The onScrollingFinished() method is called when wheel view scrolling is ended.
 * <p>Usage example:
 * <pre>
 * wheel.addScrollingListener(new OnWheelScrollListener() {
 *     public void onScrollingStarted(WheelView wheel) {
 *         Log.d("Wheel", "Scrolling started");
 *     }
 *     public void onScrollingFinished(WheelView wheel) {
 *         Log.d("Wheel", "Scrolling finished");
 *     }
 * });
 * </pre>
*/
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
