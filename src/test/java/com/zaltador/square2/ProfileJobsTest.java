/*
 * Robolectric tests for the profile, follow-list, edit-profile and frequent-place screens, each
 * run against the stub server from SquareTestBase. A test logs a seed user in with loginAs, starts
 * an activity, then polls with await while the main looper runs, and checks both the views and
 * server.store. Data the server's own threads may be reading is changed inside a lock on
 * server.store. Network failure is simulated by pointing http.proxyPort at a closed port, and
 * server.useAsProxy() restores the stub server.
 */
package com.zaltador.square2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import com.zaltador.square2.activity.login.area.AddressSettingActivity;
import com.zaltador.square2.activity.privateMsg.PrivateInfoListActivity;
import com.zaltador.square2.activity.userinfo.EditUserInfoActivity;
import com.zaltador.square2.activity.userinfo.followinfo.FollowInfoActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.components.wheellview.WheelView;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

/** Profile jobs: own and other profiles, follow lists, editing the profile, frequent places. */
public class ProfileJobsTest extends SquareTestBase {

	private static String texts(Activity a) {
		return visibleTexts(a.getWindow().getDecorView()).toString();
	}

	/**
	 * ListView keeps children only for on-screen rows, so the adapter position is shifted by the
	 * first visible position; e.g. with position 3 visible first, position 5 is child 2.
	 */
	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Assumes the id names a TextView in a's content view; any other view fails the cast.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProfileShowsHeaderCountsPostsAndRefreshes() throws Exception {
		// With no intent the profile screen shows the logged-in user's own profile, which is what
		// the seed texts below check.
		loginAs("1");
		final ProfileActivity a = start(ProfileActivity.class, null);
		// The seeded post appearing marks the end of the profile load, so the header fields are
		// filled by now.
		await(() -> texts(a).contains("天河城附近有什么好吃的茶餐厅？"));
		assertEquals("小明", text(a, R.id.tv_user_name));
		assertEquals("广东省-广州市", text(a, R.id.tv_location_text));
		assertEquals("爱吃爱玩", text(a, R.id.tv_sign_text));
		assertEquals("1", text(a, R.id.tv_follow));
		assertEquals("1", text(a, R.id.tv_follower));

