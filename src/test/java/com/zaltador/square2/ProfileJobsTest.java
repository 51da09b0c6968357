package com.zaltador.square2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.activity.privateMsg.PrivateInfoListActivity;
import com.zaltador.square2.activity.userinfo.followinfo.FollowInfoActivity;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.vo.user.UserInfo;

/** Profile jobs: own and other profiles, follow lists, editing the profile, frequent places. */
public class ProfileJobsTest extends SquareTestBase {

	private static String texts(Activity a) {
		return visibleTexts(a.getWindow().getDecorView()).toString();
	}

	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProfileShowsHeaderCountsPostsAndRefreshes() throws Exception {
		loginAs("1");
		final ProfileActivity a = start(ProfileActivity.class, null);
		await(() -> texts(a).contains("天河城附近有什么好吃的茶餐厅？"));
		assertEquals("小明", text(a, R.id.tv_user_name));
		assertEquals("广东省-广州市", text(a, R.id.tv_location_text));
		assertEquals("爱吃爱玩", text(a, R.id.tv_sign_text));
		assertEquals("1", text(a, R.id.tv_follow));
		assertEquals("1", text(a, R.id.tv_follower));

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
		loginAs("2");
		final ProfileActivity a = start(ProfileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("square2://user_detail/?id=1")));
		final CheckBox follow = (CheckBox) a.findViewById(R.id.btn_follow);
		await(() -> follow.isChecked() && texts(a).contains("天河城附近有什么好吃的茶餐厅？"));
		assertEquals("小明", text(a, R.id.tv_user_name));
		assertEquals("取消关注", follow.getText().toString());

		follow.performClick();
		await(() -> server.store.findFollow("2", "1", 1) == null && follow.isEnabled());
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		await(() -> server.store.findFollow("2", "1", 1) != null && follow.isEnabled());
		assertEquals("取消关注", follow.getText().toString());

		a.findViewById(R.id.btn_buttom).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PrivateInfoListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", ((UserInfo) chat.getSerializableExtra("extra")).getId());
	}

	@Test
	public void followerListPagesShowsFollowStateAndFollowsFromARow() throws Exception {
		synchronized (server.store) {
			for (int i = 3; i <= 23; i++) {
				server.store.follow(server.store.addUser(null, null, "用户" + i).id, "1", 1);
			}
			server.store.follow("1", "23", 1);
		}
		loginAs("1");
		final FollowInfoActivity a = start(FollowInfoActivity.class,
				new Intent("square.intent.action.FollowerList").putExtra("extra", "1"));
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1);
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

		row.findViewById(R.id.iv_user_face).performClick();
		assertEquals(Uri.parse("square2://user_detail/?id=22"), shadowOf(a).getNextStartedActivity().getData());

		list.performItemClick(null, 21, 0);
		await(() -> list.getAdapter().getCount() == 24);
		list.setSelection(23);
		await(() -> texts(a).contains("阿花"));
	}
}
