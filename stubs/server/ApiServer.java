/*
 * Stand-in for the app's own HTTP server (api.hotspot-site.example, the shop host
 * api.cloud-service.example and the update host): a small in-memory replacement, JDK only.
 * It answers by request path (and host, for the shop) in the XML the app's beans read.
 * The app reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort).
 * Run by hand: java stubs/server/ApiServer.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {

	public static final String MAIN_HOST = "api.hotspot-site.example";
	public static final String SHOP_HOST = "api.cloud-service.example";
	/** Share of the gross income kept as the information service fee at checkout. */
	static final double SERVICE_FEE = 0.1;

	public static class User {
		public int uid;
		public String mobile = "", name = "", passwd = "", email = "", avatar = "";
		public double coin;
		byte[] face;
	}

	public static class Net {
		public int id, uid, fee, status = 1, verify, auth;
		public String ssid = "", bssid = "", encrypt = "", passwd = "", location = "";
		public double lat, lon;
		final Map<Integer, Integer> ratings = new HashMap<>();
		public final List<String> reports = new ArrayList<>();

		public synchronized Integer ratingsOf(int uid) {
			return ratings.get(uid);
		}

		int rating() {
			return ratings.isEmpty() ? 0
					: (int) Math.round(ratings.values().stream().mapToInt(i -> i).average().getAsDouble());
		}
	}

	/** A message to one user, or a system notice (touid 0 means every user). */
	public static class Msg {
		public int id, uid, touid, tid, status = 1;
		public String title = "", content = "", avatar = "";
		long createTime = now(), readTime;
	}

	public static class Pay {
		public int id, uid, tid, status = 1;
		public double coin;
		long createTime = now();
	}

	public static class Order {
		public int id, uid;
		public double coin;
		public boolean paid;
	}

	public static class Goods {
		public int id, userid, sales;
		public String name, price, picture = "";
	}

	private final HttpServer http;
	private int nextId = 1;
	public final List<User> users = new ArrayList<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, Integer> thirdParty = new HashMap<>();
	final Map<String, String> mobileTokens = new HashMap<>();
	public final List<Net> nets = new ArrayList<>();
	public final List<Msg> messages = new ArrayList<>();
	public final List<Msg> notices = new ArrayList<>();
	final Set<String> noticesRead = new HashSet<>();
	public final List<Pay> pays = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<String> feedback = new ArrayList<>();
	public final List<String> verifies = new ArrayList<>();
	public final List<String> downloads = new ArrayList<>();
	public final List<Goods> goods = new ArrayList<>();

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		String[][] items = { { "上网卡 1 小时", "0.10" }, { "上网卡 1 天", "1.00" }, { "上网卡 1 个月", "20.00" } };
		for (String[] item : items) {
			Goods g = new Goods();
			g.id = nextId++;
			g.name = item[0];
			g.price = item[1];
			goods.add(g);
		}
		Msg welcome = new Msg();
		welcome.id = nextId++;
		welcome.title = "欢迎使用 Wi-Fi 分享";
		welcome.content = "分享你的热点，赚取云币；连接别人分享的热点，随时上网。";
		notices.add(welcome);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(Integer.parseInt(args[0]));
		System.out.println("ApiServer on 127.0.0.1:" + server.port());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? MAIN_HOST : host.replaceAll(":\\d+$", "");
			Map<String, String> p = new HashMap<>();
			byte[] body = ex.getRequestBody().readAllBytes();
			form(uri.getRawQuery(), p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if (type.startsWith("multipart/")) {
				file = filePart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			User me = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String token = cookie == null ? p.get("sid") : cookie.replaceAll(".*sid=([^;]*).*", "$1");
			synchronized (this) {
				if (token != null && sessions.containsKey(token)) {
					me = user(sessions.get(token));
				}
				String path = uri.getPath().replaceAll("^/+|/+$", "");
				if (host.startsWith("m.")) {
					downloads.add(str(p, "c"));
					send(ex, 200, "application/vnd.android.package-archive", "update package".getBytes());
				} else if (host.equals(SHOP_HOST)) {
					shop(ex, p);
				} else if (path.startsWith("res/avatar")) {
					User u = user(Integer.parseInt(path.replaceAll("\\D", "")));
					if (u == null || u.face == null) {
						send(ex, 404, "text/plain", new byte[0]);
					} else {
						send(ex, 200, "image/png", u.face);
					}
				} else {
					xml(ex, route(ex, path, p, me, file));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The bytes of the first part that carries a filename. */
	private static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf("filename=");
		if (head < 0) {
			return null;
		}
		int start = text.indexOf("\r\n\r\n", head) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	private static void xml(HttpExchange ex, String doc) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + doc + "</root>").getBytes(StandardCharsets.UTF_8));
	}

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String tag(String name, Object value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String result(int code, String message, String... params) {
		StringBuilder s = new StringBuilder("<Result>" + tag("Code", code) + tag("Message", message));
		if (params.length > 0) {
			s.append("<Params>");
			for (int i = 0; i + 1 < params.length; i += 2) {
				s.append(tag(params[i], params[i + 1]));
			}
			s.append("</Params>");
		}
		return s.append("</Result>").toString();
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	static double dbl(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	// ---- state helpers ----

	public synchronized User user(int uid) {
		return users.stream().filter(u -> u.uid == uid).findFirst().orElse(null);
	}

	public synchronized User userByMobile(String mobile) {
		return users.stream().filter(u -> !mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
	}

	public synchronized Net net(int id) {
		return nets.stream().filter(n -> n.id == id).findFirst().orElse(null);
	}

	public synchronized Net netByBssid(String bssid) {
		return nets.stream().filter(n -> n.bssid.equalsIgnoreCase(bssid)).findFirst().orElse(null);
	}

	/** The code that the SMS service would send is not ours; the tokens are. */
	public synchronized String tokenOf(String mobile) {
		return mobileTokens.entrySet().stream().filter(e -> e.getValue().equals(mobile))
				.map(Map.Entry::getKey).reduce((a, b) -> b).orElse(null);
	}

	public void tell(int touid, String title, String content) {
		Msg m = new Msg();
		m.id = nextId++;
		m.touid = touid;
		m.title = title;
		m.content = content;
		messages.add(m);
	}

	public Pay pay(int uid, int tid, double coin) {
		Pay p = new Pay();
		p.id = nextId++;
		p.uid = uid;
		p.tid = tid;
		p.coin = coin;
		pays.add(p);
		return p;
	}

	private String signIn(HttpExchange ex, User u, String message) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.uid);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/");
		return result(1, message) + "<User>" + tag("Uid", u.uid) + tag("Sid", token) + tag("UserName", u.name)
				+ tag("Coin", money(u.coin)) + tag("Mobile", u.mobile) + tag("Email", u.email)
				+ tag("Avatar", u.avatar) + "</User>";
	}

	private static String netXml(String item, Net n) {
		return "<" + item + ">" + tag("Id", n.id) + tag("Uid", n.uid) + tag("Avatar", "") + tag("Ssid", n.ssid)
				+ tag("Bssid", n.bssid) + tag("Encrypt", n.encrypt) + tag("Passwd", n.passwd) + tag("Fee", n.fee)
				+ tag("Lat", n.lat) + tag("Lon", n.lon) + tag("Location", n.location) + tag("Rating", n.rating())
				+ tag("Status", n.status) + tag("Verify", n.verify) + tag("Auth", n.auth) + "</" + item + ">";
	}

	private static String msgXml(String item, Msg m, int status) {
		return "<" + item + ">" + tag("Id", m.id) + tag("Uid", m.uid) + tag("ToUid", m.touid) + tag("Tid", m.tid)
				+ tag("Avatar", m.avatar) + tag("Title", m.title) + tag("Content", m.content) + tag("Status", status)
				+ tag("CreateTime", m.createTime) + tag("ReadTime", m.readTime) + tag("DelTime", 0) + "</" + item + ">";
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
		int start = Math.max(0, num(p, "start"));
		int offset = p.containsKey("offset") ? num(p, "offset") : size;
		return all.subList(Math.min(start, all.size()), Math.min(start + offset, all.size()));
	}

	private List<Msg> noticesOf(User me, int type) {
		List<Msg> list = notices.stream().filter(n -> n.touid == 0 || n.touid == me.uid)
				.filter(n -> type == 1 ? n.uid == n.touid : type == 2 ? n.uid != n.touid : true)
				.collect(Collectors.toList());
		java.util.Collections.reverse(list);
		return list;
	}

	public synchronized long noticeUnreadCount(int uid) {
		return noticesOf(user(uid), 0).stream().filter(n -> noticeUnread(user(uid), n)).count();
	}

	private boolean noticeUnread(User me, Msg n) {
		return !noticesRead.contains(me.uid + ":" + n.id);
	}

	private static Predicate<Pay> payType(int type) {
		switch (type) {
		case 2:
			return p -> p.tid == 2 || p.tid == 9;
		case 5:
			return p -> p.tid == 1 || p.tid == 3;
		case 4:
			return p -> p.tid == 4;
		default:
			return p -> true;
		}
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	// ---- the endpoints ----

	private String route(HttpExchange ex, String path, Map<String, String> p, User me, byte[] file) {
		switch (path) {
		case "passport/login": {
			String account = str(p, "account");
			for (User u : users) {
				if ((u.mobile.equals(account) || u.name.equals(account)) && u.passwd.equals(str(p, "passwd"))) {
					return signIn(ex, u, "登录成功");
				}
			}
			return result(0, "账号或密码错误");
		}
		case "passport/verify": {
			String key = num(p, "ftype") + ":" + str(p, "fuid");
			if (str(p, "fuid").isEmpty() || str(p, "token").isEmpty()) {
				return result(0, "授权失败");
			}
			User u = user(thirdParty.getOrDefault(key, 0));
			if (u == null) {
				u = newUser("", "用户" + nextId, UUID.randomUUID().toString());
				thirdParty.put(key, u.uid);
			}
			return signIn(ex, u, "登录成功");
		}
		case "passport/reg": {
			String mobile = str(p, "account"), name = str(p, "username"), passwd = str(p, "passwd");
			if (mobile.isEmpty() || name.isEmpty() || passwd.isEmpty()) {
				return result(0, "手机号、昵称和密码都不能为空");
			}
			if (userByMobile(mobile) != null) {
				return result(0, "该手机号已注册");
			}
			return signIn(ex, newUser(mobile, name, passwd), "注册成功");
		}
		case "passport/verifymobile": {
			String mobile = str(p, "mobile");
			User owner = userByMobile(mobile);
			String token = UUID.randomUUID().toString().replace("-", "");
			mobileTokens.put(token, mobile);
			boolean taken = owner != null && owner.uid != num(p, "uid");
			return result(taken ? 1 : 0, token);
		}
		case "passport/passwd": {
			User u = userByMobile(str(p, "mobile"));
			String passwd = str(p, "passwd");
			if (u == null || !str(p, "mobile").equals(mobileTokens.remove(str(p, "token")))
					|| passwd.length() < 6 || passwd.length() > 20) {
				return result(0, "找回密码失败");
			}
			u.passwd = passwd;
			return result(1, "密码已修改");
		}
		case "alipay/response":
			return payResponse(p);
		case "passport/logout":
			sessions.values().removeIf(uid -> me != null && uid == me.uid);
			return result(1, "已退出");
		case "system/feedback":
			if (str(p, "content").trim().isEmpty()) {
				return result(0, "意见不能为空");
			}
			feedback.add(str(p, "content"));
			return result(1, "感谢您的宝贵意见");
		case "discover/sync": {
			List<String> asked = Arrays.asList(str(p, "bssid").split(","));
			StringBuilder s = new StringBuilder();
			for (String b : asked) {
				Net n = netByBssid(b);
				if (n != null && n.status == 1) {
					s.append(netXml("List", n).replace(tag("Bssid", n.bssid), tag("Bssid", b)));
				}
			}
			return s.toString();
		}
		case "discover/getlistbylocation": {
			double lat = dbl(p, "lat"), lon = dbl(p, "lon");
			return nets.stream().filter(n -> n.status == 1 && (n.lat != 0 || n.lon != 0))
					.filter(n -> distance(lat, lon, n.lat, n.lon) <= 5000)
					.sorted(Comparator.comparingDouble(n -> distance(lat, lon, n.lat, n.lon)))
					.map(n -> netXml("List", n)).collect(Collectors.joining());
		}
		}
		if (me == null) {
			// an unknown or expired session: the profile has no User, everything else is refused
			return path.equals("profile") ? "" : result(0, "请先登录");
		}
		return member(path, p, me, file);
	}

	private User newUser(String mobile, String name, String passwd) {
		User u = new User();
		u.uid = nextId++;
		u.mobile = mobile;
		u.name = name;
		u.passwd = passwd;
		users.add(u);
		return u;
	}

	private String member(String path, Map<String, String> p, User me, byte[] file) {
		switch (path) {
		case "profile": {
			long sys = noticesOf(me, 0).stream().filter(n -> noticeUnread(me, n)).count();
			long msg = messages.stream().filter(m -> m.touid == me.uid && m.status == 1).count();
			long pay = pays.stream().filter(x -> x.uid == me.uid && x.status == 1).count();
			StringBuilder s = new StringBuilder("<User>" + tag("Uid", me.uid) + tag("UserName", me.name)
					+ tag("Email", me.email) + tag("Mobile", me.mobile) + tag("Avatar", me.avatar)
					+ tag("Coin", money(me.coin)) + "</User><Notice>" + tag("SysCount", sys) + tag("MsgCount", msg)
					+ tag("PayCount", pay) + tag("NewFansCount", 0) + "</Notice>");
			for (Net n : nets) {
				if (n.uid == me.uid) {
					s.append("<NetList>" + tag("Id", n.id) + tag("Uid", n.uid) + tag("Ssid", n.ssid)
							+ tag("Bssid", n.bssid) + tag("Encrypt", n.encrypt) + tag("Passwd", n.passwd)
							+ tag("Status", n.status) + "</NetList>");
				}
			}
			return s.toString();
		}
		case "profile/setname": {
			String name = str(p, "name").trim();
			if (name.length() < 2 || name.length() > 20) {
				return result(0, "名称须为 2 到 20 个字符");
			}
			me.name = name;
			return result(1, "操作成功");
		}
		case "profile/updateavatar":
			if (file == null || file.length == 0) {
				return result(0, "没有收到图片");
			}
			me.face = file;
			me.avatar = "http://" + MAIN_HOST + "/res/avatar" + me.uid + ".png";
			return result(1, "上传成功");
		case "profile/updatemobile": {
			String mobile = str(p, "mobile");
			User owner = userByMobile(mobile);
			if (owner != null && owner != me) {
				return result(0, "手机号已绑定了其他帐号");
			}
			me.mobile = mobile;
			return result(1, mobile.isEmpty() ? "已解绑" : "已绑定");
		}
		case "profile/getwifi":
			return nets.stream().filter(n -> n.uid == me.uid).map(n -> netXml("List", n)).collect(Collectors.joining());
		case "profile/setwifi": {
			Net n = net(num(p, "id"));
			if (n == null || n.uid != me.uid) {
				n = nets.stream().filter(x -> x.uid == me.uid && x.bssid.equalsIgnoreCase(str(p, "bssid")))
						.findFirst().orElse(null);
			}
			Net other = netByBssid(str(p, "bssid"));
			if (str(p, "ssid").isEmpty() || str(p, "bssid").isEmpty()) {
				return result(0, "缺少网络信息");
			}
			if (other != null && other.uid != me.uid) {
				return result(0, "该网络已被其他用户分享");
			}
			if (n == null) {
				n = new Net();
				n.id = nextId++;
				n.uid = me.uid;
				nets.add(n);
			}
			n.ssid = str(p, "ssid");
			n.bssid = str(p, "bssid");
			n.encrypt = str(p, "encrypt").isEmpty() ? "OPEN" : str(p, "encrypt");
			n.passwd = str(p, "passwd");
			n.status = num(p, "status");
			n.fee = num(p, "fee");
			n.location = str(p, "location");
			n.lat = dbl(p, "lat");
			n.lon = dbl(p, "lon");
			n.verify = 1;
			return result(1, "绑定成功");
		}
		case "net/updatestatus":
		case "net/del": {
			Net n = net(num(p, "id"));
			if (n == null || n.uid != me.uid) {
				return result(0, "没有这个网络");
			}
			if (path.equals("net/del")) {
				nets.remove(n);
			} else {
				n.status = num(p, "status") == 1 ? 1 : 0;
			}
			return result(1, "操作成功");
		}
		case "profile/rating": {
			Net n = netByBssid(str(p, "bssid"));
			int score = num(p, "score");
			if (n == null || score < 1 || score > 5) {
				return result(0, n == null ? "这个网络还没有被分享" : "评分须为 1 到 5");
			}
			n.ratings.put(me.uid, score);
			tell(n.uid, "热点收到评价", me.name + " 给您的热点「" + n.ssid + "」打了 " + score + " 星");
			return result(1, "点评成功", "Score", String.valueOf(n.rating()));
		}
		case "net/report": {
			Net n = net(num(p, "nid"));
			if (n == null) {
				return result(0, "这个网络还没有被分享");
			}
			n.reports.add(str(p, "item") + ":" + str(p, "reason"));
			tell(n.uid, "热点被举报", "您的热点「" + n.ssid + "」被举报：" + str(p, "item") + " " + str(p, "reason"));
			return result(1, "操作成功");
		}
		case "net/verify":
			verifies.add(str(p, "ssid") + "," + num(p, "uid") + "," + str(p, "md5") + "," + num(p, "status"));
			return result(1, "");
		case "profile/updatecoin": {
			Net n = net(num(p, "id"));
			double coin = dbl(p, "coin");
			if (n == null || n.status != 1 || coin <= 0) {
				return result(0, "这个网络没有在分享");
			}
			if (me.coin < coin) {
				return result(0, "云币不足", "Coin", money(me.coin));
			}
			me.coin -= coin;
			pay(me.uid, 2, coin);
			pay(n.uid, 4, coin);
			tell(n.uid, "热点被租用", me.name + " 租用了您的热点「" + n.ssid + "」，预收入 " + money(coin) + " 云币");
			return result(1, "", "Coin", money(me.coin));
		}
		case "message": {
			List<Msg> mine = messages.stream().filter(m -> m.touid == me.uid).collect(Collectors.toList());
			java.util.Collections.reverse(mine);
			return page(mine, p, 10).stream().map(m -> msgXml("MessageList", m, m.status)).collect(Collectors.joining());
		}
		case "message/read":
			messages.stream().filter(m -> m.id == num(p, "id") && m.touid == me.uid).forEach(m -> {
				m.status = 0;
				m.readTime = now();
			});
			return result(1, "");
		case "notice/syslist":
			return page(noticesOf(me, num(p, "type")), p, 20).stream()
					.map(n -> msgXml("SysList", n, noticeUnread(me, n) ? 1 : 0)).collect(Collectors.joining());
		case "notice/sysread":
			noticesRead.add(me.uid + ":" + num(p, "id"));
			return result(1, "");
		case "profile/getpaylist": {
			List<Pay> mine = pays.stream().filter(x -> x.uid == me.uid).filter(payType(num(p, "type")))
					.collect(Collectors.toList());
			java.util.Collections.reverse(mine);
			double sum = mine.stream().mapToDouble(x -> x.coin).sum();
			StringBuilder s = new StringBuilder(tag("Sum", money(sum)));
			for (Pay x : page(mine, p, 20)) {
				s.append("<PayList>" + tag("Id", x.id) + tag("Uid", x.uid) + tag("Tid", x.tid) + tag("Coin", money(x.coin))
						+ tag("Status", x.status) + tag("CreateTime", x.createTime) + "</PayList>");
				x.status = 0;
			}
			return s.toString();
		}
		case "profile/checkout": {
			List<Pay> pre = pays.stream().filter(x -> x.uid == me.uid && x.tid == 4).collect(Collectors.toList());
			if (pre.isEmpty()) {
				return result(0, "没有可结算的预收入");
			}
			double income = pre.stream().mapToDouble(x -> x.coin).sum();
			double fee = Math.round(income * SERVICE_FEE * 100) / 100.0;
			pre.forEach(x -> x.tid = 3);
			pay(me.uid, 9, fee);
			me.coin += income - fee;
			return result(1, "结算完成", "IncomeCoin", money(income), "PayCoin", money(fee), "Coin", money(me.coin));
		}
		case "order/add": {
			double coin = dbl(p, "coin");
			if (coin <= 0) {
				return result(0, "充值金额不正确");
			}
			Order o = new Order();
			o.id = nextId++;
			o.uid = me.uid;
			o.coin = coin;
			orders.add(o);
			return result(1, "订单已创建", "OrderId", String.valueOf(o.id), "Coin", money(coin));
		}
		}
		return result(0, "未知的请求");
	}

	/** The payment gateway's report on an order: a paid one credits the coins once. */
	private String payResponse(Map<String, String> p) {
		Order o = orders.stream().filter(x -> x.id == num(p, "orderid")).findFirst().orElse(null);
		if (o == null || !"TRADE_SUCCESS".equals(p.get("status"))) {
			return result(0, "订单未支付");
		}
		if (!o.paid) {
			o.paid = true;
			user(o.uid).coin += o.coin;
			pay(o.uid, 1, o.coin);
		}
		return result(1, "充值成功");
	}

	/** The shop host: the goods list, 20 a page, and each item's detail page. */
	private void shop(HttpExchange ex, Map<String, String> p) throws IOException {
		if ("detail".equals(p.get("act"))) {
			Goods g = goods.stream().filter(x -> x.id == num(p, "id")).findFirst().orElse(null);
			String html = g == null ? "<p>没有这件商品</p>" : "<h1>" + esc(g.name) + "</h1><p>" + esc(g.price) + " 元</p>";
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Goods> list = new ArrayList<>(goods);
		int type = num(p, "type");
		if (type == 1) {
			list.sort(Comparator.comparingInt((Goods g) -> -g.sales));
		} else if (type == 2) {
			list.sort(Comparator.comparingInt((Goods g) -> -g.id));
		}
		int page = Math.max(0, num(p, "page"));
		StringBuilder s = new StringBuilder();
		for (Goods g : list.subList(Math.min(page * 20, list.size()), Math.min(page * 20 + 20, list.size()))) {
			s.append("<Service>" + tag("Id", g.id) + tag("Userid", g.userid) + tag("Name", g.name) + tag("Price", g.price)
					+ tag("Picture", g.picture) + tag("Url", "http://" + SHOP_HOST + "/?app=goods&act=detail")
					+ "</Service>");
		}
		xml(ex, s.toString());
	}
}
