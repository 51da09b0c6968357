/*
 * Loads a bitmap by file name through three tiers: an optional in-memory cache, a file cache under
 * a directory the subclass gives, and an HTTP download from a URL the subclass builds.
 * smartLoading tries them in that order. A file hit or a download goes through onFinishLoad, which
 * fills the memory cache when enabled and reports to the ImageLoadListener. Subclasses also decide
 * how a bitmap reaches an ImageView. The listener and cache flags are instance state shared by all
 * calls, so a listener set once also receives events from later loads.
 */
package com.zaltador.square2.components.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.ImageUtil;
import com.zaltador.square2.utils.NetAccessUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public abstract class ImageLoading {
	public static final String TAG = "ImageLoading";
	public final boolean DEBUG = false;
	public final String RequestMethod = "GET";
	public final int TimeOut = 5000;
	/**
	 * Used with CmwapNet_Port as an HTTP proxy endpoint whenever NetAccessUtil reports isCmwapNet.
	 */
	public final String CmwapNet_IP = "10.0.0.172";
	public final int CmwapNet_Port = 80;
	protected Context ctx;
	/**
	 * When false, the file cache is neither read in smartLoading nor written in startDownlaod, so
	 * each memory miss goes to the network.
	 */
	private boolean createFileCache = true;
	private boolean useMemCache = false;
	/**
	 * Set by enableMemoryCache to the process-wide singleton, so all loaders with memory caching
	 * share one map; disableMemoryCache clears it for every one of them.
	 */
	private ImgMenmoryCache mmCache;
    private ImageLoadListener listener;

	public interface ImageLoadListener {
		public void onDownloadFail();

		public void onFinish(Bitmap bitmap);
		
		public void onDownloading();

	}

	public ImageLoading(Context context) {
		ctx = context;
	}

	private void Log(String argv) {
	}

	public abstract String getDownloadUrl(String fileName);

	public abstract String getCachePath();

	public abstract void setViewImage(ImageView imageView, String imgUrl, int defId);
	
	public void disableCreateFileCache(){
		createFileCache = false;
	}

	public void enableMemoryCache() {
		useMemCache = true;
		mmCache = ImgMenmoryCache.getInstance();
	}
	
	/**
	 * Unlike disableMemoryCache, this keeps the shared cache and its entries for other loaders.
	 */
	public void notUseMemoryCache() {
		useMemCache = false;
	}

	public void disableMemoryCache() {
		useMemCache = false;
		if (null != mmCache) {
			mmCache.removeAll();
		}
		mmCache = null;
	}

	public void smartLoading(String filename, ImageLoadListener l) {
		// The listener is kept after this call and also gets events from later
		// smartLoading(String) calls.
		listener = l;
		smartLoading(filename);
	}

	/**
	 * Returns the bitmap from the first tier that has it, or null when the download fails; a
	 * memory hit returns early without touching the file cache.
	 */
	public Bitmap smartLoading(String filename) {
		Bitmap bitmap = null;
		
		// 从内存中读取缓存
		if (useMemCache) {
			bitmap = loadFromMemCache(filename);
			if(bitmap != null)
				return bitmap;
		}
		
		// 从文件中读取缓存
		final String path = getCachePath() + filename;
		File picture = new File(path);
		Log("file path:" + path);
		// An existing file is ignored while createFileCache is off.
		if (createFileCache && picture.exists()) {
			Log("file exited!");
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; inTargetDensity with
			// inScaled scales the decoded image to the screen density.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inTargetDensity =  ctx.getResources().getDisplayMetrics().densityDpi;
			opts.inScaled = true;
			bitmap = BitmapFactory.decodeFile(path, opts);
			
			// decodeFile returns null for an unreadable file, and that null is passed on as is.
			onFinishLoad(filename, bitmap);
		} else {
			// 从下载中读取
			Log("file not exit start download!");
			if (null != listener)
				listener.onDownloading();
			bitmap = startDownlaod(filename);
		}

		return bitmap;
	}
	
	private Bitmap loadFromMemCache(String key) {
		// A hit is reported to the listener here, because smartLoading returns at once and skips
		// onFinishLoad.
		Bitmap bm = mmCache.get(key);
		if (null != bm) {
			if (null != listener)
				listener.onFinish(bm);
			
			Log("successfully get from mm cache!");
			return bm;
		}
		return null;
	}
	
	private void onFinishLoad(String filename, Bitmap bitmap) {
		Log("onFinish!!!");
		
		if (useMemCache) {
			mmCache.insert(filename, bitmap);
			Log("new img object in mm cache!");
		}

		if (null != listener)
			listener.onFinish(bitmap);
	}

	/**
	 * Public so a caller can force a network load past both caches; the result is written to the
	 * file cache before the listener hears of it.
	 */
	public Bitmap startDownlaod(String filename) {
		final String imgUrl = this.getDownloadUrl(filename);
		Log("download url:" + imgUrl);
		Bitmap btp = this.downloadBitmap(imgUrl);
		if (createFileCache)
			ImageUtil.createImageCache(filename, getCachePath(), btp);
		
		// onDownloadFail is sent only when a listener is set; with no listener, a null bitmap also
		// takes the else branch.
		if (null == btp && null != listener) {
			Log("download bitmap is null");
			listener.onDownloadFail();
		} else
			onFinishLoad(filename, btp);

		return btp;
	}

	/**
	 * Returns null on any exception or a non-200 status; exceptions are printed, not thrown, and
	 * the stream is closed in finally.
	 */
	protected Bitmap downloadBitmap(String fileUrl) {
		Bitmap btp = null;
		InputStream in = null;
		try {
			HttpURLConnection conn = getConnection(fileUrl);
			conn.setDoInput(true);
			// TimeOut is in milliseconds (5 seconds) and covers connecting and each read.
			conn.setConnectTimeout(TimeOut);
			conn.setReadTimeout(TimeOut);
			conn.setRequestMethod(RequestMethod);
			// Asks the server to gzip the body; the response header below decides whether to
			// unwrap it.
			conn.addRequestProperty("Accept-Encoding", "gzip");

			// For error statuses getInputStream throws, so those responses end in the catch block
			// rather than at the status check.
			conn.connect();
			in = conn.getInputStream();
			
			if (conn.getResponseCode() == 200) {
				
				// BitmapFactory cannot read gzip data, so the stream is wrapped only when the
				// server reports that it compressed the body.
				if ("gzip".equals(conn.getContentEncoding()))
				{
					App.debugLog(TAG, "it gzip input!!!");
					in = new GZIPInputStream(in);
				}
				
				Log("http download succ");
				btp = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return btp;
	}

	/**
	 * Goes through the fixed HTTP proxy on that network type and connects directly otherwise; in
	 * both cases the connection is only created here, not opened.
	 */
	private HttpURLConnection getConnection(String fileUrl) throws MalformedURLException, IOException {
		HttpURLConnection conn = null;
		if (NetAccessUtil.getInstance(ctx).isCmwapNet()) {
			InetSocketAddress sockerAddr = new InetSocketAddress(CmwapNet_IP, CmwapNet_Port);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, sockerAddr);
			URL myFileUrl = new URL(fileUrl);
			conn = (HttpURLConnection) myFileUrl.openConnection(proxy);

		} else {
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}
}