		// The server threads read the store concurrently. The added follow takes user 1's follow
		// count from 1 to 2, and the new post must appear after the refresh.
		synchronized (server.store) {
			server.store.follow("1", "2", 1);
			server.store.addAsk(server.store.user("1"), "周末去哪里爬山？", null, Collections.<String>emptyList(),
					Collections.<Integer>emptyList(), Collections.<String>emptyList(),
					Collections.<String>emptyList(), null);
		}
		a.findViewById(R.id.btn_top_right).performClick();
		await(() -> texts(a).contains("周末去哪里爬山？"));
		assertEquals("2", text(a, R.id.tv_follow));
	}

	@Test
	public void otherProfileFollowsUnfollowsAndOpensPrivateChat() throws Exception {
		// User 2 views user 1 through the user-detail deep link, and the seed data has 2 already
		// following 1.
		loginAs("2");
		final ProfileActivity a = start(ProfileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("square2://user_detail/?id=1")));
		final CheckBox follow = (CheckBox) a.findViewById(R.id.btn_follow);
		// Waits for both the follow state and the posts, since the two arrive independently.
		await(() -> follow.isChecked() && texts(a).contains("天河城附近有什么好吃的茶餐厅？"));
		assertEquals("小明", text(a, R.id.tv_user_name));
		assertEquals("取消关注", follow.getText().toString());

		follow.performClick();
		// The button is disabled while its request is in flight, so the wait includes isEnabled
		// before the label is checked.
		await(() -> server.store.findFollow("2", "1", 1) == null && follow.isEnabled());
		assertEquals("关注", follow.getText().toString());
		// with no answer from the server the follow is undone and the button usable again
		ServerSocket gone = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		// Closing the socket after reading its port leaves a port nothing listens on, so requests
		// through the proxy are refused.
		gone.close();
		follow.performClick();
		await(() -> follow.isEnabled());
		assertFalse(follow.isChecked());
		assertEquals("关注", follow.getText().toString());
		// Restores http.proxyPort to the stub server before the real follow.
		server.useAsProxy();
		follow.performClick();
		await(() -> server.store.findFollow("2", "1", 1) != null && follow.isEnabled());
		assertEquals("取消关注", follow.getText().toString());
		// The same dead port is reused; a failed unfollow must leave the box checked with the
		// unfollow label.
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		follow.performClick();
		await(() -> follow.isEnabled());
		assertTrue(follow.isChecked());
		assertEquals("取消关注", follow.getText().toString());
		server.useAsProxy();

		// The bottom button opens the private chat and passes the viewed user as a serializable
		// "extra".
		a.findViewById(R.id.btn_buttom).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PrivateInfoListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", ((UserInfo) chat.getSerializableExtra("extra")).getId());
	}

	@Test
	public void ownReplyWhoseQuestionIsGoneOpensItself() throws Exception {
		Store s = server.store;
		// Builds a reply from user 1 to a question of user 2, then deletes the question, so the
		// profile lists a reply with no parent.
		Store.Ask question = s.addAsk(s.user("2"), "哪里能租到自行车？", null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), null);
		final Store.Ask reply = s.addReply(s.user("1"), question, "地铁站旁边就有");
		s.asks.remove(question.id);
		loginAs("1");
		final ProfileActivity a = start(ProfileActivity.class, null);
		await(() -> texts(a).contains(reply.content));
		ListView list = (ListView) a.findViewById(R.id.pagerListView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(reply.content)) {
				list.getChildAt(i).performClick();
			}
		}
		// The opened detail carries the reply's own id, not the missing question's.
		assertEquals(reply.id, ((DetailInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("extra")).getId());
	}

	@Test
	public void followerListPagesShowsFollowStateAndFollowsFromARow() throws Exception {
		synchronized (server.store) {
			// Users 3 to 23 each follow user 1. Only 23 is followed back, so its row alone starts
			// with the unfollow label.
			for (int i = 3; i <= 23; i++) {
				server.store.follow(server.store.addUser(null, null, "用户" + i).id, "1", 1);
			}
			server.store.follow("1", "23", 1);
		}
		loginAs("1");
		final FollowInfoActivity a = start(FollowInfoActivity.class,
				new Intent("square.intent.action.FollowerList").putExtra("extra", "1"));
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1);
		// The first page, including the header row, fills the adapter to 22 entries.
		await(() -> list.getAdapter().getCount() == 22 && texts(a).contains("用户22"));
		// rows: header, then 用户23 (followed back: 取消关注), 用户22 (关注), ...
		assertEquals("取消关注", ((TextView) row(list, 1).findViewById(R.id.btn_follow)).getText());
		View row = row(list, 2);
		list.performItemClick(row, 2, 0);
		final CheckBox follow = (CheckBox) row.findViewById(R.id.btn_follow);
		assertEquals("关注", follow.getText());
		follow.performClick();
		await(() -> server.store.findFollow("1", "22", 1) != null && follow.isEnabled());
		assertEquals("取消关注", follow.getText());
		// drawn anew (scrolled away and back), the row keeps what the user set
		CheckBox redrawn = (CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.btn_follow);
		assertTrue(redrawn.isChecked());
		assertEquals("取消关注", redrawn.getText());

		// The face opens the user-detail deep link with that row's user id, here 22.
		row.findViewById(R.id.iv_user_face).performClick();
		assertEquals(Uri.parse("square2://user_detail/?id=22"), shadowOf(a).getNextStartedActivity().getData());

		// Position 21 is the last adapter position at count 22; tapping it loads the next page,
		// raising the count to 24.
		list.performItemClick(null, 21, 0);
		await(() -> list.getAdapter().getCount() == 24);
		// Scrolling to the last position gets that row drawn, so its text becomes visible to
		// texts().
		list.setSelection(23);
		await(() -> texts(a).contains("阿花"));
		// pulled down again, the list starts over at the first page
		list.setSelection(0);
		settle(0);
		// The gesture starts at the list top (selection 0, laid out by settle): down at y 5, ten
		// moves of 40 px every 20 ms to y 405, up at 220 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 5 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 405, 0));
		// After the pull the list holds only the first page again, 22 entries with user 23 back on
		// top.
		await(() -> list.getAdapter().getCount() == 22 && texts(a).contains("用户23"));
	}

	@Test
	public void followListLeftWithBackLeavesNoReceiver() throws Exception {
		loginAs("1");
		ActivityController<FollowInfoActivity> follows = Robolectric.buildActivity(FollowInfoActivity.class,
				new Intent("square.intent.action.FollowList").putExtra("extra", "1")).setup();
		follows.get().onBackPressed();
		// onBackPressed only finishes the activity; the controller then runs the remaining
		// lifecycle callbacks so the receiver is unregistered.
		follows.pause().stop().destroy();
		// No receiver for the back-home action may stay registered once the follow list is gone.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("square.intent.action.BackHome")).isEmpty());
	}

	@Test
	public void followRowWithoutIntroOrFaceShowsNoneOfTheRowBefore() throws Exception {
		Store.User bare = server.store.addUser(null, null, "用户3");
		// Clears both fields after creation, so the row must handle null intro and null face.
		bare.introduce = null;
		bare.face = null;
		server.store.follow("1", bare.id, 1);
		loginAs("1");
		final FollowInfoActivity a = start(FollowInfoActivity.class,
				new Intent("square.intent.action.FollowList").putExtra("extra", "1"));
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1);
		await(() -> texts(a).contains("用户3") && texts(a).contains("分享广州的好吃的"));
		// The followed group and the bare user occupy positions 1 and 2 in either order. group is
		// the group's position, so 3 - group is the user's; e.g. group first gives group 1 and
		// user 2.
		int group = texts(a).indexOf("广州美食会") < texts(a).indexOf("用户3") ? 1 : 2;
		// The group's row is passed as convertView for the user's row, as the list does when
		// recycling, so any intro or face left from the group would show.
		View drawn = list.getAdapter().getView(3 - group, list.getAdapter().getView(group, null, list), list);
		assertEquals("用户3", ((TextView) drawn.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("", ((TextView) drawn.findViewById(R.id.tv_intro)).getText().toString());
		// A null face falls back to the small default face drawable.
		assertEquals(R.drawable.img_user_face_small,
				shadowOf(((ImageView) drawn.findViewById(R.id.iv_user_face)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editProfileUploadsFaceAndSavesFieldsShownOnProfile() throws Exception {
		loginAs("2");
		final ProfileActivity profile = start(ProfileActivity.class, null);
		await(() -> "阿花".equals(text(profile, R.id.tv_user_name)));
		assertNotNull(((TextView) profile.findViewById(R.id.tv_user_name)).getCompoundDrawables()[2]);
		profile.findViewById(R.id.layout_user_info).performClick();
		Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
		final EditUserInfoActivity a = start(EditUserInfoActivity.class, editIntent);
		await(() -> "阿花".equals(text(a, R.id.et_user_name)));

		// face: album, then the crop app returns the picture
		a.findViewById(R.id.layout_user_face).performClick();
		// Item 1 of the picture-source dialog is the album; the picked content URI then triggers a
		// crop request, answered with a 166 px bitmap in "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap face = Bitmap.createBitmap(166, 166, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		// Gives the face upload time to run before saving.
		settle(1000);

		EditText name = (EditText) a.findViewById(R.id.et_user_name);
		name.setText("仔");
		a.findViewById(R.id.btn_top_right).performClick();
		// A one-character name is refused with a toast before anything is sent.
		assertEquals("请输入两位长度以上的呢称", ShadowToast.getTextOfLatestToast());
		name.setText("花花");
		a.findViewById(R.id.rb_male).performClick();
		((EditText) a.findViewById(R.id.et_intorduce)).setText("喜欢爬山");
		a.findViewById(R.id.tv_birthdate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		date.updateDate(1991, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		a.findViewById(R.id.tv_site).performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// the province wheel: 直辖市, 江苏省, 浙江省, 福建省, 湖北省, 广东省, 四川省; its first city 成都市
		((WheelView) cities.findViewById(R.id.wheelViewProvince)).setCurrentItem(6);
		cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		assertEquals("四川省-成都市", text(a, R.id.tv_site));
		assertEquals("1991-05-20", text(a, R.id.tv_birthdate));

		a.findViewById(R.id.btn_top_right).performClick();
		// The editor finishes only after the server accepts the save, so the store is up to date
		// here.
		await(() -> a.isFinishing());
		Store.User u = server.store.user("2");
		assertEquals("花花", u.username);
		assertEquals("1", u.gender);
		assertEquals("1991-05-20", u.birthday);
		assertEquals("喜欢爬山", u.introduce);
		assertEquals("511", u.areaid);
		assertTrue(u.face.startsWith("f2_") && server.store.faces.containsKey(u.face));

		// Robolectric does not pass results between separately started activities, so the editor's
		// code and intent are handed to the profile by hand.
		shadowOf(profile).receiveResult(editIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await(() -> "花花".equals(text(profile, R.id.tv_user_name)));
		assertNull(((TextView) profile.findViewById(R.id.tv_user_name)).getCompoundDrawables()[2]);
		assertEquals("四川省-成都市", text(profile, R.id.tv_location_text));
		assertEquals("喜欢爬山", text(profile, R.id.tv_sign_text));
	}

	/** Taps the row, spins the district wheel by districtSteps and the circle wheel to circle, then names the place. */
	private static void choosePlace(ListView list, int position, int districtSteps, int circle, String title)
			throws Exception {
		// Cleared so the wait below sees the dialog this tap opens, not one from an earlier call.
		ShadowAlertDialog.reset();
		// Passes the position as the row id as well.
		list.performItemClick(row(list, position), position, position);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		// Turning the district wheel loads that district's circles in the background, and
		// awaitTasks lets the circle wheel hold the new list before an item is picked.
		if (districtSteps > 0) {
			((WheelView) wheels.findViewById(R.id.wheelViewProvince)).scroll(districtSteps, 0);
			awaitTasks();
		}
		((WheelView) wheels.findViewById(R.id.wheelViewCity)).setCurrentItem(circle);
		// Confirming the area opens a second dialog whose view is a plain EditText for the place's
		// name.
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText(title);
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
	}

	@Test
	public void frequentPlacesAreAddedChangedAndDeleted() throws Exception {
		loginAs("1");
		// The "extra" passed in is the area id the screen starts from.
		AddressSettingActivity a = start(AddressSettingActivity.class, new Intent().putExtra("extra", "501"));
		final ListView list = (ListView) a.findViewById(R.id.areaList);
		await(() -> list.getCount() == 2);
		choosePlace(list, 0, 0, 1, "公司");
		// The footer adds an empty place row at position 1.
		a.findViewById(R.id.address_setting_foot).performClick();
		settle(0);
		choosePlace(list, 1, 1, 0, "家");
		// The leading label and the save button come before the two places and their
		// district-circle texts.
		assertTrue(texts(a), texts(a).contains("[添加常用地, 保 存, 公司, 天河区-珠江新城, 家, 越秀区-北京路"));
		a.findViewById(R.id.btn_top_right).performClick();
		final AddressSettingActivity saved = a;
		await(() -> saved.isFinishing());
		assertEquals("常用地设置成功！", ShadowToast.getTextOfLatestToast());
		// Both places reach the server on save; the first keeps the name and the district and
		// circle ids chosen for it.
		assertEquals(2, server.store.places.size());
		Store.Place work = server.store.places.get(0);
		assertEquals("公司|10001|20002", work.address + "|" + work.district_areaid + "|" + work.business_areaid);

		a = start(AddressSettingActivity.class, new Intent().putExtra("extra", "501"));
		final ListView again = (ListView) a.findViewById(R.id.areaList);
		await(() -> again.getCount() == 3);
		// Renames nothing but changes the work place's circle to the first one in its district.
		choosePlace(again, 0, 0, 0, "公司");
		// the long press is consumed, so no tap follows it to open the area chooser
		assertTrue(again.getOnItemLongClickListener().onItemLongClick(again, row(again, 1), 1, 1));
		// Item 0 of the long-press menu deletes the place, removing its row and its server entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> again.getCount() == 2);
		assertEquals(1, server.store.places.size());
		// Five taps on top of the remaining place hit the limit of five, which the toast reports.
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.address_setting_foot).performClick();
		}
		assertEquals("最多能设置5个常用地", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_top_right).performClick();
		final AddressSettingActivity changed = a;
		await(() -> changed.isFinishing());
		// The save updated this same Place object in the store rather than adding a new one, so
		// its circle id and name changed in place.
		assertEquals("公司|20001|天河城", work.address + "|" + work.business_areaid + "|" + work.business_name);
		assertEquals(1, server.store.places.size());
	}

	@Test
	public void placeAreasLoadAgainAfterAFailedQuery() throws Exception {
		loginAs("1");
		AddressSettingActivity a = start(AddressSettingActivity.class, new Intent().putExtra("extra", "501"));
		final ListView list = (ListView) a.findViewById(R.id.areaList);
		await(() -> list.getCount() == 2);
		// Every request now gets an error reply, so the area query behind the row tap fails.
		HttpServer failing = answerAll("{\"error_code\":\"1\",\"error_message\":\"error 1\"}", null);
		try {
			ShadowAlertDialog.reset();
			list.performItemClick(row(list, 0), 0, 0);
			awaitTasks();
			// A failed query opens no wheel dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			failing.stop(0);
		}
		server.useAsProxy();
		// The same row must now query again and succeed, so the earlier failure was not kept as a
		// loaded result.
		choosePlace(list, 0, 0, 1, "公司");
		assertTrue(texts(a), texts(a).contains("公司, 天河区-珠江新城"));
	}
}
