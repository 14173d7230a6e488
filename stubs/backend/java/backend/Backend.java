// Stands in for the app's server, which is not part of this repository: a small HTTP server
// answering the paths the app calls (see the project's API notes), with sessions kept in a
// cookie, data from a JSON seed (Store) and codes "sent" through a stand-in gateway (Sms).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import backend.Store.Act;
import backend.Store.Club;
import backend.Store.Comment;
import backend.Store.Join;
import backend.Store.School;
import backend.Store.Team;
import backend.Store.User;

public class Backend {

	static final int PAGE = 10;
	static final File PIC = new File("stubs/backend/pic");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;
	private final String base; // the full address, for the paths the app loads as given
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();

	/** Starts on 127.0.0.1:port with the seed named by -Dbackend.seed, else stubs/backend/seed.json. */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
	}

	private Backend(int port) throws IOException {
		store = Store.load(System.getProperty("backend.seed", "stubs/backend/seed.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] seg = path.split("/");
			if (path.isEmpty()) {
				send(ex, 200, "text/plain", "0");
			} else if (!seg[0].equalsIgnoreCase("index.php")) {
				File f = new File(PIC, seg[seg.length - 1]);
				if (f.isFile())
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				else
					send(ex, 404, "text/plain", "");
			} else {
				String key = seg.length < 4 ? "" : (seg[1] + "/" + seg[2] + "/" + seg[3]).toLowerCase();
				String reply;
				synchronized (store) {
					User u = store.user(session(ex));
					if (key.equals("home/index/join_act")) {
						reply = u == null ? "-1" : join(ex, u, seg.length > 5 ? toInt(seg[5]) : 0, body);
					} else {
						reply = route(ex, key, json(body), u);
					}
				}
				if (reply == null)
					send(ex, 404, "text/plain", "");
				else
					send(ex, 200, reply.startsWith("<") ? "text/html" : "text/plain", reply);
			}
		} catch (Exception e) {
			Logger.getLogger("backend").log(Level.WARNING, "request failed", e);
			send(ex, 500, "text/plain", "");
		}
	}

	private String route(HttpExchange ex, String key, JsonObject b, User u) {
		switch (key) {
		case "home/user/login": {
			User x = store.byPho(str(b, "pho"));
			int rel = x == null ? 2 : !x.pwd.equals(str(b, "pwd")) ? 1 : !x.active ? 3 : 0;
			if (rel == 0) {
				String sid = new BigInteger(96, random).toString(36);
				sessions.put(sid, x.id);
				ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			}
			return rel(rel);
		}
		case "home/user/reg_f": {
			if (store.byPho(str(b, "pho")) != null)
				return rel(1);
			User x = new User();
			for (User y : store.users)
				x.id = Math.max(x.id, y.id);
			x.id++;
			x.pho = str(b, "pho");
			x.pwd = str(b, "pwd");
			x.name = x.pho;
			x.por = store.por;
			x.code = code(x.pho);
			store.users.add(x);
			return GSON.toJson(m("rel", 0, "id", x.id));
		}
		case "home/user/reg_s": {
			User x = store.user(num(b, "id"));
			if (x == null || x.active || !str(b, "code").equals(x.code))
				return rel(1);
			x.active = true;
			x.code = null;
			return rel(0);
		}
		case "home/user/send_code": {
			User x = store.byPho(str(b, "pho"));
			if (x == null)
				return rel(2);
			x.code = code(x.pho);
			return rel(0);
		}
		case "home/user/reset_pwd": {
			User x = store.byPho(str(b, "pho"));
			if (x == null)
				return rel(2);
			if (!str(b, "code").equals(x.code))
				return rel(1);
			x.pwd = str(b, "pwd");
			x.code = null;
			return rel(0);
		}
		}
		if (u == null)
			return "-1";
		Act a = store.act(num(b, "act_id"));
		Club c = store.club(num(b, b.has("club_id") ? "club_id" : "shetuanID"));
		List<Object> rows = new ArrayList<Object>();
		switch (key) {
		case "home/index/is_login":
			return "0";
		case "home/index/get_tagid":
			if (b.has("channelId"))
				u.channel = str(b, "channelId");
			if (u.school != 0)
				rows.add(m("tag", "" + u.school));
			for (int id : u.focus)
				rows.add(m("tag", "st" + id));
			for (int id : u.cols)
				rows.add(m("tag", "hd" + id));
			return rows.isEmpty() ? "0" : GSON.toJson(rows);

		// activities
		case "home/index/get_img":
			return store.img;
		case "home/index/get_img_out":
			return store.img_out;
		case "home/index/get_act":
		case "home/index/get_act_out":
			for (Act x : newest(store.acts))
				if ((store.schoolOf(x) == u.school) == key.endsWith("get_act"))
					rows.add(actRow(x, u));
			return page(rows, b);
		case "home/index/add_pat_act":
		case "home/index/rm_pat_act":
			return a == null ? "-1" : set(u.pats, a.id, key.contains("add"));
		case "home/index/add_col":
		case "home/index/re_col":
			return a == null ? "-1" : set(u.cols, a.id, key.contains("add"));
		case "home/index/get_act_info": {
			if (a == null)
				return "-1";
			Club k = store.club(a.club);
			return GSON.toJson(m("shetuan_name", k.name, "act_name", a.name, "shetuan_por", k.por,
					"shetuan_slo", k.slo, "act_img", a.img, "act_brief", a.brief, "pat", flag(u.pats, a.id),
					"focus", flag(u.cols, a.id), "com_cout", "" + comments(a.id, 0).size()));
		}
		case "home/index/get_act_com":
			return a == null ? "-1" : page(comments(a.id, 0), b);
		case "home/index/set_act_com":
			return a == null ? "-1" : comment(u, a.id, 0, b, str(b, "past_name"));
		case "home/index/get_team_info":
			for (Team t : newest(store.teams)) {
				User w = store.user(t.user);
				if (a != null && t.act == a.id)
					rows.add(m("user_por", w.por, "user_name", w.name, "user_id", w.id, "user_time", t.time,
							"user_content", t.content));
			}
			return page(rows, b);
		case "home/index/set_team": {
			if (a == null)
				return "-1";
			Team t = new Team();
			t.act = a.id;
			t.user = u.id;
			t.content = str(b, "content");
			t.time = now();
			store.teams.add(t);
			return "0";
		}
		case "home/index/get_col_act":
			for (int id : newest(u.cols)) {
				Act x = store.act(id);
				Club k = store.club(x.club);
				rows.add(m("act_id", "" + x.id, "act_name", x.name, "act_time", x.time, "club_name", k.name,
						"club_por", k.por));
			}
			return page(rows, b);

		// clubs
		case "club/index/listclub":
			for (Club k : store.clubs)
				if (k.school == u.school)
					rows.add(m("headurl", k.por, "name", k.name, "brief", k.brief, "shetuanid", k.id, "level",
							k.level, "pat", u.cpats.contains(k.id) ? 1 : 0, "focus", u.focus.contains(k.id) ? 1 : 0));
			return page(rows, b);
		case "home/index/add_pat":
		case "home/index/rm_pat":
			return c == null ? "-1" : set(u.cpats, c.id, key.contains("add"));
		case "home/index/add_focus":
		case "home/index/rm_focus":
			return c == null ? "-1" : set(u.focus, c.id, key.contains("add"));
		case "home/index/get_focus_club":
			for (int id : u.focus) {
				Club k = store.club(id);
				rows.add(m("headurl", base + k.por, "name", k.name, "brief", k.brief, "shetuanid", k.id));
			}
			return rows.isEmpty() ? "0" : GSON.toJson(rows);
		case "club/index/get_club_info":
			if (c == null)
				return "-1";
			return GSON.toJson(m("club_level", c.level, "club_name", c.name, "club_por", c.por, "club_slo", c.slo,
					"club_img", c.img, "club_brief", c.brief, "pat", flag(u.cpats, c.id), "focus",
					flag(u.focus, c.id), "com_cout", "" + comments(0, c.id).size()));
		case "club/index/get_club_comm":
			return c == null ? "-1" : page(comments(0, c.id), b);
		case "club/index/set_club_comm":
			return c == null ? "-1" : comment(u, 0, c.id, b, str(b, "past_name"));

		// person and messages
		case "home/index/get_myinfo":
			return GSON.toJson(m("isfirst", u.school == 0 ? "0" : "1", "person_por", u.por, "person_name", u.name,
					"person_level", u.level, "v", store.v, "u", base + store.u));
		case "home/index/get_user_info":
			return GSON.toJson(m("user_por", u.por, "user_name", u.name, "brief", u.brief, "user_pho", u.pho,
					"uni", store.schoolName(u), "user_level", u.level, "sex", u.sex, "major", u.major));
		case "home/index/set_user_info":
			if (b.has("user_name"))
				u.name = str(b, "user_name");
			if (b.has("sex"))
				u.sex = str(b, "sex");
			if (b.has("major"))
				u.major = str(b, "major");
			if (b.has("brief"))
				u.brief = str(b, "brief");
			return "0";
		case "home/index/get_des_info": {
			User w = store.user(num(b, "user_org_id"));
			if (w == null)
				return "-1";
			return GSON.toJson(m("user_name", w.name, "user_aihao", w.brief, "user_por", base + w.por, "user_sex",
					w.sex, "user_major", w.major, "user_uni", store.schoolName(w), "user_city", w.city,
					"user_token", token(w)));
		}
		case "home/index/find_uni":
			for (School s : store.schools)
				if (s.name.contains(str(b, "uni")))
					rows.add(m("uni", s.name, "uniid", "" + s.id));
			return rows.isEmpty() ? "-1" : GSON.toJson(rows);
		case "home/index/set_uni": {
			School s = store.school(num(b, "uniid"));
			if (s == null)
				return "-1";
			u.school = s.id;
			return "0";
		}
		case "home/index/get_msg_token":
			return token(u);
		case "home/index/get_com_msg":
			for (Comment x : newest(store.comments)) {
				User w = store.user(x.user);
				if (x.to == u.id && x.user != u.id)
					rows.add(m("from_por", w.por, "from_name", w.name, "from_id", w.id, "from_content", x.content,
							"from_time", x.time, "my_content", x.past, "theme_id", "" + x.id));
			}
			return page(rows, b);
		case "home/index/set_msg_com": {
			Comment t = store.comment(num(b, "themeID"));
			if (t == null)
				return "-1";
			User to = store.user(num(b, "toID"));
			return comment(u, t.act, t.club, b, to == null ? "" : to.name);
		}
		case "home/index/get_club_msg":
			for (Act x : newest(store.acts)) {
				Club k = store.club(x.club);
				if (u.focus.contains(k.id))
					rows.add(m("club_por", k.por, "club_name", k.name, "act_name", x.name, "act_con", x.brief));
			}
			return page(rows, b);
		}
		return null;
	}

	/** join_act/act_id/N: GET shows the sign-up form, POST (its fields name, pho) records it. */
	private String join(HttpExchange ex, User u, int id, String body) throws IOException {
		Act a = store.act(id);
		if (a == null)
			return "-1";
		String head = "<html><head><meta charset=\"utf-8\"><title>报名</title></head><body><h3>报名："
				+ esc(a.name) + "</h3>";
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			Join j = new Join();
			j.act = a.id;
			j.user = u.id;
			for (String kv : body.split("&")) {
				String[] p = kv.split("=", 2);
				String v = p.length < 2 ? "" : URLDecoder.decode(p[1], "UTF-8");
				if (p[0].equals("name"))
					j.name = v;
				else if (p[0].equals("pho"))
					j.pho = v;
			}
			for (Join x : new ArrayList<Join>(store.joins))
				if (x.act == j.act && x.user == j.user)
					store.joins.remove(x);
			store.joins.add(j);
			return head + "<p>报名成功！" + esc(j.name) + " (" + esc(j.pho) + ")</p></body></html>";
		}
		return head + "<form method=\"post\" action=\"/index.php/home/Index/join_act/act_id/" + a.id + "\">"
				+ "<p>姓名 <input name=\"name\" value=\"" + esc(u.name) + "\"></p>"
				+ "<p>手机 <input name=\"pho\" value=\"" + esc(u.pho) + "\"></p>"
				+ "<p><input type=\"submit\" value=\"提交报名\"></p></form></body></html>";
	}

	private Map<String, Object> actRow(Act a, User u) {
		Club k = store.club(a.club);
		return m("headurl", k.por, "act_id", "" + a.id, "name", k.name, "time", a.time, "huodongname", a.name,
				"huodongtime", a.act_time, "brief", a.brief, "pat", flag(u.pats, a.id), "focus", flag(u.cols, a.id));
	}

	/** The comment rows of an activity (act) or a club, newest first. */
	private List<Object> comments(int act, int club) {
		List<Object> rows = new ArrayList<Object>();
		for (Comment x : newest(store.comments)) {
			User w = store.user(x.user);
			if (act != 0 ? x.act == act : x.club == club)
				rows.add(m("user_por", w.por, "user_name", w.name, "user_org_id", w.id, "com_time", x.time,
						"com_cont", x.content, "com_past", x.past, "user_past", x.past_name));
		}
		return rows;
	}

	private String comment(User u, int act, int club, JsonObject b, String pastName) {
		Comment x = new Comment();
		for (Comment y : store.comments)
			x.id = Math.max(x.id, y.id);
		x.id++;
		x.act = act;
		x.club = club;
		x.user = u.id;
		x.to = num(b, "toID");
		x.content = str(b, "content");
		x.past = str(b, "past");
		x.past_name = pastName;
		x.time = now();
		store.comments.add(x);
		return "0";
	}

	private String code(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		Sms.send(phone, code);
		return code;
	}

	/** The chat token: the user id before the ':' (as the chat client reads it). */
	private static String token(User u) {
		return u.id + ":token";
	}

	private int session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String line : cookies)
				for (String pair : line.split(";")) {
					pair = pair.trim();
					if (pair.startsWith("sid=") && sessions.containsKey(pair.substring(4)))
						return sessions.get(pair.substring(4));
				}
		return 0;
	}

	private String page(List<Object> rows, JsonObject b) {
		int from = (Math.max(1, num(b, "progress")) - 1) * PAGE;
		if (from >= rows.size())
			return "0";
		return GSON.toJson(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	private static String set(List<Integer> list, int id, boolean on) {
		list.remove(Integer.valueOf(id));
		if (on)
			list.add(id);
		return "0";
	}

	private static String flag(List<Integer> list, int id) {
		return list.contains(id) ? "1" : "0";
	}

	private static <T> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static String rel(int n) {
		return "{\"rel\":" + n + "}";
	}

	private static JsonObject json(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException e) {
			// "", "1" and other plain bodies carry no fields
		}
		return new JsonObject();
	}

	private static String str(JsonObject b, String k) {
		return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : "";
	}

	private static int num(JsonObject b, String k) {
		return toInt(str(b, k));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
