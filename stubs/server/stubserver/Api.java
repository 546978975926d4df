/*
 * Stand-in for the app's API (api.php?act=…&oprate=…): every answer is computed from the seed
 * catalogue in stubs/data/catalog.json and from what the app has sent, kept in memory (users and
 * tokens, comments, bookmarks, listen log, downloads, feedback, the user's own radio, uploads).
 * Envelope {"tp":1,"data":{"code":1,"msg":…,"total":…,<key>:…}}; code -20 for a bad or missing token.
 * JSON keys are the app's bean field names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

/**
 * Answers each request through handle, which wraps the data object from dispatch in the envelope
 * and escapes non-ASCII text. dispatch checks the oprate against OPS and looks up the item the
 * request names. It then serves the catalogue, detail and account calls that need no session,
 * requires a token for everything after, and from insert_jion_radio on also needs the user's own
 * radio. reset rebuilds every list from catalog.json, and nextId is one counter for user, comment
 * and programme ids. list, comments and page pick and cut rows; item, comment, userInfo, radio and
 * programme shape them as JSON. handle, reset and media are synchronized, so requests change the
 * shared state one at a time.
 */
class Api {
	/** Pictures, audio and uploads are handed out under this host (one of stubs/hosts). */
	static final String MEDIA = "http://api.listenapp.example/media/";
	/** Comment score types; the comment screen sorts by 1 内容, 2 播音, 3 编排 (4 = newest). */
	private static final String[] SCORE_NAMES = { "", "内容", "播音", "编排" };
	/**
	 * Every oprate answered. The last two are this stand-in's names (the app's code has no URL for
	 * them) for the radio screens' programme upload and delete; get_user_feedback, also its own,
	 * reads back a user's feedback.
	 */
	private static final String OPS = " get_new_book get_like_book get_book_search get_radio_search get_book_list"
			+ " get_radio_list get_scene_list get_book_type_next login register get_back_password update_user_radio_pic"
			+ " get_book_detail get_radio_detail get_book_detail_article get_radio_detail_article get_book_detail_comment"
			+ " get_user_info update_user_nikename update_user_pwd update_user_pic insert_user_feedback get_user_feedback get_user_listen_log"
			+ " get_user_mark_log add_common_listen add_common_marks common_del_listen book_del_marks book_add_comment"
			+ " book_add_download insert_jion_radio get_user_radio insert_author_info insert_radio_article"
			+ " upload_radio_article del_radio_article ";

	/**
	 * Data folder: catalog.json is read by reset, media/silence.mp3 by the constructor, and p/
	 * pictures by media.
	 */
	private final File dir;
	/**
	 * The same bytes are served for every chapter's audio URL.
	 */
	private final byte[] silence;
	/**
	 * Kept after reset because item() and get_book_type_next still look up tags, radioTypes and
	 * categories in it.
	 */
	private JsonObject seed;
	/**
	 * Insertion order is catalogue order (books, then radios); list and search walk it, and list's
	 * final tie-break is by id.
	 */
	private Map<Integer, Item> items;
	private List<User> users;
	/**
	 * Each login or register adds a token and none is removed, so older tokens stay valid until
	 * reset.
	 */
	private Map<String, User> tokens;
	private List<Comment> comments;
	/**
	 * marks holds at most one entry per user and item; listens keeps every listen in the order it
	 * was added.
	 */
	private List<Entry> marks, listens;
	/**
	 * Tab-joined lines; get_user_feedback splits feedback back into name, line and desc.
	 */
	private List<String> downloads, feedback;
	/**
	 * An upload's position plus one is the N in its u/N URL.
	 */
	private List<Part> uploads;
	/**
	 * One counter shared by users, comments and programmes (the latter offset by 90000), restarted
	 * at 1 by each reset.
	 */
	private int nextId;

	/**
	 * Chapter ids are item id × 100 + index, so book_add_download and media get the item back with
	 * /100 and the chapter with %100; this holds only while chapters stays below 100.
	 */
	static class Item {
		int id, kind, tag, listen, chapters; // kind: book category 20–25 or radio type 27–32
		boolean radio;
		String name, author, boyin, time, date;
		double score;
		List<Integer> scenes = new ArrayList<Integer>();
	}

	/**
	 * name is the e-mail address; byName matches it case-insensitively.
	 */
	static class User {
		int id, downNum;
		String name, pwd, nick, avatar, created;
		Radio radio;
	}

	static class Comment {
		int id;
		Item item;
		User user;
		/**
		 * Only indexes 1–3 are used, so a score type or sort code indexes the array directly.
		 */
		int[] grades = new int[4];
		String text;
		long time;
	}

	/** A bookmark or a listen: which chapter of which book or radio, at what second, when. */
	static class Entry {
		User user;
		Item item;
		/**
		 * article is a chapter id as the client sent it and seconds the playback position; neither
		 * is checked.
		 */
		int article, seconds;
		long time;
	}

