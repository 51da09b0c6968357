/*
 * Tests the posting screens end to end against the stub server. Each test logs in, starts
 * activities with Robolectric and plays the user's taps. It passes each intent started for a
 * result on to the activity it targets, then feeds that activity's result back to the opener with
 * returnResult. A post counts as done once the score toast shows; the newest ask in `server.store`
 * is then checked for content, tags, targets and picture. Pictures are red PNG files written to
 * the cache directory and answered as album or camera results, with MediaScanner standing in for
 * the media provider on the camera path.
 */
package com.zaltador.square2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.dynamic.DynamicActivity;
import com.zaltador.square2.activity.login.LoginActivity;
import com.zaltador.square2.activity.picture.PictureHandleActivity;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.post.group.EditGroupsActivity;
import com.zaltador.square2.activity.post.tag.TagsEditActivity;
import com.zaltador.square2.activity.replylist.ReplyActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.db.dao.UserInfoDao;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.user.UserInfo;

import stubserver.Store;

/** Posting jobs: plain and photo posts, help targets, tags, drafts, shares and forwards. */
public class PostJobsTest extends SquareTestBase {

	@Test
	public void postFromTheInputBar() throws Exception {
		loginAs("1");
		DynamicActivity feed = start(DynamicActivity.class, null);
		await(() -> feedContents(feed).size() > 0);
		feed.findViewById(R.id.tv_input).performClick();
		Intent postReq = shadowOf(feed).getNextStartedActivityForResult().intent;
		// Android answers a new-task start for a result at once with RESULT_CANCELED.
		assertEquals(0, postReq.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		PostActivity post = start(PostActivity.class, postReq);
		EditText text = (EditText) post.findViewById(R.id.et_question_body);

		// The checks run in a fixed order. Empty text gives the first toast, text with "&" the
		// second, and valid text with no help target the third.
		post.findViewById(R.id.btn_top_right).performClick();
		assertEquals("请填写发布的内容", ShadowToast.getTextOfLatestToast());
		text.setText("今天天气 & 不错");
		post.findViewById(R.id.btn_top_right).performClick();
		assertEquals("发布内容含有非法字符", ShadowToast.getTextOfLatestToast());
		text.setText("今天天气不错");
		post.findViewById(R.id.btn_top_right).performClick();
		assertEquals("请选择求助的对象", ShadowToast.getTextOfLatestToast());

		// Switches from a help request to a plain post. This hides the help target row, so the
		// target check no longer blocks sending.
		post.findViewById(R.id.btn_to_post).performClick();
		assertEquals(View.GONE, post.findViewById(R.id.tv_help).getVisibility());
		// The keyboard shrinks the window: the emoticon bar floats above it; with its box ticked,
		// the closing keyboard leaves the emoticon panel in its place.
		post.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 300);
		settle(200);
		// The emoticon bar is a floating window, the last one added to the window manager.
		View bar = windows().get(windows().size() - 1);
		bar.findViewById(R.id.btn_add_expression).performClick();
		// Restoring full height stands for the keyboard closing; with the emoticon box ticked, the
		// panel takes its place.
		post.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		settle(200);
		GridView emoticons = findGrid(bar);
		// The first emoticon appends "[微笑]" to the text.
		emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
		assertEquals("今天天气不错[微笑]", text.getText().toString());

		post.findViewById(R.id.btn_top_right).performClick();
		// The screen finishes with result code 13, the code the feed is then handed so that it
		// reloads.
		assertEquals(13, shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
		awaitPosted();
		assertEquals("今天天气不错[微笑]", lastAsk().content);
		shadowOf(feed).receiveResult(postReq, 13, null);
		await(() -> feedContents(feed).contains("今天天气不错[微笑]"));
	}

	@Test
	public void quickPhotoPost() throws Exception {
		loginAs("1");
		DynamicActivity feed = start(DynamicActivity.class, null);
		await(() -> feedContents(feed).size() > 0);
		// Registers MediaScanner under the media authority, so the camera path's call lands there
		// and records which file the photo must be written to.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		feed.findViewById(R.id.btn_camera).performClick();
		// Item 0 of the picture-source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera by writing a 400x300 photo to the recorded file.
		writePng(MediaScanner.scanned, 400, 300);
		shadowOf(feed).receiveResult(camera, Activity.RESULT_OK, null);

		// Turning right makes the 400x300 photo 300x400.
		turnAndConfirm(feed, R.id.btn_roate_right);

		Intent postReq = shadowOf(feed).getNextStartedActivityForResult().intent;
		PostActivity post = start(PostActivity.class, postReq);
		// A quick photo post comes with the 随手拍 tag already set.
		assertEquals("标签 : 随手拍", ((TextView) post.findViewById(R.id.tv_tags)).getText().toString());
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_add_img).getVisibility());
		// the text goes in the multipart body as it is typed
		((EditText) post.findViewById(R.id.et_question_body)).setText("路边的花开了，1+1=2，100%好看");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("路边的花开了，1+1=2，100%好看", lastAsk().content);
		Store.Ask ask = lastAsk();
		assertEquals(Arrays.asList("随手拍"), tagNames(ask));
		// turned upright, then scaled to the 240-pixel upload width off Wi-Fi
		java.awt.image.BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.store.images.get(ask.picture)));
		// Off Wi-Fi the 300x400 picture is scaled to width 240: 240/300 = 0.8, and 400 * 0.8 =
		// 320.
		assertEquals(240, sent.getWidth());
		assertEquals(320, sent.getHeight());

		returnResult(feed, postReq, post);
		await(() -> feedContents(feed).contains("路边的花开了，1+1=2，100%好看"));
		View row = feedAdapter(feed).getView(0, null, (ListView) feed.findViewById(R.id.pullToRefreshListView1));
		ImageView picture = (ImageView) row.findViewById(R.id.iv_picture);
		// the loading placeholder is a BitmapDrawable subclass; the fetched picture a plain one
		await(() -> picture.getDrawable().getClass() == BitmapDrawable.class);
	}

	@Test
	public void helpRequestToAGroupAndTwoUsers() throws Exception {
		// A third user, so that three help targets can be chosen.
		Store.User qiang = server.store.addUser("aqiang@example.com", "123456", "阿强");
		loginAs("1");
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.tv_help).performClick();
		Intent helpReq = shadowOf(post).getNextStartedActivityForResult().intent;
		EditGroupsActivity targets = start(EditGroupsActivity.class, helpReq);
		ListView list = (ListView) targets.findViewById(R.id.list_groups);
		// Three entries are listed before anything is typed; the first is the group the post must
		// name.
		await(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		SequenceGroup chosen = (SequenceGroup) targets.findViewById(R.id.sequenceGroup1);
		// Typing a name starts a search. The wait ends when one suggestion is listed and the
		// progress bar is hidden.
		chosen.getmEditText().setText("阿花");
		await(() -> list.getAdapter().getCount() == 1
				&& targets.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		list.performItemClick(null, 0, 0);
		// a third target picked from the user suggestions leaves no input box behind
		chosen.getmEditText().setText("阿强");
		await(() -> list.getAdapter().getCount() == 1
				&& targets.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		list.performItemClick(null, 0, 0);
		// With three targets chosen, a fourth pick is refused with a toast.
		list.performItemClick(null, 1, 0);
		assertEquals("最多只能选3个对象", ShadowToast.getTextOfLatestToast());
		targets.findViewById(R.id.btn_top_right).performClick();
		returnResult(post, helpReq, targets);

		assertEquals("求助对象 : 广州美食会 阿花 阿强 ",
				((TextView) post.findViewById(R.id.tv_help)).getText().toString());
		EditText text = (EditText) post.findViewById(R.id.et_question_body);
		// The text is prefilled with an "@" for each target, ending in "求助: ".
		assertEquals("向 @广州美食会 @阿花 @阿强 求助: ", text.getText().toString());
		post.findViewById(R.id.btn_top_right).performClick();
		// Only the prefix is there, so the post is refused until a question is appended.
		assertEquals("请输入你的求助问题", ShadowToast.getTextOfLatestToast());
		text.append("附近哪里有早茶？");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("向 @广州美食会 @阿花 @阿强 求助: 附近哪里有早茶？", lastAsk().content);
		Store.Ask ask = lastAsk();
		// The group goes to groupIds and the two users to toUserIds, in the order picked.
		assertEquals(Arrays.asList("1"), ask.groupIds);
		assertEquals(Arrays.asList("2", qiang.id), ask.toUserIds);
		assertEquals(Arrays.asList("美食"), tagNames(ask));
		// the user the server suggested is kept for the next search
		List<String> saved = new ArrayList<String>();
		for (UserInfo u : UserInfoDao.getInstance(post).getAllUser()) {
			saved.add(u.getUsername());
		}
		assertEquals(Arrays.asList("阿花", "阿强"), saved);
	}

	@Test
	public void helpTargetSearchSendsTheWholeName() throws Exception {
		// The "&" in the name checks that the search sends the whole name, not just the part
		// before it.
		server.store.addUser("aqiang@example.com", "123456", "阿&强");
		loginAs("1");
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.tv_help).performClick();
		EditGroupsActivity targets = start(EditGroupsActivity.class,
				shadowOf(post).getNextStartedActivityForResult().intent);
		ListView list = (ListView) targets.findViewById(R.id.list_groups);
		View busy = targets.findViewById(R.id.progressBar);
		await(() -> list.getAdapter().getCount() == 3);
		EditText input = ((SequenceGroup) targets.findViewById(R.id.sequenceGroup1)).getmEditText();
		input.setText("阿&强");
		await(() -> busy.getVisibility() == View.GONE && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// Exactly the one user with that full name comes back.
		assertEquals("阿&强", ((UserInfo) list.getAdapter().getItem(0)).getUsername());
	}

	@Test
	public void tagsFromTheGridAndTyped() throws Exception {
		loginAs("1");
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.tv_tags).performClick();
		Intent tagsReq = shadowOf(post).getNextStartedActivityForResult().intent;
		TagsEditActivity tags = start(TagsEditActivity.class, tagsReq);
		GridView grid = (GridView) tags.findViewById(R.id.grid_tags);
		// The grid is ready once its 8 tags are listed; 美食 is then picked by name, not by
		// position.
		await(() -> grid.getAdapter().getCount() == 8);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("美食".equals(((TagInfo) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(null, i, 0);
			}
		}
		SequenceGroup chosen = (SequenceGroup) tags.findViewById(R.id.sequenceGroup1);
		// Pressing Enter adds the typed tag, and a single letter is refused as too short.
		typeAndEnter(chosen.getmEditText(), "a");
		assertEquals("抱歉，输入的标签长度太短了.", ShadowToast.getTextOfLatestToast());
		// The comma is dropped, so the tag becomes 早茶, as the tag line below shows.
		typeAndEnter(chosen.getmEditText(), "早,茶");
		tags.findViewById(R.id.btn_top_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
		returnResult(post, tagsReq, tags);

		assertEquals("标签 : 美食,早茶", ((TextView) post.findViewById(R.id.tv_tags)).getText().toString());
		post.findViewById(R.id.btn_to_post).performClick();
		((EditText) post.findViewById(R.id.et_question_body)).setText("周末去饮茶");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("周末去饮茶", lastAsk().content);
		assertEquals(Arrays.asList("美食", "早茶"), tagNames(lastAsk()));
	}

	@Test
	public void deletedPictureIsNotSent() throws Exception {
		loginAs("1");
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.btn_to_post).performClick();
		pickFromAlbum(post);
		post.findViewById(R.id.iv_add_img).performLongClick();
		// Item 1 of the picture's long-press dialog deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		await(() -> post.findViewById(R.id.iv_add_img).getVisibility() == View.GONE);
		((EditText) post.findViewById(R.id.et_question_body)).setText("图不要了");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("图不要了", lastAsk().content);
		// Nothing of the deleted picture is sent, and no tag is added.
		assertEquals(null, lastAsk().picture);
		assertEquals(Arrays.asList(), tagNames(lastAsk()));
	}

	@Test
	public void cancelledChangeKeepsTheChosenPicture() throws Exception {
		loginAs("1");
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.btn_to_post).performClick();
		pickFromAlbum(post);
		post.findViewById(R.id.iv_add_img).performLongClick();
		// Item 0 changes the picture. A 100x200 album image is offered and then cancelled on the
		// picture screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answerFromAlbum(post, "other.png", 100, 200);
		Intent request = shadowOf(post).getNextStartedActivityForResult().intent;
		PictureHandleActivity picture = start(PictureHandleActivity.class, request);
		picture.findViewById(R.id.btn_cancle).performClick();
		returnResult(post, request, picture);

		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_add_img).getVisibility());
		((EditText) post.findViewById(R.id.et_question_body)).setText("还是这张");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("还是这张", lastAsk().content);
		java.awt.image.BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.store.images.get(lastAsk().picture)));
		// Width 200 is the first 200x100 picture, so the cancelled change kept it.
		assertEquals(200, sent.getWidth());
	}

	@Test
	public void failedPostIsSentAgainWithItsPicture() throws Exception {
		loginAs("1");
		failPostWithPicture("断网时写的");
		// The refused connection ends in the network-trouble toast.
		assertEquals("您的网络状况出问题了", ShadowToast.getTextOfLatestToast());

		start(PostActivity.class, new Intent());
		// The next post screen finds the saved draft and asks about it; the positive button sends
		// it again.
		assertEquals("发现还没有发布的消息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		awaitPosted();
		assertEquals("断网时写的", lastAsk().content);
		// The resent post carries its picture.
		assertTrue(server.store.images.containsKey(lastAsk().picture));
	}

	@Test
	public void discardedDraftLeavesNoPictureForTheNextPost() throws Exception {
		loginAs("1");
		failPostWithPicture("不要了");

		PostActivity post = start(PostActivity.class, new Intent());
		// The negative button discards the draft; the next post must go out without the draft's
		// picture.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		post.findViewById(R.id.btn_to_post).performClick();
		((EditText) post.findViewById(R.id.et_question_body)).setText("只有文字");
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("只有文字", lastAsk().content);
		assertEquals(null, lastAsk().picture);
	}

	@Test
	public void shareAsksAGuestToLogInFirst() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "shared.png");
		writePng(png, 200, 100);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_TEXT, "看看这个").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));

		// a guest who backs out of the login drops the share
		PostActivity dropped = start(PostActivity.class, send);
		// For a guest the share first starts the login screen for a result.
		Intent loginReq = shadowOf(dropped).getNextStartedActivityForResult().intent;
		LoginActivity login = start(LoginActivity.class, loginReq);
		login.findViewById(R.id.btn_top_left).performClick();
		// Leaving the login asks for confirmation; confirming returns a result that makes the post
		// screen finish.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		returnResult(dropped, loginReq, login);
		assertTrue(dropped.isFinishing());

		PostActivity post = start(PostActivity.class, send);
		loginReq = shadowOf(post).getNextStartedActivityForResult().intent;
		LoginActivity login2 = start(LoginActivity.class, loginReq);
		((EditText) login2.findViewById(R.id.et_account)).setText("xiaoming@example.com");
		((EditText) login2.findViewById(R.id.et_pwd)).setText("123456");
		login2.findViewById(R.id.btn_login).performClick();
		// A successful login ends with result code 8, which the post screen takes as logged in.
		await(() -> shadowOf(login2).getResultCode() == 8);
		returnResult(post, loginReq, login2);
		// The shared text fills the post body, and the shared picture goes through the picture
		// screen unturned.
		assertEquals("看看这个", ((EditText) post.findViewById(R.id.et_question_body)).getText().toString());
		turnAndConfirm(post, 0);

		post.findViewById(R.id.btn_to_post).performClick();
		post.findViewById(R.id.btn_top_right).performClick();
		awaitPosted();
		assertEquals("看看这个", lastAsk().content);
		assertEquals("1", lastAsk().userid);
		assertTrue(server.store.images.containsKey(lastAsk().picture));
	}

	@Test
	public void forwardAPost() throws Exception {
		loginAs("2");
		DynamicActivity feed = start(DynamicActivity.class, null);
		await(() -> feedContents(feed).size() > 0);
		ListView rows = (ListView) feed.findViewById(R.id.pullToRefreshListView1);
		// Position 1 of the feed list is tapped; that row's DetailInfo is the post being
		// forwarded.
		rows.performItemClick(null, 1, 0);
		Intent detailReq = shadowOf(feed).getNextStartedActivityForResult().intent;
		DetailInfo original = (DetailInfo) detailReq.getSerializableExtra("extra");
		ReplyListDeatilActivity detail = start(ReplyListDeatilActivity.class, detailReq);
		settle();
		detail.findViewById(R.id.btn_repaste).performClick();
		Intent forwardReq = shadowOf(detail).getNextStartedActivityForResult().intent;
		ReplyActivity forward = start(ReplyActivity.class, forwardReq);
		EditText text = (EditText) forward.findViewById(R.id.et_reply_content);
		// The forward screen starts with "转发分享" in its text.
		assertEquals("转发分享", text.getText().toString());
		text.setText("大家看看 a&b=c");
		forward.findViewById(R.id.btn_top_right).performClick();
		assertEquals(13, shadowOf(forward).getResultCode());
		awaitPosted();
		// The forward is sent as "//@", the original's username, " :" and the typed text, with the
		// original as parent and its tags copied.
		assertEquals("//@" + original.getUsername() + " :大家看看 a&b=c", lastAsk().content);
		assertEquals(original.getId(), lastAsk().parentaskid);
		assertEquals(tagNames(server.store.ask(original.getId())), tagNames(lastAsk()));
	}

	// ---- helpers ----

	/** Picks a picture from the album, then posts it while the network is down. */
	private void failPostWithPicture(String content) throws Exception {
		PostActivity post = start(PostActivity.class, new Intent());
		post.findViewById(R.id.btn_to_post).performClick();
		pickFromAlbum(post);
		((EditText) post.findViewById(R.id.et_question_body)).setText(content);

		// Binds a free port, points `http.proxyPort` at it, then closes it, so connections through
		// that proxy are refused. useAsProxy puts the server back afterwards.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		int asks = server.store.asks.size();
		post.findViewById(R.id.btn_top_right).performClick();
		// The failure is seen through the QuestionInfo file in the files directory, which holds
		// the unsent post.
		await(() -> new File(post.getFilesDir(), "QuestionInfo").exists());
		server.useAsProxy();
		// No ask was added while the network was down.
		assertEquals(asks, server.store.asks.size());
	}

	private static void pickFromAlbum(PostActivity post) throws Exception {
		post.findViewById(R.id.btn_add_img).performClick();
		// A 200x100 picture, confirmed unturned; the tests read its width 200 back from the store.
		answerFromAlbum(post, "flower.png", 200, 100);
		turnAndConfirm(post, 0);
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_add_img).getVisibility());
	}

	/** In the open picture-source dialog picks the album, which answers a new picture of that size. */
	private static void answerFromAlbum(PostActivity post, String name, int width, int height) throws Exception {
		// Item 1 of the picture-source dialog is the album. Its result carries the new file's Uri
		// as data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(post).getNextStartedActivityForResult().intent;
		File png = new File(post.getExternalCacheDir(), name);
		writePng(png, width, height);
		shadowOf(post).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** The picture screen the opener started: turns the picture (if a button is given), then OK. */
	private static void turnAndConfirm(Activity opener, int turnButton) throws Exception {
		Intent request = shadowOf(opener).getNextStartedActivityForResult().intent;
		PictureHandleActivity picture = start(PictureHandleActivity.class, request);
		ImageView view = (ImageView) picture.findViewById(R.id.imageView1);
		// Waits for the picture to load before turning it, since a turn needs a drawable.
		await(() -> view.getDrawable() != null);
		if (turnButton != 0) {
			picture.findViewById(turnButton).performClick();
		}
		picture.findViewById(R.id.btn_config).performClick();
		// The picture screen finishes with code 15 on OK, and that result goes back to the opener.
		await(() -> shadowOf(picture).getResultCode() == 15);
		returnResult(opener, request, picture);
	}

	/** Waits for the posting task to end in its score toast. */
	private static void awaitPosted() throws Exception {
		await(() -> "恭喜您，获得2个积分".equals(ShadowToast.getTextOfLatestToast()));
	}

	private Store.Ask lastAsk() {
		// Locks the store while reading, since posting is expected to write to it from another
		// thread. The last value in the map's iteration order is taken as the newest ask.
		synchronized (server.store) {
			Store.Ask last = null;
			for (Store.Ask a : server.store.asks.values()) {
				last = a;
			}
			return last;
		}
	}

	private List<String> tagNames(Store.Ask ask) {
		List<String> names = new ArrayList<String>();
		// Maps tag ids through the store's tags, keeping the ask's order; an empty list means no
		// tags.
		for (Integer id : ask.tagIds) {
			names.add(server.store.tags.get(id).name);
		}
		return names;
	}

	private static ListAdapter feedAdapter(DynamicActivity feed) {
		ListView list = (ListView) feed.findViewById(R.id.pullToRefreshListView1);
		// Unwraps the header adapter so that positions count posts only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> feedContents(DynamicActivity feed) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = feedAdapter(feed);
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((DetailInfo) adapter.getItem(i)).getContent());
		}
		return out;
	}

	private static void returnResult(Activity opener, Intent request, Activity opened) {
		// Hands the opener the code and intent the opened activity finished with, as the system
		// would on return.
		shadowOf(opener).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** Taps a button of the dialog on top; its listener runs from the main looper. */
	private static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void typeAndEnter(EditText field, String text) {
		field.setText(text);
		// Both the down and the up Enter events are sent, so a handler on either one fires.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The views added to the window manager, floating windows included. */
	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private static GridView findGrid(View v) {
		// Depth first, returning the first grid found, or null when the tree holds none.
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView found = findGrid(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void writePng(File f, int w, int h) throws Exception {
		// Creates missing folders first. The picture is filled red; PNG is lossless, so the
		// quality 100 has no effect.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
	}

	/**
	 * Stands in for the system media provider: an app targeting SDK 23 hands the camera a file
	 * Uri, which Android turns into a media content Uri through MediaStore.scanFile; the camera
	 * then writes the photo to that file.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The file from the last call, read by quickPhotoPost to write the photo; null until a
		 * call arrives.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The call's argument is taken as the file path to scan.
			scanned = new File(arg);
			Bundle out = new Bundle();
			// Answers a media content Uri under EXTRA_STREAM in place of a real scan result.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The remaining methods only satisfy ContentProvider: nothing is stored, queries return
		 * null and updates touch no rows.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
