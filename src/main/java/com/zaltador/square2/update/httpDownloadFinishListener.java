/*
 * Callback receiving an Update.DOWN_STAUS_* code when a download ends.
 */
package com.zaltador.square2.update;

public interface httpDownloadFinishListener {
	public void onFinish(int flag);
}