	/**
	 * A user's own radio, at most one per user, with id 9000 + user id.
	 */
	static class Radio {
		int id, typeId;
		String name, desc, pic, period, authorName, authorDesc, authorImg;
		long created, edited;
		List<Programme> programmes = new ArrayList<Programme>();
	}

	static class Programme {
		int id;
		String name, boyin, audio;
		long created;
	}

	/**
	 * The silence is read once; reset can be called again later to bring back the seed state.
	 */
	Api(File dir) throws IOException {
		this.dir = dir;
		silence = Files.readAllBytes(new File(dir, "media/silence.mp3").toPath());
		reset();
	}

	/** Robolectric intercepts System.currentTimeMillis() in the classes it loads; Date asks the JDK. */
	private static long now() {
		return new Date().getTime();
	}

	/**
	 * Order matters: items first, then users (addUser takes ids from nextId), then comments, which
	 * point at both.
	 */
	synchronized void reset() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		items = new LinkedHashMap<Integer, Item>();
		users = new ArrayList<User>();
		tokens = new HashMap<String, User>();
		comments = new ArrayList<Comment>();
		marks = new ArrayList<Entry>();
		listens = new ArrayList<Entry>();
		downloads = new ArrayList<String>();
		feedback = new ArrayList<String>();
		uploads = new ArrayList<Part>();
		nextId = 1;
		for (String key : new String[] { "books", "radios" }) {
			for (JsonElement e : seed.getAsJsonArray(key)) {
				// a radio row has no tag and no narrator column: later columns sit one or two back
				JsonArray a = e.getAsJsonArray();
				Item it = new Item();
				it.radio = key.equals("radios");
				// Worked: a book row is [id, kind, tag, name, author, boyin, score, listen,
				// chapters, time, date, scenes]. With k = 2, a radio row reads name at 2, author
				// at 3, score at 4, and so on up to scenes at 9.
				int k = it.radio ? 2 : 0;
				it.id = a.get(0).getAsInt();
				it.kind = a.get(1).getAsInt();
				it.tag = it.radio ? 0 : a.get(2).getAsInt();
				it.name = a.get(3 - k / 2).getAsString();
				it.author = a.get(4 - k / 2).getAsString();
				// A radio's narrator is its host.
				it.boyin = it.radio ? it.author : a.get(5).getAsString();
				it.score = a.get(6 - k).getAsDouble();
				it.listen = a.get(7 - k).getAsInt();
				it.chapters = a.get(8 - k).getAsInt();
				it.time = a.get(9 - k).getAsString();
				it.date = a.get(10 - k).getAsString();
				for (JsonElement sc : a.get(11 - k).getAsJsonArray()) {
					it.scenes.add(sc.getAsInt());
				}
				items.put(it.id, it);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonArray a = e.getAsJsonArray();
			addUser(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString());
		}
		JsonArray texts = seed.getAsJsonObject("comments").getAsJsonArray("texts");
		long t0 = now();
		for (JsonElement e : seed.getAsJsonObject("comments").getAsJsonArray("on")) {
			Item it = items.get(e.getAsJsonArray().get(0).getAsInt());
			for (int k = 0; k < e.getAsJsonArray().get(1).getAsInt(); k++) {
				Comment cm = new Comment();
				cm.id = nextId++;
				cm.item = it;
				// Seeded comments take users in turn; any comment count above zero needs at least
				// one seed user.
				cm.user = users.get(k % users.size());
				// Grades stay within 6–10; for k = 0 they are 6, 7 and 8.
				cm.grades[1] = 6 + (k * 3) % 5;
				cm.grades[2] = 6 + (k * 2 + 1) % 5;
				cm.grades[3] = 6 + (k + 2) % 5;
				// The text index adds the item id, so items with the same comment count still get
				// different texts.
				cm.text = texts.get((k + it.id) % texts.size()).getAsString();
				// Comment k is dated (k + 1) × 5 hours before the reset: k = 0 is 5 hours back, k
				// = 1 is 10.
				cm.time = t0 - (k + 1) * 5 * 3600000L;
				comments.add(cm);
			}
		}
	}

	private User addUser(String name, String pwd, String nick) {
		User u = new User();
		u.id = nextId++;
		u.name = name;
		u.pwd = pwd;
		u.nick = nick;
		u.avatar = MEDIA + "p/user.png";
		u.created = format(now(), "yyyy-MM-dd HH:mm:ss");
		users.add(u);
		return u;
	}

