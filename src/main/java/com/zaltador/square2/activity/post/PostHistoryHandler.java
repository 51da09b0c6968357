/*
 * Saves and reads a single post draft and moves two image files in one SD card folder: the upload
 * file temp.png and its backup lasttemp.png. deleUploadCache copies the upload image to the backup
 * before deleting it, restoreLastImage moves the backup back when its time is close to a draft's,
 * and deleteHistory removes both the draft and the backup.
 */
package com.zaltador.square2.activity.post;

import android.content.Context;

import com.zaltador.square2.utils.SDCardFileUtil;
import com.zaltador.square2.utils.SerializeUtil;
import com.zaltador.square2.vo.question.QuestionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Keeps one saved draft, serialized, in private app storage, plus one backup image on the SD card.
 */
public class PostHistoryHandler {
	public static void savePostInfo(Context ctx, QuestionInfo info) {
		FileOutputStream fos = null;
		// The file name is the runtime class's simple name, which matches the name readPostHistory
		// and deleteHistory use only when info is exactly a QuestionInfo.
		String fileName = info.getClass().getSimpleName();
		try {
			fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			SerializeUtil<QuestionInfo> serializeUtil = new SerializeUtil<QuestionInfo>();
			serializeUtil.serialize(info, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static QuestionInfo readPostHistory(Context ctx) {
		QuestionInfo info = null;
		FileInputStream fis = null;
		try {
			String fileName = QuestionInfo.class.getSimpleName();
			// A missing file is caught and yields null.
			fis = ctx.openFileInput(fileName);
			SerializeUtil<QuestionInfo> serializeUtil = new SerializeUtil<QuestionInfo>();
			info = serializeUtil.deserialize(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Called when a draft is sent again, so a discarded draft leaves no picture for the next post.
	 */
	public static void restoreLastImage(String createTime) {
		File file = getBackupImgFile();
		if (file.exists()) {
			// createTime is parsed with Long.parseLong, which throws on non-numeric text, and
			// compared in milliseconds with the file time; the backup moves only within two
			// minutes either way, e.g. 1,000,000 against 1,090,000 differs by 90,000 ms and is
			// moved.
			long ms = Long.parseLong(createTime) - file.lastModified();
			if (Math.abs(ms) < 2 * 60 * 1000) {
				file.renameTo(getUploadImgFile());
			}
		}
	}

	public static void deleteHistory(Context ctx) {
		String fileName = QuestionInfo.class.getSimpleName();
		ctx.deleteFile(fileName);

		File file = getBackupImgFile();
		if (file.exists())
			file.delete();
	}

	public static File getBackupImgFile() {
		return new File(getBackupImgPath());
	}

	public static String getBackupImgPath() {
		return SDCardFileUtil.getAppSdCardPath() + "SquareImg/"
				+ "Upload/" + "lasttemp.png";
	}

	public static File getUploadImgFile() {
		String uploadPath = SDCardFileUtil.getAppSdCardPath() + "SquareImg/"
				+ "Upload/" + "temp.png";
		return new File(uploadPath);
	}

	public static void deleUploadCache(File uploadFile) {
		String backupPath = getBackupImgPath();
		// The copy comes first so the image survives the delete as the backup restoreLastImage
		// looks for.
		SDCardFileUtil.copyFile(uploadFile.getAbsolutePath(), backupPath);

		uploadFile.delete();
	}
}
