// Replacement for the app's backend server (and the other outside hosts it calls): the in-memory state
// behind SquareServer, used by tests and the start command. It is not the real server.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Everything the server keeps: users, tokens and sessions, areas, tags, groups, asks and replies,
 * follows, thanks, the ask-me inbox, private messages, saved places, feedback rows, images, and the
 * newest app version. Collections are public so tests can seed and inspect them; hold the store's
 * lock (synchronized (store)) when touching them while the server runs. Ids are decimal strings,
 * times are epoch milliseconds.
 */
public class Store {

	public static class User {
		public String id, email, password, username;
		public String face = "no.png", gender = "1", birthday = "", introduce = "", areaid = "501";
		/** "provider:account name" (provider qq, weibo or renren) for an account made by the sign-in pages, else null. */
		public String provider;
		public int score;
		public String scoreDay;
		public int scoreToday;
		public String lat, lng;
		/** When the user last read the first page of the ask-me, reply-me and thank-me tabs. */
		public long askmeSeen, replymeSeen, thankSeen;
	}

	/** type: 1 province, 2 municipality (a province-level city), 3 city, 5 district, 6 business circle. */
	public static class Area {
		public String id, parentId, name;
		public int type;
		public double lat, lng;
	}

	public static class Tag {
		public int id;
		public String name;
	}

	public static class Group {
		public String id, name, logo, intro, areaid;
		public List<Integer> tagIds = new ArrayList<Integer>();
	}

	/** An ask (asktype "0", a post or a forward) or a reply (asktype "1"). */
	public static class Ask {
		public String id, userid, content, asktype = "0", areaid, picture, groupid = "0";
		public long addtime;
		public List<Integer> tagIds = new ArrayList<Integer>();
		public List<String> groupIds = new ArrayList<String>();
		public List<String> toUserIds = new ArrayList<String>();
		/** Forwards: the forwarded post and the chain root. Replies: the item replied to. */
		public String parentaskid, sourceaskid;
		/** Replies: the root question, and the item replied to. "0" for top-level asks. */
		public String headaskid = "0", replyaskid;
	}

	public static class Follow {
		public String id, userid, followid;
		public int followtype;
		public long addtime;
	}

	public static class Thank {
		public String id, userid, askid;
		public long time;
	}

	public static class GroupThank {
		public String userid, groupid;
		public long time;
	}

	/** An ask-me row: an ask addressed to a user. */
	public static class Inbox {
		public String id, userid, askid;
		public long addtime;
		public boolean ignored;
	}

	public static class Message {
		public String id, from, to, content;
		public long addtime;
		public boolean read;
	}

	public static class Place {
		public String id, userid, address, district_areaid, district_name, business_areaid,
				business_name, bd_lat, bd_lng;
	}

	public static final int SCORE_PER_POST = 2, SCORE_DAILY_LIMIT = 20;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** accesstoken to user id, and sid to user id. */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	public final Map<String, String> sessions = new LinkedHashMap<String, String>();
	public final Map<String, Area> areas = new LinkedHashMap<String, Area>();
	public final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final Map<String, Ask> asks = new LinkedHashMap<String, Ask>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Thank> thanks = new ArrayList<Thank>();
	public final List<GroupThank> groupThanks = new ArrayList<GroupThank>();
	public final List<Inbox> inbox = new ArrayList<Inbox>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Place> places = new ArrayList<Place>();
	/** Each feedback POST as received (action, content, imei). */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** Files of the image host and the face host, by the name asked for (suffix included). */
	public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	public final Map<String, byte[]> faces = new LinkedHashMap<String, byte[]>();

	/** The update check answers an update when the app's version is older than this. */
	public String latestVersion = "1.0";
	public List<String> changelog = new ArrayList<String>(Collections.singletonList("修复已知问题"));
	public byte[] apk = makeApk();

	private final SecureRandom random = new SecureRandom();
	private long lastTime;
	private int userSeq, tagSeq, groupSeq, askSeq = 1000, seq;

	public Store() {
		addAreas();
		// The built-in avatars the face chooser offers (avatar_001..013 without 007).
		for (int i = 1; i <= 13; i++) {
			if (i != 7) {
				putFace(String.format("avatar_%03d.png", i), Images.solid(166, 166, Images.colourOf("avatar" + i)));
			}
		}
	}