	/** The JSON text of the answer, non-ASCII as \\u escapes so any client charset reads it right. */
	synchronized String handle(Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("tp", 1);
		// A missing oprate becomes the text "null", which is not in OPS, so the answer is code -1.
		o.add("data", dispatch(String.valueOf(r.p("oprate")), r));
		StringBuilder b = new StringBuilder();
		for (char ch : o.toString().toCharArray()) {
			b.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		return b.toString();
	}

	private JsonObject dispatch(String op, Req r) {
		// The surrounding spaces allow only whole names: "log" does not match inside " login ".
		if (!OPS.contains(" " + op + " ")) {
			return code(-1, "未知接口 " + r.p("act") + "/" + op);
		}
		// Resolved before branching because most ops need it; a missing or unknown id gives null.
		Item it = items.get(r.i(op.equals("book_add_comment") ? "item_id" : op.equals("book_add_download") ? "book_id" : "id", 0));
		if (op.equals("get_new_book")) {
			// Sort 1 puts the latest date first, so this is the newest book.
			List<Item> l = list(false, 0, 0, 0, 1);
			JsonObject d = ok("ok");
			d.add("bookRow", item(l.get(0)));
			return d;
		}
		if (op.equals("get_like_book")) {
			List<Item> l = list(false, 0, 0, 0, 43);
			// limit_num defaults to 3; a negative value gives 0 books and a value above the count
			// gives every book.
			l = l.subList(0, Math.min(l.size(), Math.max(0, r.i("limit_num", 3))));
			JsonObject d = ok("ok");
			d.addProperty("pic", l.isEmpty() ? "" : pic(l.get(0)));
			return put(d, "bookArr", json(l), l.size());
		}
		if (op.equals("get_book_search") || op.equals("get_radio_search")) {
			// The book search reads "keywords" and the radio search reads "keyword".
			String kw = keyword(r.p(op.equals("get_book_search") ? "keywords" : "keyword"));
			List<Item> books = new ArrayList<Item>();
			List<Item> radios = new ArrayList<Item>();
			for (Item i : items.values()) {
				// Fields are joined with newlines, so a keyword cannot match across two fields; an
				// empty keyword matches every item.
				if ((i.name + "\n" + i.author + "\n" + i.boyin).toLowerCase().contains(kw)) {
					(i.radio ? radios : books).add(i);
				}
			}
			JsonObject d = ok("ok");
			if (op.equals("get_radio_search")) {
				return put(d, "radioArr", json(page(radios, r, 15)), radios.size());
			}
			// The book search returns both lists, each cut with the same page and size, while
			// total counts books only.
			d.addProperty("bcount", books.size());
			d.addProperty("rcount", radios.size());
			d.add("radioArr", json(page(radios, r, 15)));
			return put(d, "bookArr", json(page(books, r, 15)), books.size());
		}
		if (op.equals("get_book_list")) {
			// booklist picks the category and sub-category the tag.
			List<Item> l = list(false, r.i("booklist", 0), r.i("sub-category", 0), 0, r.i("sort", 1));
			return put(ok("ok"), "bookArr", json(page(l, r, 15)), l.size());
		}
		if (op.equals("get_radio_list")) {
			// a given type must name one (0 names none); only a request without it lists every radio
			List<Item> l = list(true, r.p("type") == null ? 0 : r.i("type", 0) == 0 ? -1 : r.i("type", 0), 0, 0, r.i("sort", 1));
			return put(ok("ok"), "radioArr", json(page(l, r, 15)), l.size());
		}
		if (op.equals("get_scene_list")) {
			// Books and radios together; a missing scene_id gives -1, which matches none.
			List<Item> l = list(null, 0, 0, r.i("scene_id", -1), r.i("sort", 1));
			return put(ok("ok"), "bookArr", json(page(l, r, 7)), l.size());
		}
		if (op.equals("get_book_type_next")) {
			// Tags are keyed by the type id as text; an unknown id gives an empty list.
			JsonArray tags = seed.getAsJsonObject("tags").getAsJsonArray("" + r.i("type_id", 0));
			JsonArray out = new JsonArray();
			for (JsonElement e : tags == null ? new JsonArray() : tags) {
				JsonObject t = new JsonObject();
				t.add("tag_id", e.getAsJsonArray().get(0));
				t.add("tag_name", e.getAsJsonArray().get(1));
				out.add(t);
			}
			return put(ok("ok"), "bookTypeNext", out, out.size());
		}
		if (op.equals("login")) {
			User u = byName(r.p("name"));
			// The name is trimmed and compared case-insensitively, but the password must match
			// exactly.
			return u == null || !u.pwd.equals(r.p("pwd")) ? code(-1, "用户名或密码错误") : login(u, "登录成功");
		}
		if (op.equals("register")) {
			String name = s(r, "name");
			if (!name.matches("[^@\\s]+@[^@\\s]+")) {
				return code(-1, "注册失败,邮箱格式不正确");
			}
			if (s(r, "pwd").length() < 6) {
				return code(-2, "注册失败,密码长度小于6");
			}
			if (byName(name) != null) {
				return code(-3, "注册失败,该邮箱已被注册");
			}
			return login(addUser(name, s(r, "pwd"), name.substring(0, name.indexOf('@'))), "注册成功");
		}
		if (op.equals("get_back_password")) {
			User u = byName(r.p("name"));
			// Nothing is sent; only the message names the address.
			return u == null ? code(-1, "该邮箱尚未注册") : ok("密码已发送到邮箱 " + u.name + ",请查收");
		}
		// Answered before the token lookup: the picture is stored, and no user record changes.
		if (op.equals("update_user_radio_pic")) {
			// the radio screens send no token with the picture
			return picture(r);
		}
		// A missing or unknown token gives null; only the ops from the -20 check on refuse it.
		User u = r.p("token") == null ? null : tokens.get(r.p("token"));
		if (op.equals("get_book_detail") || op.equals("get_radio_detail")) {
			// the token is optional here: it only brings the user's bookmark
			if (it == null || it.radio != op.equals("get_radio_detail")) {
				return code(-1, "没有找到该内容");
			}
			JsonObject row = item(it);
			Entry m = find(marks, u, it);
			if (m != null) {
				JsonObject mk = new JsonObject();
				mk.addProperty("time", m.seconds);
				mk.addProperty("article", m.article);
				// Worked: item 12 with a bookmark on article 1203 gives article_index 3.
				mk.addProperty("article_index", m.article - it.id * 100);
				row.add("is_bookmark", mk);
			}
			JsonObject p = new JsonObject();
			// The narrator id comes from the name's hash, kept within 0–999.
			p.addProperty("id", Math.abs(it.boyin.hashCode() % 1000));
			p.addProperty("author_name", it.boyin);
			p.addProperty("boyin_img", MEDIA + "p/user.png");
			JsonArray people = new JsonArray();
			people.add(p);
			row.add(it.radio ? "author_arr" : "boyin_arr", people);
			JsonObject d = ok("ok");
			d.add(it.radio ? "radioRow" : "bookRow", row);
			// Sort 4 means newest first; only the first three comments go out.
			List<Comment> cl = comments(it, 4);
			d.add("commentArr", json(cl.subList(0, Math.min(3, cl.size()))));
			return d;
		}
		if (op.equals("get_book_detail_article") || op.equals("get_radio_detail_article")) {
			if (it == null) {
				return code(-1, "没有找到该内容");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			// Chapter k of item 12 gets id 1200 + k and audio a/(1200 + k).mp3.
			for (int k = 1; k <= it.chapters; k++) {
				JsonObject a = new JsonObject();
				a.addProperty("id", it.id * 100 + k);
				a.addProperty("article_name", it.name + (it.radio ? " 第" + k + "期" : " 第" + k + "集"));
				a.addProperty("article_index", k);
				a.addProperty("audio", MEDIA + "a/" + (it.id * 100 + k) + ".mp3");
				// The total time is split evenly with integer division: "01:30:00" over 3 chapters
				// is 1800 seconds, shown as "30:00".
				a.addProperty("duration", clock(seconds(it.time) / it.chapters));
				rows.add(a);
			}
			// Default size 0 sends every chapter unless the request gives a size.
			return put(ok("ok"), "data", json(page(rows, r, 0)), rows.size());
		}
		if (op.equals("get_book_detail_comment")) {
			int type = r.i("type", 0);
			// Type 1 must name a book and type 5 a radio; any other type is not checked.
			if (it == null || (type == 1 && it.radio) || (type == 5 && !it.radio)) {
				return code(-1, "没有找到该内容");
			}
			List<Comment> l = comments(it, r.i("sort", 4));
			return put(ok("ok"), "commentArr", json(page(l, r, 10)), l.size());
		}

		// everything below needs a valid token
		if (u == null) {
			return code(-20, "当前身份验证已过期,请重新登录");
		}
		if (op.equals("get_user_info")) {
			JsonObject d = ok("ok");
			d.add("userinfo", userInfo(u, r.p("token")));
			return d;
		}
		if (op.equals("update_user_nikename")) {
			// The value is trimmed, so a nickname of only spaces counts as empty.
			if (s(r, "nickname").length() == 0) {
				return code(-1, "昵称不能为空");
			}
			u.nick = s(r, "nickname");
			return ok("修改成功");
		}
		if (op.equals("update_user_pwd")) {
			// The old password is compared untrimmed. The trimmed npwd must equal the raw npwds,
			// and only then is its length checked.
			if (!u.pwd.equals(r.p("pwd"))) {
				return code(-1, "原密码错误");
			}
			if (!s(r, "npwd").equals(r.p("npwds"))) {
				return code(-1, "两次输入的新密码不一致");
			}
			if (s(r, "npwd").length() < 6) {
				return code(-2, "新密码长度小于6");
			}
			u.pwd = s(r, "npwd");
			return ok("密码修改成功");
		}
		if (op.equals("update_user_pic")) {
			JsonObject d = picture(r);
			// The avatar changes only when the upload succeeded and returned a pic.
			if (d.has("pic")) {
				u.avatar = d.get("pic").getAsString();
			}
			return d;
		}
		if (op.equals("insert_user_feedback")) {
			if (s(r, "desc").length() == 0) {
				return code(-1, "请留下意见");
			}
			// Tab-joined; the split in get_user_feedback uses a limit of 3, so desc may itself
			// contain tabs.
			feedback.add(u.name + "\t" + s(r, "line") + "\t" + s(r, "desc"));
			return ok("感谢您的反馈");
		}
		if (op.equals("get_user_feedback")) {
			JsonArray a = new JsonArray();
			for (String f : feedback) {
				String[] p = f.split("\t", 3);
				if (p[0].equals(u.name)) {
					JsonObject o = new JsonObject();
					o.addProperty("line", p[1]);
					o.addProperty("desc", p[2]);
					a.add(o);
				}
			}
			return put(ok("ok"), "feedbackArr", a, a.size());
		}
		if (op.equals("get_user_listen_log")) {
			// each book or radio once, in the part of its latest listen: time 1 today, 2 earlier
			// this week (from Monday), 3 earlier this month
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now());
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			long today = c.getTimeInMillis();
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 gives 0 for Monday
			// and 6 for Sunday; week is then Monday's midnight.
			long week = today - ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) * 86400000L;
			c.set(Calendar.DAY_OF_MONTH, 1);
			int time = r.i("time", 1);
			// The windows are time 1: [today, ∞); time 2: [Monday, today); any other value: [first
			// of the month, Monday). On a Monday window 2 is empty; when Monday falls in the
			// previous month, the month window is empty.
			long from = time == 1 ? today : time == 2 ? week : c.getTimeInMillis();
			long to = time == 1 ? Long.MAX_VALUE : time == 2 ? today : week;
			Map<Item, Entry> latest = new LinkedHashMap<Item, Entry>();
			for (Entry l : listens) {
				if (l.user == u) {
					// Removing before putting moves the item to the end of the map, so the map
					// order follows each item's latest listen.
					latest.remove(l.item);
					latest.put(l.item, l);
				}
			}
			List<Entry> l = new ArrayList<Entry>();
			for (Entry e : latest.values()) {
				if (e.time >= from && e.time < to) {
					l.add(e);
				}
			}
			// Listens carry no position, so book_times is left out.
			return entries(l, r, false);
		}
		if (op.equals("get_user_mark_log")) {
			List<Entry> l = new ArrayList<Entry>();
			for (Entry m : marks) {
				if (m.user == u) {
					l.add(m);
				}
			}
			return entries(l, r, true);
		}
		if (op.equals("add_common_listen") || op.equals("add_common_marks")) {
			if (it == null) {
				return code(-1, "没有找到该内容");
			}
			Entry e = new Entry();
			e.user = u;
			e.item = it;
			// Both values default to 0 and are not checked against the item's chapters.
			e.article = r.i("article_id", 0);
			e.seconds = r.i("jp_current_time", 0);
			e.time = now();
			if (op.equals("add_common_listen")) {
				listens.add(e);
				// Each listen raises the count that sort 43 orders by.
				it.listen++;
				return ok("ok");
			}
			// remove(null) does nothing when there is no earlier bookmark; this keeps one bookmark
			// per user and item.
			marks.remove(find(marks, u, it));
			marks.add(e);
			return ok("添加书签成功");
		}
		if (op.equals("common_del_listen") || op.equals("book_del_marks")) {
			List<Entry> l = op.equals("book_del_marks") ? marks : listens;
			if (find(l, u, it) == null) {
				return code(-1, "没有该记录");
			}
			// Removes every entry of this user and item; the loop ends once find gives null,
			// because remove(null) then returns false.
			while (l.remove(find(l, u, it))) {
			}
			return ok("删除成功");
		}
		if (op.equals("book_add_comment")) {
			if (it == null) {
				return code(-1, "没有找到该内容");
			}
			if (s(r, "com_content").length() == 0) {
				return code(-1, "请填写内容");
			}
			Comment cm = new Comment();
			cm.id = nextId++;
			cm.item = it;
			cm.user = u;
			// revgrade1 is the speaker (播音) bar, revgrade2 the summary (内容) bar, revgrade3 the design (编排) bar
			cm.grades[2] = r.i("revgrade1", 0);
			cm.grades[1] = r.i("revgrade2", 0);
			cm.grades[3] = r.i("revgrade3", 0);
			cm.text = s(r, "com_content");
			cm.time = now();
			comments.add(cm);
			return ok("评论成功");
		}
		if (op.equals("book_add_download")) {
			int article = r.i("article_id", 0);
			// Worked: book 12 with 20 chapters accepts article ids 1201 to 1220 only.
			if (it == null || article / 100 != it.id || article % 100 < 1 || article % 100 > it.chapters) {
				return code(-1, "没有找到该章节");
			}
			downloads.add(u.name + "\t" + article + "\t" + s(r, "type") + "\t" + s(r, "down_type"));
			// Reported back as down_num in userinfo.
			u.downNum++;
			return ok("ok");
		}
		if (op.equals("insert_jion_radio")) {
			// This creates or updates the radio; a tid of 0 or none is refused.
			if (s(r, "radio_name").length() == 0 || r.i("tid", 0) == 0) {
				return code(-1, "请将资料填写完整");
			}
			if (u.radio == null) {
				u.radio = new Radio();
				// The default picture is one of c0–c5, chosen by the user id.
				u.radio.id = 9000 + u.id;
				u.radio.created = now();
				u.radio.pic = MEDIA + "p/c" + (u.id % 6) + ".png";
			}
			u.radio.typeId = r.i("tid", 0);
			u.radio.name = s(r, "radio_name");
			u.radio.desc = s(r, "radio_desc");
			u.radio.period = s(r, "period");
			// If no radio_pic is sent, the previous picture is kept.
			if (r.p("radio_pic") != null) {
				u.radio.pic = r.p("radio_pic");
			}
		}
		// the rest work on the user's own radio
		if (u.radio == null) {
			return code(-1, "您还没有创建电台");
		}
		// insert_jion_radio reaches this point from above with no return, so it also stamps edited
		// and answers with radioinfo.
		if (op.equals("get_user_radio") || op.equals("insert_jion_radio") || op.equals("insert_author_info")) {
			if (op.equals("insert_author_info")) {
				u.radio.authorName = s(r, "author_name");
				u.radio.authorDesc = s(r, "author_desc");
				if (r.p("author_img") != null) {
					u.radio.authorImg = r.p("author_img");
				}
			}
			if (!op.equals("get_user_radio")) {
				u.radio.edited = now();
			}
			JsonObject d = ok(op.equals("get_user_radio") ? "ok" : "保存成功");
			d.add("radioinfo", radio(u));
			return d;
		}
		Programme p = null;
		for (Programme q : u.radio.programmes) {
			// Delete looks up by "id" and the others by "aid"; a missing value gives 0, which
			// matches no programme.
			if (q.id == r.i(op.equals("del_radio_article") ? "id" : "aid", 0)) {
				p = q;
			}
		}
		if (op.equals("insert_radio_article")) {
			// aid empty: a new programme
			if (p == null && r.i("aid", 0) != 0) {
				return code(-1, "没有该节目");
			}
			// An aid that names no programme of this radio was refused above, so only an empty aid
			// reaches this point.
			if (p == null) {
				p = new Programme();
				p.id = 90000 + nextId++;
				p.created = now();
				u.radio.programmes.add(p);
			}
			p.name = s(r, "article_name");
			p.boyin = s(r, "boyin_name");
			JsonObject d = ok("保存成功");
			d.addProperty("id", p.id);
			d.add("article", programme(u, p));
			return d;
		}
		if (op.equals("upload_radio_article") || op.equals("del_radio_article")) {
			if (p == null) {
				return code(-1, "没有该节目");
			}
			if (op.equals("del_radio_article")) {
				u.radio.programmes.remove(p);
				return ok("删除成功");
			}
			Part f = r.files.get("file");
			if (f == null || f.bytes.length == 0) {
				return code(-1, "没有收到文件");
			}
			// The programme's audio now points to u/N, and programme() reports is_upload true.
			p.audio = store(f);
			JsonObject d = ok("上传成功");
			d.add("article", programme(u, p));
			return d;
		}
		// Reached only if OPS lists a name that no branch above handles.
		throw new IllegalStateException(op);
	}

