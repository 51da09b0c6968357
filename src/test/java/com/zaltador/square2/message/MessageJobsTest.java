/*
 * Tests the message centre, private chat and the polling service against the stub server's store.
 * Each test seeds news for user "1" in `server.store`, logs in, opens an activity with
 * Robolectric, then checks list rows, tab badges, broadcasts and notifications. The helpers do the
 * lookups: a tab's ListView comes from the pager's adapter, a row is found by its visible texts,
 * and the counts come from the last MessageSummary broadcast. The store must be seeded before an
 * activity starts, because the tests expect each screen to load from the server as it opens.
 */
package com.zaltador.square2.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.message.MessageActivity;
import com.zaltador.square2.activity.message.ViewPageAdapter;
import com.zaltador.square2.activity.privateMsg.PrivateInfoListActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.vo.NewsCount;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import stubserver.Store;

/** The message jobs: the message centre and its four tabs, private chat, polling for news, Wi-Fi state. */
public class MessageJobsTest extends SquareTestBase {

	/**
	 * The Robolectric application. Its shadow records every started activity and sent broadcast,
	 * and nextStarted and lastSummary read them back from there.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The seed's post of 小明, which 阿花 has replied to. */
	private Store.Ask post() {
		return server.store.ask("1001");
	}

	/** 阿花 asks 小明 a question directly. */
	private Store.Ask askOfMing(String content) {
		// Only the seventh argument differs from the plain posts elsewhere: it holds "1". That
		// turns the ask from user "2" into one addressed to user "1", so it shows on that user's
		// 求助 tab.
		return server.store.addAsk(server.store.user("2"), content, null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(), Arrays.asList("1"), null);
	}

	/** News of every kind for 小明: a question, a reply (the seed's), a thank and a private message. */
	private void news() {
		Store s = server.store;
		askOfMing("小明，周末去哪玩？");
		// A thank from user "2" on the seed post gives user "1" a 感谢 item. The 回应 item is already
		// in the seed.
		s.thank(s.user("2"), post());
		s.sendMessage(s.user("2"), s.user("1"), "你好呀");
	}

	private MessageActivity openCentre(NewsCount count) {
		// Uses the same refresh action the app's own intents carry. The counts travel as the
		// serializable "extra", and the tests that open the centre with no badges pass null.
		Intent i = new Intent("square.intent.action.MessageReflash");
		i.putExtra("extra", count);
		return start(MessageActivity.class, i);
	}

	private static ListView tab(MessageActivity a, int index) throws Exception {
		// Selecting a page is what the centre counts as reading that tab, so calling this clears
		// that tab's badge. It is not a plain lookup; read a tab without selecting it through the
		// adapter directly, as the first test does.
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		if (pager.getCurrentItem() != index) {
			pager.setCurrentItem(index);
		}
		// The list lives in the page view that the adapter keeps for that index, under the
		// platform list id.
		return (ListView) ((ViewPageAdapter) pager.getAdapter()).getTabView(index).getView()
				.findViewById(android.R.id.list);
	}