	/** A unique, increasing time in ms, so that rows never tie on addtime. */
	public synchronized long now() {
		long t = System.currentTimeMillis();
		lastTime = t > lastTime ? t : lastTime + 1;
		return lastTime;
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	// ---- users, tokens, sessions ----

	public synchronized User addUser(String email, String password, String name) {
		User u = new User();
		u.id = String.valueOf(++userSeq);
		u.email = email;
		u.password = password;
		u.username = name;
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(String id) {
		return id == null ? null : users.get(id);
	}

	public synchronized User userByName(String name) {
		for (User u : users.values()) {
			if (name.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/** A new accesstoken and sid for the user: {token, sid}. */
	public synchronized String[] login(User u) {
		String token = randomHex(16);
		tokens.put(token, u.id);
		return new String[] { token, newSid(u.id) };
	}

	public synchronized String newSid(String userId) {
		String sid = randomHex(12);
		sessions.put(sid, userId);
		return sid;
	}

	public synchronized User userBySid(String sid) {
		return sid == null ? null : user(sessions.get(sid));
	}

	public synchronized User userByToken(String token) {
		return token == null ? null : user(tokens.get(token));
	}

	/** Adds today's points for a post or reply; returns the points given (0 once the daily limit is met). */
	public synchronized int award(User u) {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!day.equals(u.scoreDay)) {
			u.scoreDay = day;
			u.scoreToday = 0;
		}
		if (u.scoreToday >= SCORE_DAILY_LIMIT) {
			return 0;
		}
		u.scoreToday += SCORE_PER_POST;
		u.score += SCORE_PER_POST;
		return SCORE_PER_POST;
	}

	public synchronized int followerCount(User u) {
		int n = 0;
		for (Follow f : follows) {
			if (f.followtype == 1 && f.followid.equals(u.id)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int followCount(User u) {
		int n = 0;
		for (Follow f : follows) {
			if (f.userid.equals(u.id)) {
				n++;
			}
		}
		return n;
	}

	/** Thanks received on the user's asks and replies. */
	public synchronized int thanksReceived(User u) {
		int n = 0;
		for (Thank t : thanks) {
			Ask a = asks.get(t.askid);
			if (a != null && a.userid.equals(u.id)) {
				n++;
			}
		}
		return n;
	}

	// ---- areas ----

	public synchronized Area addArea(String id, String parentId, int type, String name, double lat, double lng) {
		Area a = new Area();
		a.id = id;
		a.parentId = parentId;
		a.type = type;
		a.name = name;
		a.lat = lat;
		a.lng = lng;
		areas.put(id, a);
		return a;
	}

	public synchronized Area area(String id) {
		return id == null ? null : areas.get(id);
	}

	/** Province name of a city or municipality id ("" when unknown). */
	public synchronized String provinceOf(String areaid) {
		Area a = area(areaid);
		if (a == null) {
			return "";
		}
		if (a.type == 3) {
			Area p = area(a.parentId);
			return p == null ? "" : p.name;
		}
		return a.name;
	}

	public synchronized String cityOf(String areaid) {
		Area a = area(areaid);
		return a == null ? "" : a.name;
	}

	/** True when an item placed in areaid belongs to the wanted area (that area, or a city of that province). */
	public synchronized boolean inArea(String areaid, String wanted) {
		if (wanted == null) {
			return true;
		}
		if (wanted.equals(areaid)) {
			return true;
		}
		Area a = area(areaid);
		return a != null && wanted.equals(a.parentId);
	}

	/** The city (or municipality) nearest to a point. */
	public synchronized Area nearestCity(double lat, double lng) {
		Area best = null;
		double bestD = Double.MAX_VALUE;
		for (Area a : areas.values()) {
			if (a.type == 2 || a.type == 3) {
				double d = (a.lat - lat) * (a.lat - lat) + (a.lng - lng) * (a.lng - lng);
				if (d < bestD) {
					bestD = d;
					best = a;
				}
			}
		}
		return best;
	}

	/**
	 * The area table. Province and city ids are meant to match the app's own area table (501 =
	 * 广州市 is the app's default); districts (5) and business circles (6) are served by
	 * location/arealist. Coordinates are approximate Baidu ones.
	 */
	private void addAreas() {
		addArea("1", "0", 2, "北京市", 39.9042, 116.4074);
		addArea("2", "0", 2, "上海市", 31.2304, 121.4737);
		addArea("3", "0", 2, "天津市", 39.3434, 117.3616);
		addArea("4", "0", 2, "重庆市", 29.5630, 106.5516);
		addArea("32", "0", 1, "江苏省", 32.0603, 118.7969);
		addArea("321", "32", 3, "南京市", 32.0603, 118.7969);
		addArea("322", "32", 3, "苏州市", 31.2989, 120.5853);
		addArea("323", "32", 3, "无锡市", 31.4912, 120.3119);
		addArea("33", "0", 1, "浙江省", 30.2741, 120.1551);
		addArea("331", "33", 3, "杭州市", 30.2741, 120.1551);
		addArea("332", "33", 3, "宁波市", 29.8683, 121.5440);
		addArea("333", "33", 3, "温州市", 27.9938, 120.6994);
		addArea("35", "0", 1, "福建省", 26.0745, 119.2965);
		addArea("351", "35", 3, "福州市", 26.0745, 119.2965);
		addArea("352", "35", 3, "厦门市", 24.4798, 118.0894);
		addArea("42", "0", 1, "湖北省", 30.5928, 114.3055);
		addArea("421", "42", 3, "武汉市", 30.5928, 114.3055);
		addArea("422", "42", 3, "宜昌市", 30.6919, 111.2865);
		addArea("50", "0", 1, "广东省", 23.1291, 113.2644);
		addArea("501", "50", 3, "广州市", 23.1291, 113.2644);
		addArea("502", "50", 3, "深圳市", 22.5431, 114.0579);
		addArea("503", "50", 3, "东莞市", 23.0205, 113.7518);
		addArea("504", "50", 3, "佛山市", 23.0218, 113.1219);
		addArea("51", "0", 1, "四川省", 30.5728, 104.0668);
		addArea("511", "51", 3, "成都市", 30.5728, 104.0668);
		addArea("512", "51", 3, "绵阳市", 31.4675, 104.6796);
		// districts and their business circles
		addArea("10001", "501", 5, "天河区", 23.1247, 113.3612);
		addArea("20001", "10001", 6, "天河城", 23.1322, 113.3219);
		addArea("20002", "10001", 6, "珠江新城", 23.1190, 113.3245);
		addArea("10002", "501", 5, "越秀区", 23.1289, 113.2668);
		addArea("20003", "10002", 6, "北京路", 23.1249, 113.2693);
		addArea("20004", "10002", 6, "东山口", 23.1235, 113.2930);
		addArea("10003", "501", 5, "海珠区", 23.0839, 113.3172);
		addArea("20005", "10003", 6, "江南西", 23.0967, 113.2693);
		addArea("10004", "502", 5, "福田区", 22.5410, 114.0550);
		addArea("20006", "10004", 6, "华强北", 22.5455, 114.0850);
		addArea("20007", "10004", 6, "车公庙", 22.5373, 114.0256);
		addArea("10005", "502", 5, "南山区", 22.5333, 113.9305);
		addArea("20008", "10005", 6, "科技园", 22.5405, 113.9526);
		addArea("10006", "1", 5, "朝阳区", 39.9215, 116.4431);
		addArea("20009", "10006", 6, "国贸", 39.9087, 116.4605);
		addArea("20010", "10006", 6, "三里屯", 39.9334, 116.4551);
		addArea("10007", "1", 5, "海淀区", 39.9593, 116.2981);
		addArea("20011", "10007", 6, "中关村", 39.9835, 116.3160);
		addArea("10008", "2", 5, "浦东新区", 31.2215, 121.5447);
		addArea("20012", "10008", 6, "陆家嘴", 31.2397, 121.4998);
		addArea("10009", "2", 5, "徐汇区", 31.1885, 121.4365);
		addArea("20013", "10009", 6, "徐家汇", 31.1955, 121.4374);
	}

	// ---- tags and groups ----

	/** Finds a tag by name, or creates it. */
	public synchronized Tag addTag(String name) {
		Tag t = tagByName(name);
		if (t == null) {
			t = new Tag();
			t.id = ++tagSeq;
			t.name = name;
			tags.put(t.id, t);
		}
		return t;
	}

	public synchronized Tag tagByName(String name) {
		for (Tag t : tags.values()) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** Number of top-level asks carrying the tag, in an area (null = everywhere). */
	public synchronized int tagCount(Tag t, String areaid) {
		int n = 0;
		for (Ask a : asks.values()) {
			if ("0".equals(a.asktype) && a.tagIds.contains(t.id) && inArea(a.areaid, areaid)) {
				n++;
			}
		}
		return n;
	}

	/** A group with a generated logo on the face host; areaid "0" means every area. */
	public synchronized Group addGroup(String name, String intro, String areaid, String... tagNames) {
		Group g = new Group();
		g.id = String.valueOf(++groupSeq);
		g.name = name;
		g.intro = intro;
		g.areaid = areaid;
		g.logo = "g" + g.id + "_" + nextId() + ".png";
		putFace(g.logo, Images.solid(166, 166, Images.colourOf(g.logo)));
		for (String n : tagNames) {
			g.tagIds.add(addTag(n).id);
		}
		groups.put(g.id, g);
		return g;
	}

	public synchronized Group group(String id) {
		return id == null ? null : groups.get(id);
	}

	public synchronized int memberCount(Group g) {
		int n = 0;
		for (Follow f : follows) {
			if (f.followtype == 2 && f.followid.equals(g.id)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int thankCount(Group g) {
		int n = 0;
		for (GroupThank t : groupThanks) {
			if (t.groupid.equals(g.id)) {
				n++;
			}
		}
		return n;
	}

	// ---- asks, replies, thanks ----

	/**
	 * A new top-level ask placed in the author's area. Tags are found or created by name, each target
	 * user and each member of a target group gets an ask-me row, and a forward (parent non-null)
	 * links to the forwarded post and its chain root.
	 */
	public synchronized Ask addAsk(User u, String content, String picture, List<String> tagNames,
			List<Integer> tagIds, List<String> groupIds, List<String> toUserIds, Ask parent) {
		Ask a = new Ask();
		a.id = String.valueOf(++askSeq);
		a.userid = u.id;
		a.content = content;
		a.picture = picture;
		a.areaid = u.areaid;
		a.addtime = now();
		for (Integer id : tagIds) {
			if (!a.tagIds.contains(id)) {
				a.tagIds.add(id);
			}
		}
		for (String n : tagNames) {
			int id = addTag(n).id;
			if (!a.tagIds.contains(id)) {
				a.tagIds.add(id);
			}
		}
		a.groupIds.addAll(groupIds);
		if (!groupIds.isEmpty()) {
			a.groupid = groupIds.get(0);
		}
		a.toUserIds.addAll(toUserIds);
		if (parent != null) {
			a.parentaskid = parent.id;
			a.sourceaskid = parent.sourceaskid != null ? parent.sourceaskid : parent.id;
		} else {
			List<String> targets = new ArrayList<String>(toUserIds);
			for (Follow f : follows) {
				if (f.followtype == 2 && groupIds.contains(f.followid) && !targets.contains(f.userid)) {
					targets.add(f.userid);
				}
			}
			for (String to : targets) {
				if (!to.equals(u.id)) {
					Inbox i = new Inbox();
					i.id = nextId();
					i.userid = to;
					i.askid = a.id;
					i.addtime = a.addtime;
					inbox.add(i);
				}
			}
		}
		asks.put(a.id, a);
		return a;
	}

	/** A reply to an ask or to another reply; it joins the thread of the root question. */
	public synchronized Ask addReply(User u, Ask parent, String content) {
		Ask r = new Ask();
		r.id = String.valueOf(++askSeq);
		r.userid = u.id;
		r.content = content;
		r.asktype = "1";
		r.areaid = u.areaid;
		r.addtime = now();
		r.parentaskid = parent.id;
		r.replyaskid = parent.id;
		r.headaskid = "1".equals(parent.asktype) ? parent.headaskid : parent.id;
		asks.put(r.id, r);
		return r;
	}

	public synchronized Ask ask(String id) {
		return id == null ? null : asks.get(id);
	}

	/** Replies in a question's thread, or direct replies to a reply. */
	public synchronized int replyCount(Ask a) {
		int n = 0;
		boolean top = !"1".equals(a.asktype);
		for (Ask r : asks.values()) {
			if ("1".equals(r.asktype) && a.id.equals(top ? r.headaskid : r.replyaskid)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int forwardCount(Ask a) {
		int n = 0;
		for (Ask f : asks.values()) {
			if ("0".equals(f.asktype) && a.id.equals(f.parentaskid)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int thankCount(Ask a) {
		int n = 0;
		for (Thank t : thanks) {
			if (t.askid.equals(a.id)) {
				n++;
			}
		}
		return n;
	}

	public synchronized Thank findThank(String userid, String askid) {
		for (Thank t : thanks) {
			if (t.userid.equals(userid) && t.askid.equals(askid)) {
				return t;
			}
		}
		return null;
	}

	public synchronized Thank thank(User u, Ask a) {
		Thank t = new Thank();
		t.id = nextId();
		t.userid = u.id;
		t.askid = a.id;
		t.time = now();
		thanks.add(t);
		return t;
	}

	// ---- follows ----

	public synchronized Follow findFollow(String userid, String followid, int type) {
		for (Follow f : follows) {
			if (f.followtype == type && f.userid.equals(userid) && f.followid.equals(followid)) {
				return f;
			}
		}
		return null;
	}

	public synchronized Follow follow(String userid, String followid, int type) {
		Follow f = new Follow();
		f.id = nextId();
		f.userid = userid;
		f.followid = followid;
		f.followtype = type;
		f.addtime = now();
		follows.add(f);
		return f;
	}

	/** Mutual user follow. */
	public synchronized boolean isFriend(String a, String b) {
		return findFollow(a, b, 1) != null && findFollow(b, a, 1) != null;
	}

	// ---- message tabs and unread counts ----

	/** Ask-me rows of a user that were not ignored, newest first. */
	public synchronized List<Inbox> askmeRows(User u) {
		List<Inbox> rows = new ArrayList<Inbox>();
		for (Inbox i : inbox) {
			if (i.userid.equals(u.id) && !i.ignored && asks.containsKey(i.askid)) {
				rows.add(0, i);
			}
		}
		return rows;
	}

	/** Replies by others to the user's asks and replies, newest first. */
	public synchronized List<Ask> replymeRows(User u) {
		List<Ask> rows = new ArrayList<Ask>();
		for (Ask r : asks.values()) {
			if ("1".equals(r.asktype) && !r.userid.equals(u.id) && (isAuthor(u, r.replyaskid) || isAuthor(u, r.headaskid))) {
				rows.add(0, r);
			}
		}
		return rows;
	}

	private boolean isAuthor(User u, String askid) {
		Ask a = ask(askid);
		return a != null && a.userid.equals(u.id);
	}

	/** Thanks on the user's asks and replies, newest first. */
	public synchronized List<Thank> thankRows(User u) {
		List<Thank> rows = new ArrayList<Thank>();
		for (Thank t : thanks) {
			if (isAuthor(u, t.askid)) {
				rows.add(0, t);
			}
		}
		return rows;
	}

	/**
	 * New items since each tab's first page was last read: {askme, replyme (replies on the user's
	 * questions), replyme2 (replies to the user's replies), thank, unread private messages}.
	 */
	public synchronized int[] newCounts(User u) {
		int[] c = new int[5];
		for (Inbox i : askmeRows(u)) {
			if (i.addtime > u.askmeSeen) {
				c[0]++;
			}
		}
		for (Ask r : replymeRows(u)) {
			if (r.addtime > u.replymeSeen) {
				if (isAuthor(u, r.headaskid)) {
					c[1]++;
				} else {
					c[2]++;
				}
			}
		}
		for (Thank t : thankRows(u)) {
			if (t.time > u.thankSeen) {
				c[3]++;
			}
		}
		for (Message m : messages) {
			if (m.to.equals(u.id) && !m.read) {
				c[4]++;
			}
		}
		return c;
	}

	// ---- private messages ----

	public synchronized Message sendMessage(User from, User to, String content) {
		Message m = new Message();
		m.id = nextId();
		m.from = from.id;
		m.to = to.id;
		m.content = content;
		m.addtime = now();
		messages.add(m);
		return m;
	}

	// ---- places ----

	public synchronized Place addPlace(User u) {
		Place p = new Place();
		p.id = nextId();
		p.userid = u.id;
		places.add(p);
		return p;
	}

	public synchronized Place place(String id) {
		for (Place p : places) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	// ---- images ----

	/**
	 * Stores an uploaded or generated post picture under a new flat name, with its "-slt1" (small)
	 * and "-slt2" (large) thumbnails; returns the name.
	 */
	public synchronized String putPicture(byte[] data) {
		String name = "p" + nextId() + "_" + randomHex(3) + Images.extension(data);
		images.put(name, data);
		images.put(name + "-slt1", Images.scaled(data, 120, 0));
		images.put(name + "-slt2", Images.scaled(data, 240, 0));
		return name;
	}

	/** Stores a face or logo with its "-4848" (about 166 px) and "-2424" (60 px) variants. */
	public synchronized void putFace(String name, byte[] data) {
		faces.put(name, data);
		faces.put(name + "-4848", Images.scaled(data, 166, 166));
		faces.put(name + "-2424", Images.scaled(data, 60, 60));
	}

	/** Stores an uploaded face under a new unique name for the user; returns the name. */
	public synchronized String putUserFace(User u, byte[] data) {
		String name = "f" + u.id + "_" + nextId() + Images.extension(data);
		putFace(name, data);
		return name;
	}

	/** Start of today, local time, in ms. */
	public static long todayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A small zip standing for the apk the update check names. */
	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("stand-in package served by the replacement update host".getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- seed data ----

	/**
	 * Seed data, kept small and plain, so that the first screens show something: a few tags, three
	 * groups (two in 广州市, one for every area), and two users (password 123456) with a post each,
	 * one picture, a reply, a follow and a group membership.
	 */
	public synchronized void seed() {
		for (String n : new String[] { "美食", "交通", "租房", "购物", "旅游", "随手拍", "公交", "地铁" }) {
			addTag(n);
		}
		Group food = addGroup("广州美食会", "分享广州的好吃的", "501", "美食", "购物");
		Group traffic = addGroup("广州交通台", "路况、公交和地铁信息", "501", "交通", "公交", "地铁");
		addGroup("同城租房", "租房求租信息", "0", "租房");

		User ming = addUser("xiaoming@example.com", "123456", "小明");
		ming.face = "avatar_001.png";
		ming.introduce = "爱吃爱玩";
		ming.birthday = "1990-01-01";
		User hua = addUser("ahua@example.com", "123456", "阿花");
		hua.face = "avatar_002.png";
		hua.gender = "0";
		hua.areaid = "502";
		hua.birthday = "1992-06-15";

		follow(ming.id, food.id, 2);
		follow(hua.id, ming.id, 1);
		String pic = putPicture(Images.solid(320, 240, Images.colourOf("seed-picture")));
		Ask a1 = addAsk(ming, "天河城附近有什么好吃的茶餐厅？", pic, Collections.singletonList("美食"),
				Collections.<Integer>emptyList(), Collections.singletonList(food.id),
				Collections.<String>emptyList(), null);
		Ask a2 = addAsk(hua, "早上的地铁1号线好挤，有别的路线推荐吗？", null, java.util.Arrays.asList("交通", "地铁"),
				Collections.<Integer>emptyList(), Collections.singletonList(traffic.id),
				Collections.<String>emptyList(), null);
		addReply(hua, a1, "体育西路那家不错，推荐菠萝包");
		// spread the seed times over the last hour so they read as earlier posts
		long t = now();
		a1.addtime = t - 50 * 60000L;
		a2.addtime = t - 30 * 60000L;
		for (Ask a : asks.values()) {
			if ("1".equals(a.asktype)) {
				a.addtime = t - 10 * 60000L;
			}
		}
		for (Inbox i : inbox) {
			i.addtime = ask(i.askid).addtime;
		}
	}
}