	/** Media under MEDIA: p/NAME.png (stubs/data/media), a/ID.mp3 (a chapter's audio), u/N… (uploads). */
	synchronized Part media(String name) throws IOException {
		// Only lowercase letters and digits are allowed, and the file must exist; anything
		// unmatched or out of range gives null.
		if (name.matches("p/[a-z0-9]+\\.png") && new File(dir, "media/" + name.substring(2)).isFile()) {
			return new Part(name, "image/png", Files.readAllBytes(new File(dir, "media/" + name.substring(2)).toPath()));
		}
		if (name.matches("a/[0-9]+\\.mp3")) {
			int id = Integer.parseInt(name.substring(2, name.length() - 4));
			Item it = items.get(id / 100);
			return it == null || id % 100 < 1 || id % 100 > it.chapters ? null : new Part(name, "audio/mpeg", silence);
		}
		if (name.matches("u/[0-9]+(\\.\\w+)?")) {
			// Everything from the first dot on is dropped, so "u/3.png" returns upload 3 whatever
			// its stored extension.
			int n = Integer.parseInt(name.substring(2).replaceAll("\\..*", ""));
			return n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
		}
		return null;
	}

	/** An uploaded picture (form field "file"), its URL as "pic". */
	private JsonObject picture(Req r) {
		Part f = r.files.get("file");
		if (f == null || f.bytes.length == 0) {
			return code(-1, "没有收到图片");
		}
		JsonObject d = ok("上传成功");
		d.addProperty("pic", store(f));
		return d;
	}

