/*
 * Static helpers for external-storage files: building the app folder path, creating, checking,
 * copying and deleting files and directory trees, saving a Bitmap as JPEG, and totaling and
 * formatting sizes. deleteDirectory and getDirSize both recurse through subdirectories, and a
 * getDirSize total can be passed to formatSize for display in megabytes.
 */
package com.zaltador.square2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class SDCardFileUtil {

	public static String getAppSdCardPath() {
		// SDPath already ends in a separator, so this gives the storage root plus two fixed
		// folders and a trailing slash, ready for a file name to be appended.
		return SDPath() + "tianqu/" + "8684Square/";
	}

	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// The createNewFile result is ignored, so an existing file comes back unchanged; a missing
		// parent directory makes it throw IOException.
		file.createNewFile();
		return file;
	}

	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		// Null only when the path is absent and mkdirs fails; an existing path is returned even
		// when it is a plain file.
		if (!dir.exists() && !dir.mkdirs()) {
			dir = null;
		}
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public static String SDPath() {
		return Environment.getExternalStorageDirectory() + File.separator;
	}

	public static boolean copyFile(String fileFrom, String fileTo) {
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		boolean isSucc = true;
		try {
			fosfrom = new FileInputStream(fileFrom);
			fosto = new FileOutputStream(fileTo);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosto.flush();
		} catch (IOException e) {
			isSucc = false;
			e.printStackTrace();
		} finally {
			try {
				fosto.close();
				fosfrom.close();
			} catch (Exception de) {
				de.printStackTrace();
			}
		}
		return isSucc;
	}

	public static boolean copyImageFile(Context ct, String fileName, Bitmap bitmap) {
		
		FileOutputStream fos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// false opens for overwrite, so any earlier content is replaced, not appended to; the
			// image is already fully compressed in memory at this point.
			fos = new FileOutputStream(fileName, false);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				fos.close();
			} catch (Exception de) {
				de.printStackTrace();
			}
		}
		return true;
	}

	public static boolean isSdCardExit() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean deleteFile(String fileDir) {
		File file = new File(fileDir);
		// A missing path counts as success, so deleting the same path twice returns true both
		// times.
		if (file.exists()) {
			return file.delete();
		}
		return true;
	}

	/**
	 * Deletes bottom-up: files through deleteFile, subdirectories by recursion, and the directory
	 * itself only after every child is removed; the first failure stops the loop and returns
	 * false.
	 */
	public static boolean deleteDirectory(File dirFile) {
		boolean flag = false;
		if (dirFile.exists() || dirFile.isDirectory()) {
			flag = true;
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} else {
					flag = deleteDirectory(files[i]);
					if (!flag)
						break;
				}
			}
			if (flag) {
				flag = dirFile.delete();
			}
		}
		return flag;
	}

	/**
	 * Each subdirectory adds its own File.length as well as the recursive total of its contents;
	 * null or a non-directory gives 0.
	 */
	public static long getDirSize(File dir) {
		long dirSize = 0;
		if (dir == null) {
			return dirSize;
		}
		if (!dir.isDirectory()) {
			return dirSize;
		}
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				dirSize += file.length();
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	public static String formatSize(long size) {
		// 1048576 is 1024 × 1024, so 1572864 bytes give 1.5, formatted "1.50"; zero gives "0.00".
		double megaByte = size / 1048576.0;

		DecimalFormat df = new DecimalFormat("0.00");
		String filesize = df.format(megaByte);
		return filesize;
	}
}
