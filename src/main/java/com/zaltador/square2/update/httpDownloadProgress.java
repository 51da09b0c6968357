/*
 * Callback receiving a download's total size, received amount and percent text.
 */
package com.zaltador.square2.update;

public interface httpDownloadProgress {

	public void onProgress(int MaxbarSize, int barSize, String percent);
}