	private String store(Part f) {
		uploads.add(f);
		// N is the list size after adding, the one-based position media reads back. The extension
		// is kept when the name ends in a dot and 1–5 word characters: "a.photo.jpg" gives ".jpg";
		// "x.abcdef" gives none.
		return MEDIA + "u/" + uploads.size() + (f.filename.matches(".*\\.\\w{1,5}") ? f.filename.replaceAll(".*(\\.\\w+)", "$1") : "");
	}

	private JsonObject login(User u, String msg) {
		// A new 32-hex-digit token on each login; earlier tokens for the same user stay.
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		JsonObject d = ok(msg);
		d.addProperty("token", token);
		d.add("userinfo", userInfo(u, token));
		return d;
	}

	private static String s(Req r, String key) {
		return r.p(key) == null ? "" : r.p(key).trim();
	}

	private User byName(String name) {
		for (User u : users) {
			// A null or blank name is compared as "", and the first user that matches wins.
			if (u.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
				return u;
			}
		}
		return null;
	}

	private static Entry find(List<Entry> l, User u, Item it) {
		for (Entry e : l) {
			// Compared by identity; returns the first match in list order.
			if (e.user == u && e.item == it) {
				return e;
			}
		}
		return null;
	}

	/** Listen log or bookmarks, newest first, as BookRadioDetailBean rows. */
	private JsonObject entries(List<Entry> l, Req r, boolean marks) {
		// Reverses the list it is given in place; callers pass lists they built, so marks and
		// listens keep their order. total is the count before paging.
		Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (Entry e : page(l, r, 30)) {
			JsonObject o = item(e.item);
			o.addProperty("book_article", e.article);
			if (marks) {
				o.addProperty("book_times", e.seconds);
				o.addProperty("is_bookmark", true);
			}
			a.add(o);
		}
		return put(ok("ok"), "bookArr", a, l.size());
	}

