/*
 * Downloads one file on a worker thread and reports a status code. run starts an optional
 * httpDownloadNotifyThread that is handed this instance, then calls Download, passes the result to
 * httpdownloadfinishlistener and advances the static curdownId. Download streams the URL into a
 * uniquely named file under toPath/downtmp through httpDownloadFileUtils, and only then renames it
 * to toPath+fileName, so an unfinished file never takes the final name. The public fields
 * downSize, fileSize, stop and terminate hold state that helpers holding this instance can read or
 * set.
 */
package com.zaltador.square2.update;

import android.content.Context;

import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

public class httpDownloadThread implements Runnable{

	private String m_URL; // 需下载文件的网址
	private httpDownloadProgress m_Progress; // 进度接口
	public int downSize = 0; // 已下载大小
	public int fileSize = 0; // 文件大小
	public boolean stop; // 是否停止
	public httpDownloadFinishListener httpdownloadfinishlistener; // 回调接口
	public boolean terminate; // 是否终结
	public Context context;

	/**
	 * These are static, so every download in the process shares them. curdownId is seeded from the
	 * first task's downId in Download and goes up by one after each run.
	 */
	public static int LastdownId = 9989; // 最后一个下载的任务ID
	public static int curdownId = 0; // 当前下载ID
	/**
	 * updateUtil.killDownload appends IDs here and duplicates are kept.
	 */
	public static ArrayList<Integer> kill = new ArrayList<Integer>(); // 被停止的下载ID

	private String m_toPath;
	private String m_fileName;

	private boolean NotifyStatusbar; // 是否在状态栏提示通知
	private boolean NotifyProgress; // 是否提示进度
	public boolean showToast; // 文件已存在时是否返回2（否则返回0）
	public String downloadDescription; // 下载描述
	public int downId; // 下载ID

	
	/**
	 * The notifier starts before the download so that it runs alongside it. The listener then
	 * receives the same status code that Download returned.
	 */
	@Override
	public void run() {
		// 启动进度显示线程
		if (NotifyProgress || NotifyStatusbar) {
			httpDownloadNotifyThread hRunnable = new httpDownloadNotifyThread(context,this,m_Progress,NotifyStatusbar,NotifyProgress);
			Thread hThread = new Thread(hRunnable);
			hThread.start();
		}

		// 下载
		int res = Download(m_URL, m_toPath, m_fileName);
		// 回调方法
		if (httpdownloadfinishlistener != null) {
			httpdownloadfinishlistener.onFinish(res);
		}
		curdownId++;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param URL:下载的URL
	 * @param toPath：
	 *            存放位置
	 * @param fileName：
	 *            文件名
	 */
	public httpDownloadThread(Context context, String URL, String toPath, String fileName, boolean NotifyStatusbar,
			boolean showToast, String downloadDescription, httpDownloadFinishListener httpdownloadfinishlistener,
			boolean NotifyProgress, httpDownloadProgress Progress, int downid) {
		this.context = context;
		this.m_URL = URL;
		this.m_toPath = toPath;
		this.m_fileName = fileName;
		this.NotifyStatusbar = NotifyStatusbar;
		this.NotifyProgress = NotifyProgress;
		this.m_Progress = Progress;
		this.downSize = 0;
		this.fileSize = 0;
		this.downloadDescription = downloadDescription;
		this.downId = downid;
		stop = false;
		this.httpdownloadfinishlistener = httpdownloadfinishlistener;
		this.showToast = showToast;
		terminate = false;
	}

	/**
	 * 下载包
	 * 
	 * @param URL:下载的URL路径
	 * @param toPath：路径
	 * @param fileName：文件名称
	 * @return int
	 */
	public int Download(String URL, String toPath, String fileName) {

		// 确定当前进程id，下载中按此顺序执行
		if (curdownId == 0) {
			// Only the first task seeds the shared counter, because later tasks find it non-zero.
			curdownId = downId;
		}

		// 文件存放路径
		if (!toPath.endsWith("/")) {
			// The trailing slash is added so the concatenations below form toPath/downtmp/ and
			// toPath+fileName.
			toPath = toPath + "/";
		}

		// 重命名
		String ztj_newName = updateUtil.IDMaker();

		InputStream inputStream = null; // 远程输入流

		// ---------------------------------------------------
		try {
			httpDownloadFileUtils fileUtils = new httpDownloadFileUtils(this);

			// 检测文件是否存在！
			if (SDCardFileUtil.isFileExist(toPath + fileName)) {
				// 设置停止位
				stop = true;
				// 文件已经存在！
				if (showToast) {
					// When showToast is false, control leaves this branch and reaches the rename
					// and the success return below.
					return Update.DOWN_STAUS_EXIST;
				}
			} else {
				// 创建目录和临时文件夹
				SDCardFileUtil.createSDDir(toPath + "downtmp");

				// 获取输入流
				inputStream = getInputStreamFromURL(URL);

				// 下载到临时文件中
				File resultFile = fileUtils.write2SDFromInput((toPath + "downtmp/"), // 存放目录
						ztj_newName, // 临时文件名称
						inputStream);

				// If the connection failed, inputStream is null. Any exception from here on is
				// caught below and returned as DOWN_STAUS_FAIL.
				inputStream.close();

				if (resultFile == null) {
					// 设置停止位
					stop = true;
					// 下载文件出错
					return Update.DOWN_STAUS_FAIL;
				}

				// 接到停止指令后删除已下载部分
				if (terminate) {
					resultFile.delete();
					stop = true;
					return Update.DOWN_STAUS_FAIL;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 设置停止位
			stop = true;
			return Update.DOWN_STAUS_FAIL;
		}
		// 设置停止位
		stop = true;

		// 重命名文件并移动到正确位置
		updateUtil.moveSDFile(toPath + "downtmp/" + ztj_newName, toPath + fileName);
		// 0下载成功
		return Update.DOWN_STAUS_SUCCEED;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 *            :文件URL
	 * @return InputStream
	 */
	private InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			urlConn = getHttpURLConnection(url);
			// getContentLength returns -1 when the server sends no length, so fileSize can be
			// negative.
			fileSize = urlConn.getContentLength();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Failures are only logged, so the caller gets null instead of an exception.
		return inputStream;
	}

	/**
	 * 如果是移动国内网络需要设置HTTP代理
	 * 
	 * @param url
	 * @return
	 */
	public HttpURLConnection getHttpURLConnection(URL url) {
		HttpURLConnection urlConn = null;
		NetAccessUtil netAccessUtil = new NetAccessUtil(context);

		// When isCmwapNet is true, the connection goes through a fixed HTTP proxy on port 80;
		// otherwise it opens directly. Either branch returns null if openConnection throws.
		if (netAccessUtil.isCmwapNet()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
			try {
				urlConn = (HttpURLConnection) url.openConnection(proxy);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				urlConn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return urlConn;
	}
}
