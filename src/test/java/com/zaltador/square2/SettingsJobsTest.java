/*
 * Robolectric tests for the settings screen and its upkeep jobs: stored choices, cache clearing,
 * guide and recommendations, feedback with offline queueing, update checks and downloads, and
 * locating. Each test starts screens against the stub server from SquareTestBase and checks what
 * the user sees (toasts, dialogs, started intents) together with what was stored: shared
 * preferences, the log.db database, files on the SD card and server.store. Network failure is made
 * by pointing http.proxyPort at a closed port; the next test's setup points it back at a fresh
 * server.
 */
package com.zaltador.square2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.activity.dynamic.locate.LocateActivity;
import com.zaltador.square2.activity.guide.GuideActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.activity.picture.PictureHandleActivity;
import com.zaltador.square2.activity.userinfo.setting.AppsRecoActivity;
import com.zaltador.square2.activity.userinfo.setting.FeedbackActivity;
import com.zaltador.square2.activity.userinfo.setting.UserSettingActivity;
import com.zaltador.square2.components.EditTextEx;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.update.Update;
import com.zaltador.square2.update.httpDownloadThread;
import com.zaltador.square2.update.updateUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

/** Settings and upkeep jobs: settings, feedback, update checks, app recommendations, location. */
public class SettingsJobsTest extends SquareTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row and answers the single-choice dialog it opens. */
	private static AlertDialog choices(Activity a, int row) {
		// The latest dialog is the one this tap opened only if the tap opens one; otherwise an
		// older dialog comes back.
		a.findViewById(row).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsChoicesAreStoredAndPictureQualityIsUsed() throws Exception {
		UserSettingActivity a = start(UserSettingActivity.class, null);
		// Defaults are five minutes, checked as item 2 of the frequency dialog; item 3 stores 10.
		assertEquals("5分钟", text(a, R.id.tv_frequency));
		AlertDialog freq = choices(a, R.id.layout_qry_frequency);
		assertEquals(2, freq.getListView().getCheckedItemPosition());
		shadowOf(freq).clickOnItem(3);
		assertEquals("10分钟", text(a, R.id.tv_frequency));
		// Toggles the sound switch, stored as Sound_control true below.
		a.findViewById(R.id.btn_sound_control).performClick();
		AlertDialog quality = choices(a, R.id.layout_set_img_quanity);
		// Automatic quality is item 0 by default; item 1 clears the automatic flag and sets the
		// high-quality flag.
		assertEquals(0, quality.getListView().getCheckedItemPosition());
		shadowOf(quality).clickOnItem(1);
		assertEquals("高质量", text(a, R.id.tv_quanity));

		SharePrefHelper pref = SharePrefHelper.getInstance(app());
		assertEquals(10, pref.readData("QryFrequency", 0));
		assertTrue(pref.readData("Sound_control", false));
		assertFalse(pref.readData("img_auto_quanity", true));
		assertTrue(pref.readData("img_hight_quanity", false));
		// Reopening the screen shows that the dialogs read their checked items back from the
		// stored preferences.
		a.finish();
		a = start(UserSettingActivity.class, null);
		assertEquals(3, choices(a, R.id.layout_qry_frequency).getListView().getCheckedItemPosition());
		assertEquals(1, choices(a, R.id.layout_set_img_quanity).getListView().getCheckedItemPosition());

		// high quality: a picture prepared for upload keeps 480 px even off Wi-Fi
		assertFalse(App.Config.WifiConnEnable);
		File picture = new File(app().getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final PictureHandleActivity edit = start(PictureHandleActivity.class,
				new Intent().putExtra("extra", picture.getPath()));
		// Lets the activity load the picture in the background before the confirm button is
		// pressed.
		awaitTasks();
		edit.findViewById(R.id.btn_config).performClick();
		await(() -> edit.isFinishing());
		String saved = shadowOf(edit).getResultIntent().getStringExtra("extra");
		// The 960 px wide source comes back 480 px wide.
		assertEquals(480, BitmapFactory.decodeFile(saved).getWidth());
	}

	@Test
	public void clearingTheCacheDeletesTheAppFolder() throws Exception {
		File dir = new File(SDCardFileUtil.getAppSdCardPath() + "SquareImg/");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "p1.png"));
		// 1572864 bytes is 1.5 × 1024 × 1024, so the finished toast must report at least 1.5 MB.
		out.write(new byte[1572864]);
		out.close();
		UserSettingActivity a = start(UserSettingActivity.class, null);
		a.findViewById(R.id.tv_clear_cache).performClick();
		assertEquals("正在清理中...", ShadowToast.getTextOfLatestToast());
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("缓存清理完成"));
		// 1.5 MB written here, and whatever earlier screens of this process cached
		String done = ShadowToast.getTextOfLatestToast();
		// Strips everything but digits and dots before parsing, e.g. a toast ending "2.3MB" yields
		// 2.3.
		assertTrue(done, done.endsWith("MB") && Double.parseDouble(done.replaceAll("[^0-9.]", "")) >= 1.5);
		// The whole app folder goes, not just the image folder written above.
		assertFalse(new File(SDCardFileUtil.getAppSdCardPath()).exists());
	}

	@Test
	public void settingsShowTheGuideAgainAndTheAppRecommendations() throws Exception {
		UserSettingActivity a = start(UserSettingActivity.class, null);
		a.findViewById(R.id.tv_guide).performClick();
		// The intent the settings screen started is used to start the guide itself.
		GuideActivity guide = start(GuideActivity.class, shadowOf(a).getNextStartedActivity());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The experience button is on the last page, so the pager is moved there first.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.experience_btn).performClick();
		assertTrue(guide.isFinishing());
		// The guide finishes without setting a result, leaving RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());

		a.findViewById(R.id.tv_app_recommand).performClick();
		assertEquals(AppsRecoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentOrKeptOfflineAndSentOnTheNextOpen() throws Exception {
		FeedbackActivity a = start(FeedbackActivity.class, null);
		((EditTextEx) a.findViewById(R.id.content)).et.setText("希望能加夜间模式&字体=大+1");
		((EditTextEx) a.findViewById(R.id.contcat)).et.setText("ahua@example.com");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交成功，感谢您对我们的支持。", ShadowToast.getTextOfLatestToast());
		await(() -> server.store.feedback.size() == 1);
		Map<String, String> row = server.store.feedback.get(0);
		assertEquals("3", row.get("action"));
		// The server receives text, contact and version joined by |, ending with the fixed suffix;
		// action is "3".
		assertTrue(row.get("content"), row.get("content").startsWith("希望能加夜间模式&字体=大+1|ahua@example.com|1.0|")
				&& row.get("content").endsWith("@DemoApp"));

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network makes the app keep the feedback locally instead of sending it.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditTextEx) a.findViewById(R.id.content)).et.setText("离线也能反馈&重发");
		a.findViewById(R.id.btn_submit).performClick();
		// The user sees the same success toast offline.
		assertEquals("提交成功，感谢您对我们的支持。", ShadowToast.getTextOfLatestToast());
		// Gives a send the chance to happen, so the count of one proves nothing was sent.
		settle(500);
		assertEquals(1, server.store.feedback.size());
		assertEquals(1, feedbackRows());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Opening the screen again with the network back sends the kept row and deletes it from
		// log.db.
		start(FeedbackActivity.class, null);
		await(() -> server.store.feedback.size() == 2 && feedbackRows() == 0);
		assertTrue(server.store.feedback.get(1).get("content").startsWith("离线也能反馈&重发||1.0|"));
	}

	private static int feedbackRows() {
		// Opens the app's log database read-only and counts its feedback rows; closed in finally
		// so the app's own connection is not left competing with an open handle.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("log.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return (int) DatabaseUtils.queryNumEntries(db, "feedback");
		} finally {
			db.close();
		}
	}

	/** Taps 检查更新 in the settings and returns the update dialog once it shows. */
	private static AlertDialog checkForUpdate(Activity settings) throws Exception {
		// Cleared so the wait below catches the dialog of this check, not an earlier one.
		ShadowAlertDialog.reset();
		settings.findViewById(R.id.tv_checkupdate).performClick();
		assertEquals("检查更新中...", ShadowToast.getTextOfLatestToast());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void manualUpdateCheckDownloadsAndOffersTheInstall() throws Exception {
		final UserSettingActivity a = start(UserSettingActivity.class, null);
		a.findViewById(R.id.tv_checkupdate).performClick();
		// With the server's version equal to the app's, the check ends in the up-to-date toast and
		// no dialog.
		await(() -> "已是最新版本，暂无更新！".equals(ShadowToast.getTextOfLatestToast()));

		server.store.latestVersion = "1.1";
		AlertDialog offer = checkForUpdate(a);
		assertEquals("有可用更新", shadowOf(offer).getTitle());
		assertTrue(visibleTexts(offer.getWindow().getDecorView()).contains("最新版本：1.1"));
		// The negative button starts the download in this dialog.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(0);
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新中", shadowOf(progress).getTitle());
		// the thread posts the dismiss, then starts the install
		await(() -> !progress.isShowing() && shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		// The install intent points at the downloaded file with the package-archive type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must match the server's package byte for byte.
		assertTrue(Arrays.equals(server.store.apk, Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void failedUpdateDownloadClosesItsDialogAndSaysSo() throws Exception {
		final UserSettingActivity a = start(UserSettingActivity.class, null);
		server.store.latestVersion = "1.1";
		AlertDialog offer = checkForUpdate(a);
		ServerSocket gone = new ServerSocket(0);
		// The dead port is set after the offer arrives, so only the download fails.
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		gone.close();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(0);
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// the thread posts the dismiss, then the toast
		await(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// No install is started after a failed download.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void downloadThatFailsOrIsStoppedIsNotReportedAsDone() throws Exception {
		// -1 marks "no status yet"; the callback writes the download status into it.
		final AtomicInteger flag = new AtomicInteger(-1);
		Update update = new Update(app());
		String dir = SDCardFileUtil.getAppSdCardPath() + "update/";
		// a missing file, by a caller that asks for no failure notice
		update.Download(app(), "http://update.example/missing.apk", dir, "a.apk", false, false, false, "",
				flag::set, null);
		await(() -> flag.get() != -1);
		// A missing file is reported as failed, not as done.
		assertEquals(Update.DOWN_STAUS_FAIL, flag.get());
		// stopped as it starts, as the cancel button of the update dialog does
		flag.set(-1);
		// LastdownId + 1 is the id the next download takes, so killing it in advance stops the
		// download below as it begins.
		updateUtil.killDownload(httpDownloadThread.LastdownId + 1);
		update.Download(app(), "http://update.example/download/square-1.1.apk", dir, "b.apk", false, false, true,
				"", flag::set, null);
		await(() -> flag.get() != -1);
		assertEquals(Update.DOWN_STAUS_FAIL, flag.get());
		// A stopped download leaves no file behind.
		assertFalse(new File(dir + "b.apk").exists());
	}

	@Test
	public void homeScreenChecksForAnUpdateByItself() throws Exception {
		loginAs("1");
		server.store.latestVersion = "1.1";
		// Starting the main tab alone triggers the update check; no tap is needed.
		start(MainTabActivity.class, null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有可用更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The offered version is saved as last_ver in the update_content preferences.
		assertEquals("1.1", app().getSharedPreferences("update_content", 0).getString("last_ver", ""));
	}

	@Test
	public void locatingFindsTheCityOfTheFixAndUploadsIt() throws Exception {
		loginAs("1");
		// These system properties give the position the app's location lookup returns in tests.
		System.setProperty("square.location.lat", "30.66");
		System.setProperty("square.location.lng", "104.06");
		ServiceController<SquareService> service = Robolectric.buildService(SquareService.class).create();
		try {
			final LocateActivity a = start(LocateActivity.class, null);
			final TextView located = (TextView) a.findViewById(R.id.tv_located_city);
			await(() -> "成都市".equals(located.getText().toString()));
			// The located city's area id is stored in preferences before the tap.
			assertEquals("511", SharePrefHelper.getInstance(app()).readData("locate_area_id", ""));
			located.performClick();
			// Tapping the located city finishes with result code 17 and the area id as
			// "extra_area_id".
			assertEquals(17, shadowOf(a).getResultCode());
			assertEquals("511", shadowOf(a).getResultIntent().getStringExtra("extra_area_id"));

			app().sendBroadcast(new Intent("square.intent.action.UploadLocate"));
			// The broadcast makes the service upload the fix to user 1's record.
			await(() -> "30.66".equals(server.store.user("1").lat) && "104.06".equals(server.store.user("1").lng));
		} finally {
			// Cleared and destroyed in finally so later tests see neither the fixed position nor
			// the service.
			System.clearProperty("square.location.lat");
			System.clearProperty("square.location.lng");
			service.destroy();
		}
	}
}