	/**
	 * Books (radio false), radios (true) or both (null) of one category/type, tag and scene (0 =
	 * any), in the order of a list sort code: 1 最新更新 (date), 21 时长最长 (time), 43 收听最多
	 * (listen), 5 评分最高 (score).
	 */
	private List<Item> list(Boolean radio, int kind, int tag, int scene, final int sort) {
		List<Item> l = new ArrayList<Item>();
		for (Item it : items.values()) {
			if ((radio == null || it.radio == radio) && (kind == 0 || it.kind == kind) && (tag == 0 || it.tag == tag)
					&& (scene == 0 || it.scenes.contains(scene))) {
				l.add(it);
			}
		}
		Collections.sort(l, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				// Dates are compared as text, so newest-first needs a date format whose text order
				// is date order; any other sort code acts as 1.
				int c = sort == 21 ? seconds(b.time) - seconds(a.time) : sort == 43 ? b.listen - a.listen
						: sort == 5 ? Double.compare(b.score, a.score) : b.date.compareTo(a.date);
				// Ties go to the lower id, so equal rows keep a stable order.
				return c != 0 ? c : a.id - b.id;
			}
		});
		return l;
	}

	/** Comments on one item: sort 1–3 by that score type, otherwise newest first. */
	private List<Comment> comments(Item it, final int sort) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.item == it) {
				l.add(c);
			}
		}
		Collections.sort(l, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				int c = sort >= 1 && sort <= 3 ? b.grades[sort] - a.grades[sort] : 0;
				// Ties go to the newer comment, and then to the higher id.
				return c != 0 ? c : b.time != a.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		return l;
	}

	/** One page: page (from 1) of size; size 0 or less gives the whole list. */
	private static <T> List<T> page(List<T> l, Req r, int defSize) {
		int size = r.i("size", defSize);
		if (size <= 0) {
			return l;
		}
		// Worked: 23 rows with size 10 give rows 20–22 on page 3; page 5 starts at 40, clamped to
		// 23, so it is empty; page 0 or below acts as 1.
		int from = Math.min(l.size(), (Math.max(1, r.i("page", 1)) - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	/**
	 * total is the full count given by the caller, not the size of the possibly paged array.
	 */
	private static JsonObject put(JsonObject d, String key, JsonArray a, int total) {
		d.add(key, a);
		d.addProperty("total", total);
		return d;
	}

	private JsonArray json(List<?> l) {
		JsonArray a = new JsonArray();
		for (Object o : l) {
			// Anything other than an Item or a Comment must already be a JsonObject.
			a.add(o instanceof Item ? item((Item) o) : o instanceof Comment ? comment((Comment) o) : (JsonObject) o);
		}
		return a;
	}

	/**
	 * Keys of BookDetailBean / BookArtic / BookRadioDetailBean view_type 1 for a book, of RadioArr /
	 * RadioRow / BookRadioDetailBean view_type 2 for a radio.
	 */
	private JsonObject item(Item it) {
		String p = it.radio ? "radio_" : "book_";
		JsonObject o = new JsonObject();
		o.addProperty("id", it.id);
		o.addProperty("view_type", it.radio ? 2 : 1);
		o.addProperty(p + "name", it.name);
		o.addProperty(p + "time", it.time);
		o.addProperty(p + "section", it.chapters);
		// Every item's kind must appear under radioTypes or categories in the seed, or this lookup
		// fails.
		o.addProperty(p + "desc", it.radio ? it.name + ",由" + it.author + "主持的"
				+ seed.getAsJsonObject("radioTypes").get("" + it.kind).getAsString() + "节目,已更新" + it.chapters + "期。"
				: "《" + it.name + "》," + it.author + "著," + it.boyin + "演播,"
						+ seed.getAsJsonObject("categories").get("" + it.kind).getAsString() + ",共" + it.chapters + "集。");
		o.addProperty(p + "listen", it.listen);
		o.addProperty(p + "score", it.score);
		o.addProperty(p + "pic", pic(it));
		o.addProperty("author_name", it.author);
		o.addProperty("boyin_name", it.boyin);
		if (it.radio) {
			o.addProperty("radio_times", it.date);
		}
		return o;
	}

	/** Keys of CommentArr, scores under "socres" as the bean spells it. */
	private JsonObject comment(Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("user_id", "" + c.user.id);
		o.addProperty("user_name", c.user.nick);
		o.addProperty("avatar", c.user.avatar);
		o.addProperty("com_content", c.text);
		JsonArray s = new JsonArray();
		for (int t = 1; t <= 3; t++) {
			JsonObject g = new JsonObject();
			g.addProperty("type", t);
			g.addProperty("score", c.grades[t]);
			g.addProperty("typename", SCORE_NAMES[t]);
			s.add(g);
		}
		o.add("socres", s);
		// The average of the three grades, rounded to one decimal place: 6, 7 and 9 give 220 / 3 =
		// 73.3, rounded to 73, so 7.3.
		o.addProperty("com_score", Math.round((c.grades[1] + c.grades[2] + c.grades[3]) * 10 / 3.0) / 10.0);
		o.addProperty("book_id", "" + c.item.id);
		o.addProperty("book_name", c.item.name);
		o.addProperty("book_pic", pic(c.item));
		o.addProperty("create_at", format(c.time, "yyyy-MM-dd HH:mm"));
		return o;
	}

	/** Keys of UserInfo, every value a string. */
	private static JsonObject userInfo(User u, String token) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + u.id);
		o.addProperty("uid", "" + u.id);
		o.addProperty("email", u.name);
		o.addProperty("nikename", u.nick);
		o.addProperty("avatar", u.avatar);
		o.addProperty("create_at", u.created);
		o.addProperty("status", "1");
		o.addProperty("down_num", "" + u.downNum);
		o.addProperty("token", token);
		return o;
	}

	/** Keys of MyRadioBean, programmes under "articles". */
	private static JsonObject radio(User u) {
		Radio r = u.radio;
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("uid", u.id);
		o.addProperty("type_id", r.typeId);
		o.addProperty("radio_name", r.name);
		o.addProperty("radio_desc", r.desc);
		o.addProperty("radio_pic", r.pic);
		o.addProperty("period", r.period);
		// Times go out in seconds; the author fields stay null until insert_author_info sets them.
		o.addProperty("create_at", r.created / 1000);
		o.addProperty("edit_time", r.edited / 1000);
		o.addProperty("status", 1);
		o.addProperty("author_id", u.id);
		o.addProperty("author_name", r.authorName);
		o.addProperty("author_description", r.authorDesc);
		o.addProperty("author_img", r.authorImg);
		JsonArray a = new JsonArray();
		for (Programme p : r.programmes) {
			a.add(programme(u, p));
		}
		o.add("articles", a);
		return o;
	}

	private static JsonObject programme(User u, Programme p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("r_id", u.radio.id);
		o.addProperty("article_name", p.name);
		o.addProperty("boyin_name", p.boyin);
		// The index is the position in the list, so deleting a programme shifts the later ones
		// down by one.
		o.addProperty("article_index", u.radio.programmes.indexOf(p) + 1);
		o.addProperty("audio", p.audio);
		o.addProperty("is_upload", p.audio != null);
		o.addProperty("create_at", p.created / 1000);
		return o;
	}

	private static String pic(Item it) {
		// One of six pictures, chosen by id: id 14 gives c2.
		return MEDIA + "p/c" + (it.id % 6) + ".png";
	}

	private static JsonObject ok(String msg) {
		return code(1, msg);
	}

	/**
	 * Only the data object; handle adds the tp wrapper.
	 */
	private static JsonObject code(int code, String msg) {
		JsonObject d = new JsonObject();
		d.addProperty("code", code);
		d.addProperty("msg", msg);
		return d;
	}

	/** The keyword as typed: a search screen passes it on already percent-encoded, so decode what is left. */
	private static String keyword(String k) {
		k = k == null ? "" : k;
		// At most two decoding passes, and only while a %XX pair is still left.
		for (int i = 0; i < 2 && k.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) {
			k = Req.decode(k);
		}
		return k.trim().toLowerCase();
	}

	private static int seconds(String hms) {
		int s = 0;
		for (String p : hms.split(":")) {
			// Worked: "1:02:03" gives (1 × 60 + 2) × 60 + 3 = 3723, and "05:30" gives 330; a part
			// that is not a number throws.
			s = s * 60 + Integer.parseInt(p);
		}
		return s;
	}

	private static String clock(int s) {
		// Worked: 3723 gives "01:02:03", and 330 gives "05:30".
		return s >= 3600 ? String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format("%02d:%02d", s / 60, s % 60);
	}

	private static String format(long t, String pattern) {
		// A new formatter on each call, using the JVM's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(t));
	}
}