	/** The shown row of the list whose texts include the text, or null. */
	private static View row(ListView list, String text) {
		// Only the children currently laid out are searched. A row not yet drawn or scrolled off
		// gives null, which is why awaitRow polls.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (visibleTexts(child).contains(text)) {
				return child;
			}
		}
		return null;
	}

	private static View awaitRow(final ListView list, final String text) throws Exception {
		// The lambda's result is discarded, so the row is looked up once more after the wait.
		await(() -> row(list, text) != null);
		return row(list, text);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private NewsCount lastSummary() {
		NewsCount last = null;
		// Scans every broadcast so far and keeps the extra of the last MessageSummary. The result
		// is null when none was sent, so callers that read its sum need at least one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("square.intent.action.MessageSummary".equals(i.getAction())) {
				last = (NewsCount) i.getSerializableExtra("extra");
			}
		}
		return last;
	}

	private int[] serverCounts() {
		// The store's own unread counts for user "1". The reply test reads index 1 after reading
		// the 回应 tab.
		return server.store.newCounts(server.store.user("1"));
	}

	private static List<String> badges(MessageActivity a) {
		// Texts of the tab indicator in order: each title, followed by its unread number when
		// there is one. For example "求助","回应","1" means only 回应 has one unread item.
		return visibleTexts(a.findViewById(R.id.indicator));
	}

	private static NewsCount counts(int askMe, int replyMe, int thanksMe, int privateMsg) {
		NewsCount count = new NewsCount();
		count.setAskMeCount(askMe);
		count.setReplyMeCount(replyMe);
		count.setThanksMeCount(thanksMe);
		count.setPrivateMsgCount(privateMsg);
		// The sum is the four kinds added, e.g. counts(1,1,1,1) has sum 4.
		count.setSumCount(askMe + replyMe + thanksMe + privateMsg);
		return count;
	}

	@Test
	public void centreShowsTheNewestOnEachTabAndClearsACountWhenItsTabIsRead() throws Exception {
		news();
		loginAs("1");
		// Built through a controller instead of start so this visit can be paused, stopped and
		// destroyed before the second one.
		ActivityController<MessageActivity> visit = Robolectric.buildActivity(MessageActivity.class,
				new Intent("square.intent.action.MessageReflash").putExtra("extra", counts(1, 1, 1, 1))).setup();
		final MessageActivity a = visit.get();

		// The centre opens on 求助, which clears; 回应 beside it loads but is not read yet.
		awaitRow(tab(a, 0), "小明，周末去哪玩？");
		// 求助 has no number although it was opened with 1, because the centre opens on that tab and
		// so reads it.
		await(() -> badges(a).equals(Arrays.asList("求助", "回应", "1", "感谢", "1", "私信", "1")));
		// 4 opened minus the 1 read leaves 3 in the summary.
		assertEquals(3, lastSummary().getSumCount());
		// Selecting 感谢 (index 2) reads it, so only 回应 and 私信 keep a number.
		tab(a, 2);
		await(() -> badges(a).equals(Arrays.asList("求助", "回应", "1", "感谢", "私信", "1")));
		visit.pause().stop().destroy();

		// New items meanwhile; the next visit shows them on their tabs, not the first visit's pages.
		Store s = server.store;
		// A new reply to user "1"'s post, plus a post by user "1" that user "2" thanks, give one
		// fresh 回应 item and one fresh 感谢 item.
		Store.Ask reply = s.addReply(s.user("2"), post(), "楼下那家也不错");
		Store.Ask note = s.addAsk(s.user("1"), "今天的早茶不错", null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), null);
		s.thank(s.user("2"), note);
		final MessageActivity b = openCentre(counts(0, 1, 1, 0));
		awaitRow(tab(b, 0), "小明，周末去哪玩？");
		// Fetched from the adapter rather than through tab(), so the pager stays on 求助 and the 回应
		// badge must stay until its tab is selected.
		ListView replies = (ListView) ((ViewPageAdapter) ((ViewPager) b.findViewById(R.id.pager)).getAdapter())
				.getTabView(1).getView().findViewById(android.R.id.list);
		awaitRow(replies, reply.content);
		await(() -> badges(b).equals(Arrays.asList("求助", "回应", "1", "感谢", "1", "私信")));
		tab(b, 1);
		await(() -> badges(b).equals(Arrays.asList("求助", "回应", "感谢", "1", "私信")));
		// The thanks row quotes the thanked post's content inside the fixed sentence.
		awaitRow(tab(b, 2), "在说说：“" + note.content + "”，感谢你的爆料");
		await(() -> badges(b).equals(Arrays.asList("求助", "回应", "感谢", "私信")));
		// Every tab has been read, so the summary drops to 0.
		assertEquals(0, lastSummary().getSumCount());
	}

	@Test
	public void askMeRowOpensTheQuestionAndIgnoreDropsIt() throws Exception {
		Store.Ask kept = askOfMing("小明，推荐个理发店？");
		Store.Ask ignored = askOfMing("小明，周末去哪玩？");
		loginAs("1");
		MessageActivity a = openCentre(null);
		final ListView list = tab(a, 0);

		// A tap opens the question's detail screen with its DetailInfo as "extra".
		awaitRow(list, kept.content).performClick();
		Intent opened = nextStarted();
		assertEquals(ReplyListDeatilActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(kept.id, ((DetailInfo) opened.getSerializableExtra("extra")).getId());

		row(list, ignored.content).performLongClick();
		// The long press opens a list dialog, and item 1 ignores the question.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 忽略问题
		await(() -> row(list, ignored.content) == null);
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(list, kept.content));
		// The store's 求助 inbox for user "1" now holds only the kept ask, so the ignore reached the
		// server and not just the list.
		assertEquals(Collections.singletonList(kept.id), askIds(server.store.askmeRows(server.store.user("1"))));
	}

	@Test
	public void askMeRowWithoutAreaShowsNoAreaOfTheRowBefore() throws Exception {
		Store.Ask near = askOfMing("小明，深圳有什么好玩的？");
		// A second asker whose areaid is "0". The row for this asker is expected to show an empty
		// area.
		Store.User guest = server.store.addUser(null, null, "路人");
		guest.areaid = "0";
		Store.Ask plain = server.store.addAsk(guest, "小明，在吗？", null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(), Arrays.asList("1"), null);
		loginAs("1");
		ListView list = tab(openCentre(null), 0);
		View nearRow = awaitRow(list, near.content);
		assertEquals("(深圳市)", ((TextView) nearRow.findViewById(R.id.tv_area)).getText().toString());
		// Draws the guest's row into the view that just showed "(深圳市)". This checks that the
		// adapter clears the area text of a reused view instead of leaving the previous row's
		// value.
		View drawn = list.getAdapter().getView(list.getPositionForView(awaitRow(list, plain.content)), nearRow, list);
		assertEquals("", ((TextView) drawn.findViewById(R.id.tv_area)).getText().toString());
	}

	private static List<String> askIds(List<Store.Inbox> rows) {
		String[] ids = new String[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = rows.get(i).askid;
		}
		return Arrays.asList(ids);
	}

	@Test
	public void replyMeShowsThanksAndThanksAReplyAndOpensItsQuestion() throws Exception {
		Store s = server.store;
		// User "1" thanks the first seed reply, so its box must start checked while the fresh
		// reply's box starts clear.
		Store.Ask thanked = s.replymeRows(s.user("1")).get(0);
		s.thank(s.user("1"), thanked);
		Store.Ask fresh = s.addReply(s.user("2"), post(), "我也推荐楼下那家");
		loginAs("1");
		ListView list = tab(openCentre(null), 1);

		View freshRow = awaitRow(list, fresh.content);
		assertTrue(((CheckBox) row(list, thanked.content).findViewById(R.id.cb_thanks)).isChecked());
		CheckBox box = (CheckBox) freshRow.findViewById(R.id.cb_thanks);
		assertFalse(box.isChecked());
		// Ticking the box sends a thank; the test waits until the store holds it, and the box text
		// then shows the count "1".
		box.performClick();
		await(() -> s.findThank("1", fresh.id) != null);
		assertEquals("1", box.getText().toString());

		freshRow.performClick();
		// A reply row opens the question it answers, the seed post, not the reply itself.
		assertEquals(post().id, ((DetailInfo) nextStarted().getSerializableExtra("extra")).getId());
	}

	@Test
	public void replyWhoseQuestionIsGoneOpensItselfInARecycledRow() throws Exception {
		Store s = server.store;
		Store.Ask question = s.addAsk(s.user("2"), "哪里能租到自行车？", null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), null);
		// User "1" answers the question and user "2" replies to that answer, which makes a reply
		// addressed to user "1".
		Store.Ask answer = s.addReply(s.user("2"), s.addReply(s.user("1"), question, "地铁站旁边就有"), "哪个站？");
		// Dropping the question from the store leaves that reply with no question to show.
		s.asks.remove(question.id);
		loginAs("1");
		ListView list = tab(openCentre(null), 1);
		// Row 1 of the seed's replies shows its question's content; its view is then reused below.
		View seedRow = awaitRow(list, s.replymeRows(s.user("1")).get(1).content);
		assertTrue(visibleTexts(seedRow).contains(post().content));
		// Draws the orphaned reply into the seed row's view. The question text must be emptied,
		// not left from the seed row.
		View drawn = list.getAdapter().getView(list.getPositionForView(awaitRow(list, answer.content)), seedRow, list);
		assertEquals("", ((TextView) drawn.findViewById(R.id.tv_ask_content)).getText().toString());
		drawn.performClick();
		// With no question to open, a tap opens the reply itself.
		assertEquals(answer.id, ((DetailInfo) nextStarted().getSerializableExtra("extra")).getId());
	}

	@Test
	public void thanksMeRowOpensTheThankedPostAndComingBackKeepsTheTab() throws Exception {
		server.store.thank(server.store.user("2"), post());
		loginAs("1");
		// A controller keeps the centre alive for the pause, resume and new intent below.
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class,
				new Intent("square.intent.action.MessageReflash")).setup();
		MessageActivity a = centre.get();
		ListView list = tab(a, 2);

		View row = awaitRow(list, "在说说：“" + post().content + "”，感谢你的爆料");
		row.performClick();
		Intent opened = nextStarted();
		assertEquals(ReplyListDeatilActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(post().id, ((DetailInfo) opened.getSerializableExtra("extra")).getId());

		row.performLongClick();
		// Item 0 of the long-press dialog opens the original post as well.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 查看原问题
		assertEquals(post().id, ((DetailInfo) nextStarted().getSerializableExtra("extra")).getId());

		// back from the post the centre stays on 感谢; a notification's intent selects its tab,
		// which shows the new reply
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Pausing and resuming stands for coming back from the opened post; the pager must still
		// be on 感谢.
		centre.pause().resume();
		assertEquals(2, pager.getCurrentItem());
		Store.Ask reply = server.store.addReply(server.store.user("2"), post(), "楼下那家也不错");
		// A NotifyReplyMeMsg intent delivered to the running centre moves the pager to 回应 (index
		// 1).
		centre.newIntent(new Intent("square.intent.action.NotifyReplyMeMsg").putExtra("extra", counts(0, 1, 0, 0)));
		assertEquals(1, pager.getCurrentItem());
		awaitRow(tab(a, 1), reply.content);
	}

	@Test
	public void privateListShowsConversationsAndOpensTheChat() throws Exception {
		Store s = server.store;
		s.sendMessage(s.user("2"), s.user("1"), "在吗？");
		s.sendMessage(s.user("2"), s.user("1"), "周末一起吃饭吧");
		loginAs("1");
		ListView list = tab(openCentre(null), 3);

		View conversation = awaitRow(list, "周末一起吃饭吧");
		// The conversation row shows the sender's name and the unread count in brackets, "[2]" for
		// the two messages.
		assertTrue(visibleTexts(conversation).containsAll(Arrays.asList("阿花", "[2]")));
		conversation.performClick();
		Intent opened = nextStarted();
		assertEquals(PrivateInfoListActivity.class.getName(), opened.getComponent().getClassName());
		// The chat gets the other party as a UserInfo under "extra", here user "2".
		assertEquals("2", ((UserInfo) opened.getSerializableExtra("extra")).getId());
	}

	private PrivateInfoListActivity openChatWithHua() {
		UserInfo hua = new UserInfo();
		hua.setId("2");
		hua.setUsername("阿花");
		hua.setFace("avatar_002.png");
		// The chat reads its partner only from this UserInfo, so id, name and face are filled as a
		// loaded user would be.
		return start(PrivateInfoListActivity.class, new Intent().putExtra("extra", hua));
	}

	@Test
	public void privateChatShowsSendsAndLoadsNewerMessages() throws Exception {
		Store s = server.store;
		s.sendMessage(s.user("2"), s.user("1"), "在吗？");
		loginAs("1");
		PrivateInfoListActivity a = openChatWithHua();
		ListView list = (ListView) a.findViewById(R.id.listviewByHeader1);
		awaitRow(list, "在吗？");

		EditText input = (EditText) a.findViewById(R.id.et_input_bar);
		input.setText("在的，什么事？");
		a.findViewById(R.id.btn_post).performClick();
		// A sent message appears in the list and the input is cleared.
		awaitRow(list, "在的，什么事？");
		assertEquals("", input.getText().toString());
		Store.Message sent = s.messages.get(s.messages.size() - 1);
		assertEquals("1", sent.from);
		assertEquals("在的，什么事？", sent.content);
		// "&", "=" and "%" check that the text reaches the store unchanged, not split or decoded
		// on the way.
		input.setText("a&b=c 100%");
		a.findViewById(R.id.btn_post).performClick();
		awaitRow(list, "a&b=c 100%");
		assertEquals("a&b=c 100%", s.messages.get(s.messages.size() - 1).content);

		// A newer message from 阿花 shows when the user taps the list's top row.
		s.sendMessage(s.user("2"), s.user("1"), "周末一起吃饭吧");
		((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
		awaitRow(list, "周末一起吃饭吧");
		// The earlier sent message is still there, so loading newer messages adds to the list
		// rather than replacing it.
		assertNotNull(row(list, "在的，什么事？"));
	}

	@Test
	public void chatOpenedWithoutAUserCloses() throws Exception {
		// No "extra" user, so the chat has no partner and must finish during setup.
		ActivityController<PrivateInfoListActivity> chat = Robolectric.buildActivity(PrivateInfoListActivity.class,
				new Intent()).setup();
		assertTrue(chat.get().isFinishing());
		chat.destroy();
	}

	@Test
	public void emptyPrivateMessageIsRefused() throws Exception {
		loginAs("1");
		PrivateInfoListActivity a = openChatWithHua();
		settle();
		EditText input = (EditText) a.findViewById(R.id.et_input_bar);
		View post = a.findViewById(R.id.btn_post);
		// The send button starts disabled and follows the text: enabled for "你好", disabled again
		// once it is emptied.
		assertFalse(post.isEnabled());
		input.setText("你好");
		assertTrue(post.isEnabled());
		input.setText("");
		assertFalse(post.isEnabled());
		// No message ever reached the store.
		assertTrue(server.store.messages.isEmpty());
	}

	@Test
	public void pollingRoundNotifiesEachKindAndTheNotificationOpensItsTab() throws Exception {
		news();
		loginAs("1");
		// Only created, never started: creating the service is enough for polling to begin, as the
		// four notifications show.
		ServiceController<SquareService> service = Robolectric.buildService(SquareService.class).create();
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// One notification per kind. Each is posted under the id of its title string, which is how
		// the lines below look them up.
		await(() -> notifications.size() == 4);
		// The polling round's summary counts all four unread items.
		assertEquals(4, lastSummary().getSumCount());
		Notification askMe = notifications.getNotification(R.string.square_askme_notify_title);
		assertNotNull(notifications.getNotification(R.string.square_replyme_notify_title));
		assertNotNull(notifications.getNotification(R.string.square_thankme_notify_title));
		assertNotNull(notifications.getNotification(R.string.square_private_notify_title));

		// Tapping the 求助 notification opens the centre on its tab; reading it clears that notification.
		askMe.contentIntent.send();
		Intent tapped = nextStarted();
		assertEquals("square.intent.action.NotifyAskMeMsg", tapped.getAction());
		// The centre built from the tapped intent opens on 求助 (index 0).
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, tapped).setup().get();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		awaitRow(tab(a, 0), "小明，周末去哪玩？");
		// Reading 求助 cancels only its own notification; the 私信 one stays.
		await(() -> notifications.getNotification(R.string.square_askme_notify_title) == null);
		assertNotNull(notifications.getNotification(R.string.square_private_notify_title));

		// Destroying the service ends the polling thread and leaves no notification behind.
		service.destroy();
		await(() -> !pollThreadAlive());
		assertEquals(0, notifications.size());
	}

	private static boolean pollThreadAlive() {
		// Finds the polling thread by its class's simple name among all threads the JVM reports.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("QryNewMsgThread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void serviceTracksWifiState() throws Exception {
		loginAs("1");
		ServiceController<SquareService> service = Robolectric.buildService(SquareService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Marks Wi-Fi connected in the shadow ConnectivityManager. The broadcast makes the
		// service's receiver read it, and settle(0) lets it run before the check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(0);
		assertTrue(App.Config.WifiConnEnable);

		// The same with Wi-Fi disconnected; the static flag must follow it back to false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(0);
		assertFalse(App.Config.WifiConnEnable);
		service.destroy();
	}

	@Test
	public void pullAfterMoreLoadsTheNewestReplies() throws Exception {
		Store s = server.store;
		// 21 added replies make more than the first load shows, so the list ends in a "more"
		// footer row.
		for (int i = 0; i < 21; i++) {
			s.addReply(s.user("2"), post(), "回复" + i);
		}
		loginAs("1");
		// As on a phone, the screen is in touch mode.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		final ListView list = tab(openCentre(null), 1);
		awaitRow(list, "回复20");

		// The footer is the adapter's last position; clicking it loads the next page.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		// After the extra page, 24 = header + 22 replies + footer.
		await(() -> list.getAdapter().getCount() == 24); // header, 22 replies, footer
		s.addReply(s.user("2"), post(), "最新的回复");
		// The user pulls the list down from its top.
		pull(list);
		awaitRow(list, "最新的回复");
		// The server's reply count for user "1" is 0 afterwards, so refreshing counts as reading
		// the tab.
		assertEquals(0, serverCounts()[1]);
	}

	private static void pull(ListView list) {
		// A touch down at y=10, a move 50 ms later to y=2000, then up: a long downward drag,
		// starting at the top of the list, which the list handles as a pull to refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
	}
}
