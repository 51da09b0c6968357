/*
 * Static helpers that resolve an image URI to a path, decode files at full or reduced size, write
 * bitmaps to disk, and make scaled or round-cornered copies. Each works on its arguments alone and
 * keeps no state; failures are printed and turned into null or false.
 */
package com.zaltador.square2.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers. None of them recycles the bitmap it is given.
 */
public class ImageUtil {

	/**
	 * The file path behind a file:// or content:// image URI, or null when it cannot be found.
	 */
	public static String Uri2Path(Context ctx, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// A URI without a scheme is taken as a plain path.
		if (scheme == null || "file".equals(scheme))
			return uri.getPath();
		if (!"content".equals(scheme))
			return null;

		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Only the media DATA column is asked for and only the first row is read; a provider
			// without that column gives null.
			cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx > -1)
					path = cursor.getString(idx);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * Writes bitmap to dirPath + fileName (PNG for a ".png" name, JPEG otherwise), replacing any
	 * old file. Returns false for a null bitmap or when the file cannot be written.
	 */
	public static boolean createImageCache(String fileName, String dirPath, Bitmap bitmap) {
		if (bitmap == null || fileName == null || dirPath == null)
			return false;
		FileOutputStream out = null;
		try {
			// The two strings are joined as they are, so dirPath needs its trailing separator:
			// "/a/b" and "c.jpg" give "/a/bc.jpg".
			File file = new File(dirPath + fileName);
			File dir = file.getParentFile();
			// Missing parent directories are created first; if that fails, nothing is written and
			// the result is false.
			if (dir != null && !dir.exists() && !dir.mkdirs())
				return false;
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality, and PNG ignores it; the result is
			// compress's own.
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes path scaled down by a power of two so that it fits within width x height.
	 */
	public static Bitmap readBitmapAutoSize(String path, int width, int height) {
		if (path == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the size and allocates no pixels; an unreadable file leaves
		// the size at zero or below, and the method returns null.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		int sample = 1;
		// Doubles until both sides fit: a 1000 x 800 image for 300 x 300 goes through 2 (500 x
		// 400) to 4 (250 x 200).
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes path at full size.
	 */
	public static Bitmap readOrignalBitmap(String path) {
		if (path == null)
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A new bitmap scaled by scale on both axes, or null when it cannot be made.
	 */
	public static Bitmap zoomImage(Bitmap src, double scale) {
		if (src == null)
			return null;
		try {
			Matrix matrix = new Matrix();
			matrix.postScale((float) scale, (float) scale);
			// Filtered scaling; scale 0.5 on a 400 x 300 bitmap gives 200 x 150. A scale that
			// rounds a side to zero throws IllegalArgumentException, which is caught below.
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A new ARGB_8888 copy of src with its corners rounded by radiusPx.
	 */
	public static Bitmap setRoundCorner(Bitmap src, int radiusPx) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		// Starting from fully transparent pixels keeps the corners clear.
		canvas.drawARGB(0, 0, 0, 0);
		// The paint's default colour is opaque, so the rounded rectangle marks where the picture
		// may show.
		canvas.drawRoundRect(rectF, radiusPx, radiusPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}
}
