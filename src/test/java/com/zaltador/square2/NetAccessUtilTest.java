package com.zaltador.square2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.activity.post.NewPostTask;
import com.zaltador.square2.activity.post.PostHistoryHandler;
import com.zaltador.square2.vo.question.QuestionInfo;

import stubserver.Store;

/** The multipart upload the posting and profile jobs rest on. */
public class NetAccessUtilTest extends SquareTestBase {

	@Test
	public void multipartPostKeepsChineseTextAndThePicture() throws Exception {
		loginAs("1");
		File picture = PostHistoryHandler.getUploadImgFile();
		picture.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		byte[] sent = Files.readAllBytes(picture.toPath());
		int before = server.store.asks.size();

		QuestionInfo q = new QuestionInfo();
		q.setContent("早茶去哪家？1+1=2，100%好吃");
		q.setTagsname("早茶,点心");
		final NewPostTask task = new NewPostTask(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()));
		task.execute(q);
		await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

		assertTrue(ShadowToast.showedToast("发布成功"));

		Store.Ask ask = new ArrayList<Store.Ask>(server.store.asks.values()).get(before);
		assertEquals("早茶去哪家？1+1=2，100%好吃", ask.content);
		assertEquals("早茶", server.store.tags.get(ask.tagIds.get(0)).name);
		assertEquals("点心", server.store.tags.get(ask.tagIds.get(1)).name);
		assertArrayEquals(sent, server.store.images.get(ask.picture));
	}
}
