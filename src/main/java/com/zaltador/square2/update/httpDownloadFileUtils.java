/*
 * Copies a download stream to a file on external storage once this download's turn has come, in 4
 * KB chunks, stopping early once its id appears in httpDownloadThread.kill. downSize is mirrored
 * onto the owning httpDownloadThread so the notify thread can read progress.
 */
package com.zaltador.square2.update;

import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 下载工具
 */

public class httpDownloadFileUtils {

	private int FILESIZE = 4 * 1024;
	private httpDownloadThread m_httpDownloadThread;
	public int downSize;

	public httpDownloadFileUtils(httpDownloadThread httpdT) {
		m_httpDownloadThread = httpdT;
		downSize = 0;
	}

	private void checkkilled() {
		{
			for (int i = 0; i < httpDownloadThread.kill.size(); i++) {
				if (httpDownloadThread.kill.get(i) == m_httpDownloadThread.downId) {
					m_httpDownloadThread.terminate = true;
				}
			}
		}
	}

	public File write2SDFromInput(String path, String fileName,
			InputStream input) {

		File file = null;
		OutputStream output = null;
		try {
			SDCardFileUtil.createSDDir(path);

			file = SDCardFileUtil.createSDFile(path + fileName);

			output = new FileOutputStream(file);

			byte buffer[] = new byte[FILESIZE];
			// 等待轮到本下载任务
			while (httpDownloadThread.curdownId != m_httpDownloadThread.downId) {
				// Polled once per second; checkkilled here only raises terminate, which the copy
				// loop then honours.
				checkkilled();
				Thread.sleep(1000);
			}
			int temp;
			while ((temp = input.read(buffer)) != -1&&!m_httpDownloadThread.terminate) {
				output.write(buffer, 0, temp);
				downSize += temp;
				m_httpDownloadThread.downSize = downSize;

				checkkilled();

			}
			if(m_httpDownloadThread.terminate)output.close();
			else output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including directory or file creation, makes the method return null
			// instead of a File.
			file = null;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
