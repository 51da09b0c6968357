/*
 * Drives the account screens against the stub server. Its store holds users, tokens, sessions,
 * follows and faces. Each test starts a screen, types and clicks through the type, click and text
 * helpers, and then waits with await or awaitStarted, because the screens' requests finish after
 * the click returns. Results between screens are handed over by hand with receiveResult, in
 * child-to-parent order. Assertions check toasts, result codes and shown text, the "common" shared
 * preferences, and the store. A few tests use an HttpServer from answerAll, which answers every
 * request with one fixed body and can record request bodies.
 */
package com.zaltador.square2.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.follow.FollowRecommendActivity;
import com.zaltador.square2.activity.login.email.EmailSettingActivity;
import com.zaltador.square2.activity.login.thirdParty.ThirdPartyAuthActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.activity.userinfo.setting.UserSettingActivity;
import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.components.wheellview.WheelView;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.utils.SDCardFileUtil;

import stubserver.Store;

/**
 * Account jobs driven from their screens against the replacement server: log in, register,
 * complete the profile, follow suggestions, third-party sign-in, bind an e-mail, log out, session
 * renewal, and leaving the app.
 */
@Config(qualifiers = "w480dp-h1000dp")
public class AccountJobsTest extends SquareTestBase {

	@Test
	public void logInWithSuggestedMailDomain() throws Exception {
		// The completed address must log in successfully, so user 1's stored mail is set to it
		// first.
		server.store.user("1").email = "xiaoming@qq.com";
		LoginActivity login = start(LoginActivity.class, null);
		AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.et_account);
		account.requestFocus();
		account.setText("xiaoming@q");
		// Filtering of the suggestion adapter finishes later, so the test waits until exactly one
		// suggestion is present.
		await(() -> account.getAdapter().getCount() == 1);
		assertEquals("xiaoming@qq.com", account.getAdapter().getItem(0));
		// the window has no focus here, so the list is opened by hand before the tap on its row
		account.showDropDown();
		settle(100);
		// Selecting row 0 and calling performCompletion replaces the typed text with that
		// suggestion, as a tap on it would.
		account.setListSelection(0);
		account.performCompletion();
		assertEquals("xiaoming@qq.com", account.getText().toString());

		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		await(login::isFinishing);
		// The screen must finish with result 8. The token saved in preferences must map to user 1
		// in the store, and the logged-in flag must be set.
		assertEquals(8, shadowOf(login).getResultCode());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.store.tokens.get(prefs().getString("accesstoken", null)));
		assertTrue(App.Config.IsLogined);
	}

	@Test
	public void logInRefusesMalformedMailAndShowsWrongPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_account, "xiaoming.example.com");
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		// The address format is checked before any request is sent; the empty token map proves
		// that no login reached the server.
		settle(500);
		assertEquals("您输入的邮箱账号格式有误", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.tokens.isEmpty());

		// A well-formed address with the wrong password is refused by the server, so the screen
		// stays open and no token is saved.
		type(login, R.id.et_account, "xiaoming@example.com");
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_login);
		await(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(prefs().getString("accesstoken", null));
	}

	@Test
	public void registerAndLogInWithAmpersandPlusAndEqualsInPassword() throws Exception {
		SignInActivity signIn = start(SignInActivity.class, null);
		type(signIn, R.id.et_account, "xiaohong@163.com");
		// The password contains &, + and =. These would split or alter form fields unless encoded.
		// The store holding it unchanged, and the later login succeeding with it, show that it
		// went through intact both times.
		type(signIn, R.id.et_pwd, "a&b+c=d");
		type(signIn, R.id.et_nick_name, "小红");
		click(signIn, R.id.btn_next);
		awaitStarted(signIn);
		assertEquals("a&b+c=d", server.store.userByEmail("xiaohong@163.com").password);

		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_account, "xiaohong@163.com");
		type(login, R.id.et_pwd, "a&b+c=d");
		click(login, R.id.btn_login);
		await(login::isFinishing);
		assertEquals(8, shadowOf(login).getResultCode());
	}

	/** A network that answers with its own web page (a Wi-Fi sign-in portal) instead of the API. */
	@Test
	public void logInBehindAPortalPageIsANetworkError() throws Exception {
		// Every request gets an HTML page instead of API data, and the screen must report a
		// network error rather than a login failure.
		HttpServer portal = answerAll("<html><body>请先登录无线网络</body></html>", null);
		try {
			LoginActivity login = start(LoginActivity.class, null);
			type(login, R.id.et_account, "xiaoming@example.com");
			type(login, R.id.et_pwd, "123456");
			click(login, R.id.btn_login);
			await(() -> "您的网络状况出问题了".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(login.isFinishing());
			assertNull(prefs().getString("accesstoken", null));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			portal.stop(0);
		}
	}

	@Test
	public void registerLogsInAndOpensProfileStepThenBackLandsInHome() throws Exception {
		prefs().edit().putString("locate_area_id", "501").putString("locate_area_name", "广州市").commit();
		// Built through a controller so the screen can be destroyed at the end.
		ActivityController<DiscoverActivity> discover = Robolectric.buildActivity(DiscoverActivity.class).setup();
		click(discover.get(), R.id.btn_signin);
		Intent toSignIn = awaitStarted(discover.get());
		SignInActivity signIn = start(SignInActivity.class, toSignIn);
		type(signIn, R.id.et_account, "xiaohong@163.com");
		type(signIn, R.id.et_pwd, "abcdef");
		type(signIn, R.id.et_nick_name, "小红");
		click(signIn, R.id.btn_next);
		Intent next = awaitStarted(signIn);
		assertEquals(UserFaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		Store.User u = server.store.userByEmail("xiaohong@163.com");
		assertEquals("小红", u.username);
		assertEquals("abcdef", u.password);
		// The new user's id must be what the saved token maps to, which proves that registration
		// also logged the user in.
		assertEquals(u.id, server.store.tokens.get(prefs().getString("accesstoken", null)));

		// Back on the profile step: the result goes up through the sign-up screen to Discover
		UserFaceActivity face = start(UserFaceActivity.class, next);
		// Back on the profile step. The result travels face → sign-up → Discover through
		// receiveResult, in that order, because each screen reacts to its child's result before
		// passing its own result up.
		face.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(signIn).receiveResult(next, shadowOf(face).getResultCode(), null);
		shadowOf(discover.get()).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), null);
		// Discover must then finish and start MainTabActivity.
		assertTrue(discover.get().isFinishing());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(discover.get()).getNextStartedActivity().getComponent().getClassName());
		discover.destroy();
	}

	@Test
	public void registerShowsTakenMail() throws Exception {
		SignInActivity signIn = start(SignInActivity.class, null);
		type(signIn, R.id.et_account, "ahua@example.com");
		type(signIn, R.id.et_pwd, "abcdef");
		type(signIn, R.id.et_nick_name, "小红");
		click(signIn, R.id.btn_next);
		// The address already belongs to user 2, so the server refuses it. No next screen is
		// started, and the store still holds only its two users.
		await(() -> "此邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signIn).getNextStartedActivityForResult());
		assertEquals(2, server.store.users.size());
	}

	@Test
	public void completeProfileWithDefaultFaceGenderBirthdayAndCity() throws Exception {
		Store.User u = newUser();
		UserFaceActivity face = start(UserFaceActivity.class, null);
		click(face, R.id.layout_user_face);
		// Item 2 of the face chooser opens the grid of default faces.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridView);
		// the default faces come from the face host onto the card
		File third = new File(SDCardFileUtil.getAppSdCardPath() + "UserFace/Big/avatar_003.png");
		// The grid fetches default faces onto the card. The test waits for the third file before
		// tapping position 2, the face that is later saved as avatar_003.png.
		await(third::exists);
		awaitTasks(); // every face the grid asked for is written out
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNotNull(shownBitmap(face));

		click(face, R.id.rb_female);
		click(face, R.id.layout_birthdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based: year 1995, month 4, day 20 shows as 1995-05-20.
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("1995-05-20", text(face, R.id.birthdate_edit));
		click(face, R.id.layout_location);
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) city.findViewById(R.id.wheelViewProvince)).scroll(5, 0);
		((WheelView) city.findViewById(R.id.wheelViewCity)).scroll(1, 0);
		city.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("广东省-深圳市", text(face, R.id.tv_site));

		click(face, R.id.btn_top_right);
		Intent next = awaitStarted(face);
		assertEquals(FollowRecommendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("avatar_003.png", u.face);
		// Choosing female is saved to the store as "0".
		assertEquals("0", u.gender);
		assertEquals("1995-05-20", u.birthday);
		assertEquals("502", u.areaid);
	}

	@Test
	public void completeProfileWithAlbumFace() throws Exception {
		Store.User u = newUser();
		prefs().edit().putString("locate_area_id", "501").putString("locate_area_name", "广州市").commit();
		UserFaceActivity face = start(UserFaceActivity.class, null);
		// With area 501 in preferences, the site field starts on that city, and saving keeps 501.
		assertEquals("广东省-广州市", text(face, R.id.tv_site));
		click(face, R.id.layout_user_face);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery app answers a picture, then the crop app answers it cut to a bitmap
		Intent album = shadowOf(face).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(face).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(face).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(166, 166, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(face).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// An identity comparison: that exact bitmap object must be the one shown.
		await(() -> shownBitmap(face) == cropped);

		click(face, R.id.btn_top_right);
		awaitStarted(face);
		assertEquals("501", u.areaid);
		// The uploaded face is named from "f", the user id and "_". Its stored bytes must decode
		// to a 166-px-wide image that is red at (80, 80).
		assertTrue(u.face, u.face.startsWith("f" + u.id + "_"));
		Bitmap served = BitmapFactory.decodeByteArray(server.store.faces.get(u.face), 0,
				server.store.faces.get(u.face).length);
		assertEquals(166, served.getWidth());
		assertEquals(Color.RED, served.getPixel(80, 80));
	}

	@Test
	public void followAndUnfollowSuggestionsThenDone() throws Exception {
		Store.User u = newUser();
		FollowRecommendActivity follow = start(FollowRecommendActivity.class, null);
		// Both a user row and a group row must appear in the suggestion lists.
		CompoundButton ming = followButton(follow, "小明");
		assertNotNull(followButton(follow, "广州美食会"));
		// Each tap waits for its request. The box state and the store's follow record must agree
		// after both the follow and the unfollow.
		tap(ming);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ming.isChecked());
		assertNotNull(server.store.findFollow(u.id, "1", 1));
		tap(ming);
		assertFalse(ming.isChecked());
		assertNull(server.store.findFollow(u.id, "1", 1));

		click(follow, R.id.btn_top_right);
		assertTrue(follow.isFinishing());
		// Done must finish the screen with result 11.
		assertEquals(11, shadowOf(follow).getResultCode());
	}

	@Test
	public void failedUnfollowKeepsTheBoxChecked() throws Exception {
		Store.User u = newUser();
		CompoundButton ming = followButton(start(FollowRecommendActivity.class, null), "小明");
		tap(ming);
		// the follow ends elsewhere meanwhile, so the server refuses the unfollow
		synchronized (server.store) {
			server.store.follows.remove(server.store.findFollow(u.id, "1", 1));
		}
		// The unfollow fails on the server, so the box must stay checked and keep its unfollow
		// label.
		tap(ming);
		assertEquals("你还没关注TA呢", ShadowToast.getTextOfLatestToast());
		assertTrue(ming.isChecked());
		assertEquals("取消关注", ming.getText().toString());
	}

	@Test
	public void expiredSessionIsRenewedForFollowing() throws Exception {
		Store.User u = newUser();
		// The saved session is removed from the store. The follow must still be recorded, with a
		// new session id saved in preferences that maps to the user.
		String stale = prefs().getString("sessionId", null);
		synchronized (server.store) {
			server.store.sessions.remove(stale);
		}
		tap(followButton(start(FollowRecommendActivity.class, null), "阿花"));
		assertNotNull(server.store.findFollow(u.id, "2", 1));
		String renewed = prefs().getString("sessionId", null);
		assertFalse(stale.equals(renewed));
		assertEquals(u.id, server.store.sessions.get(renewed));
	}

	@Test
	public void areaSaveCarriesTheRenewedSession() throws Exception {
		newUser();
		List<String> bodies = new CopyOnWriteArrayList<String>();
		// Every request is answered with success and sid s-renewed, and request bodies are
		// collected in order.
		HttpServer api = answerAll("{\"error_code\":\"0\",\"sid\":\"s-renewed\"}", bodies);
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			// The task is built directly with a plain activity and a main-looper handler; execute
			// must return 1 within 10 seconds.
			EditUserAreaTask task = new EditUserAreaTask(a, new Handler(Looper.getMainLooper()));
			assertEquals(Integer.valueOf(1), task.execute("areaid=502").get(10, TimeUnit.SECONDS));
			// The last body must begin with the sid from the server's answer, so the task sent at
			// least one request after taking the session from a response.
			assertEquals("sid=s-renewed&areaid=502", bodies.get(bodies.size() - 1));
		} finally {
			api.stop(0);
		}
	}

	@Test
	public void signInWithQqPage() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_bang_qq);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		ThirdPartyAuthActivity auth = start(ThirdPartyAuthActivity.class, next);
		// The WebView is the first child of layout_content's first child.
		ViewGroup content = (ViewGroup) ((ViewGroup) auth.findViewById(R.id.layout_content)).getChildAt(0);
		WebView web = (WebView) content.getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://auth.square.example/login/qq", page);
		// the page is not rendered here: fetch it, follow its link and hand the redirect it answers
		// to the screen's web client, as the WebView would
		Matcher link = Pattern.compile("href=\"([^\"]+)\"")
				.matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(link.find());
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), link.group(1)).openConnection();
		// Redirects are not followed, so the Location header can be read and passed to the
		// screen's web client.
		c.setInstanceFollowRedirects(false);
		String redirect = c.getHeaderField("Location");
		c.disconnect();
		// true means the screen handled the redirect itself. It must then finish with result 5,
		// show the success toast and set the logged-in flag.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		settle(200);
		assertTrue(auth.isFinishing());
		assertEquals(5, shadowOf(auth).getResultCode());
		assertEquals("身份验证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(App.Config.IsLogined);

		// the e-mail step follows; 以后再说 ends the login
		shadowOf(login).receiveResult(next, 5, null);
		assertFalse(login.isFinishing());
		Intent mail = shadowOf(login).getNextStartedActivityForResult().intent;
		EmailSettingActivity bind = start(EmailSettingActivity.class, mail);
		click(bind, R.id.btn_nothanks);
		assertTrue(bind.isFinishing());
		// The skip result goes up, and login finishes with 8. Preferences must then hold the qq
		// account type and the user id that the saved token maps to.
		shadowOf(login).receiveResult(mail, shadowOf(bind).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(8, shadowOf(login).getResultCode());
		String userId = server.store.tokens.get(prefs().getString("accesstoken", null));
		assertEquals("qq:QQ用户", server.store.user(userId).provider);
		assertEquals(userId, prefs().getString("userId", null));
		assertEquals("qq", prefs().getString("accountType", null));
	}

	@Test
	public void twoSignInPagesKeepTheirOwnBusyDialogs() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_bang_qq);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		start(ThirdPartyAuthActivity.class, next);
		// The first sign-in page's busy dialog is kept before a second page opens. The focus call,
		// the message and the running animation checks show that it still drives its own views.
		Dialog first = ShadowDialog.getLatestDialog();
		start(ThirdPartyAuthActivity.class, next);
		first.onWindowFocusChanged(true);
		((CustomProgressDialog) first).setContentMsg("登录中...");
		assertTrue(((AnimationDrawable) first.findViewById(R.id.iv_loading_view).getBackground()).isRunning());
		assertEquals("登录中...", ((TextView) first.findViewById(R.id.tv_loading_msg)).getText().toString());
	}

	@Test
	public void bindMailAfterThirdPartySignInThenLogInWithIt() throws Exception {
		// A user with no mail or password, which the QQ sign-in stands for here.
		Store.User u = server.store.addUser(null, null, "QQ用户");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_bang_qq);
		Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
		loginAs(u.id); // as the sign-in page's redirect stores it
		shadowOf(login).receiveResult(auth, 5, null);
		Intent mail = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(EmailSettingActivity.class.getName(), mail.getComponent().getClassName());
		EmailSettingActivity bind = start(EmailSettingActivity.class, mail);
		type(bind, R.id.et_email, "qq.user.qq.com");
		type(bind, R.id.et_password1, "abcdef");
		type(bind, R.id.et_password2, "abcdef");
		click(bind, R.id.btn_next);
		// A malformed mail and then mismatched passwords are each refused with a toast, before the
		// store changes.
		assertEquals("您输入的邮箱账号格式有误", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_email, "qq.user@qq.com");
		type(bind, R.id.et_password2, "abcdeg");
		click(bind, R.id.btn_next);
		assertEquals("密码前后不一致！", ShadowToast.getTextOfLatestToast());
		assertNull(u.email);
		type(bind, R.id.et_password2, "abcdef");
		click(bind, R.id.btn_next);
		await(bind::isFinishing);
		assertEquals("邮箱绑定成功！", ShadowToast.getTextOfLatestToast());
		// After a valid bind the store holds the mail. A fresh login with that mail and password
		// maps the token to the same user.
		assertEquals("qq.user@qq.com", u.email);
		shadowOf(login).receiveResult(mail, shadowOf(bind).getResultCode(), null);
		assertEquals(8, shadowOf(login).getResultCode());

		LoginActivity again = start(LoginActivity.class, null);
		type(again, R.id.et_account, "qq.user@qq.com");
		type(again, R.id.et_pwd, "abcdef");
		click(again, R.id.btn_login);
		await(again::isFinishing);
		assertEquals(u.id, server.store.tokens.get(prefs().getString("accesstoken", null)));
	}

	@Test
	public void logOutFromSettingsBackToGuestDiscover() throws Exception {
		loginAs("1");
		// as a sign-up on this phone left them
		prefs().edit().putString("email", "xiaoming@example.com").putString("nickName", "小明")
				.putString("accountType", "nomal_account").commit();
		MainTabActivity main = start(MainTabActivity.class, null);
		// Waits for the feed first, so no feed load is still running when logging out.
		awaitFeed(main);
		UserSettingActivity settings = start(UserSettingActivity.class, null);
		click(settings, R.id.tv_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// After the confirm, main must finish with 7, the service stop must be recorded, the token
		// cleared and the logged-in flag reset.
		await(main::isFinishing);
		assertEquals(7, shadowOf((Activity) main).getResultCode());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(SquareService.class.getName(), stopped.getComponent().getClassName());
		assertNull(prefs().getString("accesstoken", null));
		assertFalse(App.Config.IsLogined);

		Intent home = shadowOf((Activity) main).getNextStartedActivity();
		ActivityController<DiscoverActivity> discover = Robolectric
				.buildActivity(DiscoverActivity.class, home).setup();
		// Main's next start opens the guest Discover, with its login button shown. The login
		// screen it opens must be prefilled with the saved mail.
		assertEquals(View.VISIBLE, discover.get().findViewById(R.id.btn_login).getVisibility());
		click(discover.get(), R.id.btn_login);
		LoginActivity login = start(LoginActivity.class, awaitStarted(discover.get()));
		assertEquals("xiaoming@example.com", text(login, R.id.et_account));
		// a guest's Discover waits for a location fix; leaving it ends the wait
		discover.destroy();
	}

	@Test
	public void backOnHomeTabLeavesTheApp() throws Exception {
		loginAs("1");
		MainTabActivity main = start(MainTabActivity.class, null);
		awaitFeed(main);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		// Back is sent to the embedded home-tab activity, not to main; main must then finish with
		// result 1.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(main::isFinishing);
		assertEquals(1, shadowOf((Activity) main).getResultCode());
	}

	// ---- helpers ----

	private Store.User newUser() {
		// Adds a user to the store and logs the app in as that user.
		Store.User u = server.store.addUser("xiaohong@163.com", "abcdef", "小红");
		loginAs(u.id);
		return u;
	}

	/** Waits until the home tab shows the seed post, so no feed load is left running. */
	private static void awaitFeed(Activity main) throws Exception {
		await(() -> visibleTexts(main.getWindow().getDecorView())
				.contains("天河城附近有什么好吃的茶餐厅？"));
	}

	private static SharedPreferences prefs() {
		// Mode 0 is private; this is the file the assertions read tokens, sessions and the area
		// from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("common", 0);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap shownBitmap(Activity a) {
		Object d = ((ImageView) a.findViewById(R.id.iv_user_face)).getDrawable();
		// Null until a bitmap drawable is set, so polling comparisons and assertNotNull work
		// before any face is shown.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static Intent awaitStarted(final Activity a) throws Exception {
		// Peek does not remove the intent, so the await can poll; get then removes it, so a later
		// call sees only newer starts.
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The follow button on the suggestion row that shows the name, once the lists are in. */
	private static CompoundButton followButton(Activity a, String name) throws Exception {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandableListView);
		// A one-element array, because the lambda cannot assign a local variable.
		View[] row = new View[1];
		await(() -> {
			// Only rows currently laid out are children, so a suggestion is found only once its
			// row is on screen.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
				if (tv != null && name.equals(tv.getText().toString())) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return (CompoundButton) row[0].findViewById(R.id.btn_follow);
	}

	/** Taps a follow button and waits until its task has answered (it is disabled meanwhile). */
	private static void tap(CompoundButton b) throws Exception {
		b.performClick();
		await(b::isEnabled);
	}
}
