/*
 * Stands in for the shop's server at ProtocolService.BASE_URL (https://api.flowershop.example/v1/),
 * which cannot be had. It answers every endpoint the app calls, with the same paths, form fields
 * and JSON keys, and does the work on its own data: the catalogue and the first users, addresses,
 * orders, comments and topics come from shop-data.json beside this class; what the app then
 * registers, adds, submits or publishes is kept in memory until the server stops. Image URLs
 * point back at this server, which serves uploads and a plain placeholder PNG for any other name.
 * Point the app at it with -Dflower.api.url=<baseUrl()>.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {

	/** The message lists send with restype 1 when a page holds nothing. */
	private static final String EMPTY = "数据为空";

	/** One endpoint: reads the request and answers a JSON object. */
	private interface Handler {
		JSONObject handle(Req req);
	}

	/** An uploaded file part. */
	private static class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** Form fields of one request (the first value of a repeated key wins) and its uploads. */
	private static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value.trim();
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String baseUrl;
	/** The data file's catalogue and the live state (users, addresses, orders, ...), by key. */
	private final JSONObject data;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Function<Req, String>> pages = new HashMap<String, Function<Req, String>>();
	/** Uploaded and generated images by name, served under images/. */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** SMS codes by phone. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** topicid/userid/typeid of every reaction counted, so each user counts once. */
	private final Set<String> hits = new HashSet<String>();
	private final Random random = new Random();
	private int seq = 1000;

	private ShopServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl), Feature.OrderedField);
		}
		for (String key : new String[] { "favorites", "feedback", "pushes" }) {
			data.putIfAbsent(key, new JSONArray());
		}
		addRoutes();
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a server on 127.0.0.1 at port (0 takes a free port). */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to use as BASE_URL, e.g. http://127.0.0.1:8080/ */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Takes the port as its argument (default 8080), prints the base URL and keeps serving. */
	public static void main(String[] args) {
		ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(shop.baseUrl());
	}

	private void addRoutes() {
		// app start
		routes.put("ad/getdata.ashx", r -> ok().fluentPut("bannerinfo", data.getJSONArray("screenads")));
		routes.put("visit/visitor.ashx", r -> ok().fluentPut("bannerupdate", data.getJSONArray("banners"))
				.fluentPut("softlist", softlist(r.get("version"))));
		routes.put("version/check.ashx", r -> ok().fluentPut("softlist", softlist(r.get("versioncode"))));
		routes.put("common/city.ashx", r -> ok().fluentPut("citylist", data.getJSONArray("citylist")));
		routes.put("common/push.ashx", this::bindPush);
		routes.put("feedback/add.ashx", this::feedback);
		// catalogue
		routes.put("commodity/list.ashx", r -> products(r, false));
		routes.put("commodity/recommend.ashx", r -> products(r, true));
		routes.put("commodity/info.ashx", this::productInfo);
		routes.put("commodity/search.ashx", r -> search(r, "products", this::flowerBean, "name", "describe"));
		routes.put("knowledge/search.ashx", r -> search(r, "knowledge", this::knowledgeBean, "title", "content"));
		routes.put("hotword/list.ashx", r -> ok().fluentPut("list", data.getJSONArray("hotwords")));
		routes.put("knowledge/list.ashx", r -> page(map(list("knowledge"), this::knowledgeBean), r, true));
		routes.put("knowledge/info.ashx", this::knowledgeInfo);
		routes.put("comment/list.ashx", this::comments);
		routes.put("comment/add.ashx", this::addComment);
		routes.put("collect/add.ashx", r -> favorite(r, true));
		routes.put("collect/del.ashx", r -> favorite(r, false));
		// community
		routes.put("bbs/list.ashx", r -> page(map(newestFirst("topics", t -> true), this::topicBean), r, true));
		routes.put("bbs/info.ashx", this::topicInfo);
		routes.put("bbs/reply.ashx", this::reply);
		routes.put("bbs/hit.ashx", this::hit);
		routes.put("bbs/add.ashx", this::publish);
		// users
		routes.put("users/register.ashx", this::register);
		routes.put("users/login.ashx", this::login);
		routes.put("users/getcode.ashx", this::sendCode);
		routes.put("users/smsverify.ashx", this::bindPhone);
		routes.put("users/userinfo.ashx", this::userInfo);
		routes.put("users/edituser.ashx", this::editUser);
		routes.put("users/address.ashx", this::address);
		// orders
		routes.put("users/indentinfo.ashx", this::orderInfo);
		routes.put("indent/add.ashx", this::submitOrder);
		routes.put("indent/cancel.ashx", this::cancelOrder);
		routes.put("indent/freight.ashx", this::freight);
		// html pages
		pages.put("commodity/intro.aspx", r -> {
			JSONObject p = find("products", "id", r.get("id"));
			return p == null ? null : html(p.getString("name"), p.getString("intro"), p.getJSONArray("imgs"));
		});
		pages.put("knowledge/intro.aspx", r -> {
			JSONObject k = find("knowledge", "id", r.get("id"));
			return k == null ? null : html(k.getString("title"), k.getString("content"), k.getJSONArray("imgs"));
		});
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Req req = parse(ex);
			if (path.startsWith("images/")) {
				byte[] png;
				synchronized (this) {
					png = images.computeIfAbsent(path.substring(7), ShopServer::placeholder);
				}
				String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(png));
				send(ex, 200, type == null ? "application/octet-stream" : type, png);
				return;
			}
			if (pages.containsKey(path)) {
				String html;
				synchronized (this) {
					html = pages.get(path).apply(req);
				}
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? html("404", "Not found", new JSONArray()) : html).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Handler handler = routes.get(path);
			JSONObject reply;
			synchronized (this) {
				reply = handler == null ? fail("接口不存在") : handler.handle(req);
			}
			send(ex, handler == null ? 404 : 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			JSONObject reply = new JSONObject(true).fluentPut("restype", 2).fluentPut("message", "服务器异常");
			send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** Query string fields, then the body: url-encoded form, or multipart with files. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		form(req, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			form(req, new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	private static void form(Req req, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			req.params.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Req req, byte[] body, String boundary) {
		// ISO-8859-1 maps every byte to one char, so file bytes survive the split unchanged.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (name == null) {
				continue;
			}
			if (filename == null) {
				req.params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			} else {
				req.files.put(name, new Upload(filename, content));
			}
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- shared helpers

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("restype", 0).fluentPut("message", "成功");
	}

	private static JSONObject fail(String message) {
		return new JSONObject(true).fluentPut("restype", 1).fluentPut("message", message);
	}

	/**
	 * The page'th run of row items (page counts from 1) with the total. emptyFails answers an
	 * empty page with restype 1 "数据为空", as the knowledge, order and topic lists expect; the
	 * product lists take restype 0 with an empty list instead.
	 */
	private static JSONObject page(List<?> items, Req req, boolean emptyFails) {
		int row = Math.max(1, req.getInt("row", 20));
		int from = Math.min(items.size(), Math.max(0, (req.getInt("page", 1) - 1) * row));
		JSONArray slice = new JSONArray();
		slice.addAll(items.subList(from, Math.min(items.size(), from + row)));
		if (slice.isEmpty() && emptyFails) {
			return fail(EMPTY);
		}
		return ok().fluentPut("total", items.size()).fluentPut("list", slice);
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String key) {
		return (List<JSONObject>) (List<?>) data.getJSONArray(key);
	}

	private JSONObject find(String key, String field, String value) {
		for (JSONObject o : list(key)) {
			if (value.equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}

	/** Matching entries, in the order they were added. */
	private List<JSONObject> select(String key, Predicate<JSONObject> match) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : list(key)) {
			if (match.test(o)) {
				found.add(o);
			}
		}
		return found;
	}

	/** Matching entries, newest (last added) first. */
	private List<JSONObject> newestFirst(String key, Predicate<JSONObject> match) {
		List<JSONObject> found = select(key, match);
		Collections.reverse(found);
		return found;
	}

	private static JSONArray map(List<JSONObject> items, Function<JSONObject, JSONObject> bean) {
		JSONArray out = new JSONArray();
		for (JSONObject o : items) {
			out.add(bean.apply(o));
		}
		return out;
	}

	private JSONObject user(Req req) {
		return find("users", "id", req.get("userid"));
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	/** Keeps an upload as an image of this server and gives its URL. */
	private String store(Upload upload) {
		int dot = upload.filename.lastIndexOf('.');
		String name = "upload-" + newId() + (dot < 0 ? ".png" : upload.filename.substring(dot));
		images.put(name, upload.bytes);
		return baseUrl + "images/" + name;
	}

	/** A 48x48 PNG of one colour taken from the name, so different pictures look different. */
	private static byte[] placeholder(String name) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[48 * 48];
		Arrays.fill(pixels, (name.hashCode() & 0x7f7f7f) | 0x404040);
		image.setRGB(0, 0, 48, 48, pixels, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String html(String title, String text, JSONArray imgs) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title></head><body><h3>").append(title).append("</h3><p>").append(text).append("</p>");
		for (Object img : imgs) {
			sb.append("<img src=\"").append(img).append("\"/>");
		}
		return sb.append("</body></html>").toString();
	}

	/** The current version in a list when it is newer than the app's, else an empty list. */
	private JSONArray softlist(String appVersion) {
		JSONObject current = data.getJSONObject("version");
		String[] a = current.getString("versioncode").split("\\."), b = appVersion.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y ? new JSONArray(Collections.singletonList(current)) : new JSONArray();
			}
		}
		return new JSONArray();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- beans as the app parses them

	/** FlowerBean: a product in a list. */
	private JSONObject flowerBean(JSONObject p) {
		return new JSONObject(true).fluentPut("id", p.get("id")).fluentPut("name", p.get("name"))
				.fluentPut("describe", p.get("describe")).fluentPut("price", p.get("vipprice"))
				.fluentPut("imgurl", p.getJSONArray("imgs").get(0)).fluentPut("pricetype", p.get("pricetype"));
	}

	/** KnowledgeBean: an article in a list. */
	private JSONObject knowledgeBean(JSONObject k) {
		return new JSONObject(true).fluentPut("id", k.get("id")).fluentPut("title", k.get("title"))
				.fluentPut("imageurl", k.get("imageurl"));
	}

	/** TopicBean, with its author's name and icon. */
	private JSONObject topicBean(JSONObject t) {
		JSONObject author = find("users", "id", t.getString("userid"));
		return new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("username", author.get("username"))
				.fluentPut("usericon", author.get("img")).fluentPut("title", t.get("title")).fluentPut("body", t.get("body"))
				.fluentPut("imgs", t.get("imgs")).fluentPut("praise", t.get("praise")).fluentPut("belittle", t.get("belittle"))
				.fluentPut("replycount", t.getJSONArray("replies").size()).fluentPut("datetime", t.get("datetime"));
	}

	/** UserInfo, as the profile and login answers carry it at top level. */
	private static JSONObject userBean(JSONObject u) {
		String birthday = u.getString("birthday");
		return new JSONObject(true).fluentPut("id", u.get("id")).fluentPut("userid", u.get("id"))
				.fluentPut("username", u.get("username")).fluentPut("phone", u.get("phone")).fluentPut("img", u.get("img"))
				.fluentPut("imgurl", u.get("img")).fluentPut("integral", u.get("integral")).fluentPut("sex", u.get("sex"))
				.fluentPut("birthday", birthday.isEmpty() ? "" : birthday + " 0:00:00").fluentPut("horoscope", u.get("horoscope"));
	}

	// ---------------------------------------------------------------- catalogue

	/** Sell and recommend lists: filters (0 = any), sort by orderid, paging. */
	private JSONObject products(Req req, boolean recommend) {
		int space = req.getInt("spaceid", 0), size = req.getInt("sizeid", 0), feature = req.getInt("featureid", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : list("products")) {
			if ((!recommend || p.getBooleanValue("recommend")) && (space == 0 || p.getIntValue("spaceid") == space)
					&& (size == 0 || p.getIntValue("sizeid") == size)
					&& (feature == 0 || p.getJSONArray("features").contains(feature))) {
				found.add(p);
			}
		}
		switch (req.getInt("orderid", 0)) {
		case 1: // sales, most first
			found.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed());
			break;
		case 2: // price, lowest first
			found.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("vipprice")));
			break;
		case 3: // price, highest first
			found.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("vipprice")).reversed());
			break;
		}
		return page(map(found, this::flowerBean), req, false);
	}

	/** ProductDetail at top level, with its pots. */
	private JSONObject productInfo(Req req) {
		JSONObject p = find("products", "id", req.get("id"));
		if (p == null) {
			return fail("商品不存在");
		}
		JSONArray pots = new JSONArray();
		for (Object potid : p.getJSONArray("pots")) {
			pots.add(find("pots", "potid", (String) potid));
		}
		return ok().fluentPut("id", p.get("id")).fluentPut("name", p.get("name")).fluentPut("marketprice", p.get("marketprice"))
				.fluentPut("vipprice", p.get("vipprice")).fluentPut("integral", p.get("integral"))
				.fluentPut("commodityimgs", p.get("imgs")).fluentPut("flowerpotinfo", pots);
	}

	/** Entries of key whose fields hold the keyword. */
	private JSONObject search(Req req, String key, Function<JSONObject, JSONObject> bean, String... fields) {
		String keyword = req.get("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : list(key)) {
			for (String field : fields) {
				if (o.getString(field).contains(keyword)) {
					found.add(o);
					break;
				}
			}
		}
		return ok().fluentPut("list", map(found, bean));
	}

	private JSONObject knowledgeInfo(Req req) {
		JSONObject k = find("knowledge", "id", req.get("id"));
		return k == null ? fail(EMPTY) : ok().fluentPut("imgs", k.get("imgs"));
	}

	private JSONObject comments(Req req) {
		if (find("products", "id", req.get("commodityid")) == null) {
			return fail("商品不存在");
		}
		return ok().fluentPut("list", newestFirst("comments", c -> req.get("commodityid").equals(c.getString("commodityid"))));
	}

	private JSONObject addComment(Req req) {
		JSONObject user = user(req);
		if (user == null || find("products", "id", req.get("id")) == null || req.get("body").isEmpty()) {
			return fail("评论失败");
		}
		list("comments").add(new JSONObject(true).fluentPut("commodityid", req.get("id")).fluentPut("userid", user.get("id"))
				.fluentPut("name", user.get("username")).fluentPut("datetime", now()).fluentPut("content", req.get("body")));
		return ok();
	}

	/** What a favourite of typeid (1 topic, 2 product, 3 knowledge) points at, or null. */
	private JSONObject favoriteTarget(String typeid, String id) {
		switch (typeid) {
		case "1":
			return find("topics", "id", id);
		case "2":
			return find("products", "id", id);
		case "3":
			return find("knowledge", "id", id);
		default:
			return null;
		}
	}

	private JSONObject favorite(Req req, boolean add) {
		JSONObject user = user(req);
		if (user == null || favoriteTarget(req.get("typeid"), req.get("id")) == null) {
			return fail("收藏失败");
		}
		List<JSONObject> favorites = list("favorites");
		favorites.removeIf(f -> f.getString("userid").equals(req.get("userid")) && f.getString("typeid").equals(req.get("typeid"))
				&& f.getString("id").equals(req.get("id")));
		if (add) {
			favorites.add(new JSONObject(true).fluentPut("userid", req.get("userid")).fluentPut("typeid", req.get("typeid"))
					.fluentPut("id", req.get("id")));
		}
		return ok();
	}

	// ---------------------------------------------------------------- community

	private JSONObject topicInfo(Req req) {
		JSONObject t = find("topics", "id", req.get("topicid"));
		if (t == null) {
			return fail("帖子不存在");
		}
		JSONArray replies = new JSONArray();
		for (Object o : t.getJSONArray("replies")) {
			JSONObject r = (JSONObject) o;
			JSONObject author = find("users", "id", r.getString("userid"));
			replies.add(new JSONObject(true).fluentPut("name", author.get("username")).fluentPut("icon", author.get("img"))
					.fluentPut("datetime", r.get("datetime")).fluentPut("body", r.get("body")));
		}
		return ok().fluentPutAll(topicBean(t)).fluentPut("list", replies);
	}

	private JSONObject reply(Req req) {
		JSONObject t = find("topics", "id", req.get("topicid"));
		if (user(req) == null || t == null || req.get("body").isEmpty()) {
			return fail("回复失败");
		}
		t.getJSONArray("replies").add(new JSONObject(true).fluentPut("userid", req.get("userid")).fluentPut("body", req.get("body"))
				.fluentPut("datetime", now()));
		return ok().fluentPut("replycount", t.getJSONArray("replies").size());
	}

	/** typeid 1 praises, 2 belittles; each user counts once per topic and kind. */
	private JSONObject hit(Req req) {
		JSONObject t = find("topics", "id", req.get("topicid"));
		if (user(req) == null || t == null) {
			return fail("操作失败");
		}
		String field = "2".equals(req.get("typeid")) ? "belittle" : "praise";
		if (hits.add(req.get("topicid") + "/" + req.get("userid") + "/" + field)) {
			t.put(field, t.getIntValue(field) + 1);
		}
		return ok().fluentPut("count", t.getIntValue(field));
	}

	/** A new topic from title, body and the pictures sent as file0, file1, ... (or file). */
	private JSONObject publish(Req req) {
		if (user(req) == null || req.get("body").isEmpty()) {
			return fail("发表失败");
		}
		JSONArray imgs = new JSONArray();
		for (Upload upload : req.files.values()) {
			imgs.add(store(upload));
		}
		String id = newId();
		list("topics").add(new JSONObject(true).fluentPut("id", id).fluentPut("userid", req.get("userid"))
				.fluentPut("title", req.get("title")).fluentPut("body", req.get("body")).fluentPut("imgs", imgs)
				.fluentPut("datetime", now()).fluentPut("praise", 0).fluentPut("belittle", 0).fluentPut("replies", new JSONArray()));
		return ok().fluentPut("id", id);
	}

	// ---------------------------------------------------------------- users

	private JSONObject register(Req req) {
		if (req.get("phone").isEmpty() || req.get("password").isEmpty()) {
			return fail("请输入手机号和密码");
		}
		if (find("users", "phone", req.get("phone")) != null) {
			return fail("该手机号已注册");
		}
		String id = newId();
		JSONObject user = new JSONObject(true).fluentPut("id", id).fluentPut("phone", req.get("phone"))
				.fluentPut("password", req.get("password"))
				.fluentPut("username", req.get("username").isEmpty() ? req.get("phone") : req.get("username"))
				.fluentPut("img", baseUrl + "images/avatar-" + id + ".png").fluentPut("integral", 0).fluentPut("sex", "")
				.fluentPut("birthday", "").fluentPut("horoscope", "");
		list("users").add(user);
		return ok().fluentPutAll(userBean(user));
	}

	/** By phone and password; or, with openid, by the third-party account (made on first use). */
	private JSONObject login(Req req) {
		if (!req.get("openid").isEmpty()) {
			String account = req.get("typeid") + "/" + req.get("openid");
			JSONObject user = find("users", "openid", account);
			if (user == null) {
				String id = newId();
				user = new JSONObject(true).fluentPut("id", id).fluentPut("openid", account).fluentPut("phone", "")
						.fluentPut("password", "").fluentPut("username", "花友" + id)
						.fluentPut("img", baseUrl + "images/avatar-" + id + ".png").fluentPut("integral", 0).fluentPut("sex", "")
						.fluentPut("birthday", "").fluentPut("horoscope", "");
				list("users").add(user);
			}
			return ok().fluentPutAll(userBean(user));
		}
		JSONObject user = find("users", "phone", req.get("phone"));
		if (user == null || req.get("phone").isEmpty() || !user.getString("password").equals(req.get("password"))) {
			return fail("手机号或密码错误");
		}
		return ok().fluentPutAll(userBean(user));
	}

	/** There is no SMS gateway here: the code is printed and also sent back under "code". */
	private JSONObject sendCode(Req req) {
		if (req.get("phone").isEmpty()) {
			return fail("请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(req.get("phone"), code);
		System.out.println("SMS code for " + req.get("phone") + ": " + code);
		return ok().fluentPut("code", code);
	}

	private JSONObject bindPhone(Req req) {
		JSONObject user = user(req);
		if (user == null || req.get("code").isEmpty() || !req.get("code").equals(codes.get(req.get("phone")))) {
			return fail("验证码错误");
		}
		codes.remove(req.get("phone"));
		user.put("phone", req.get("phone"));
		return ok().fluentPutAll(userBean(user));
	}

	/** typeid 1 my orders, 2 my topics, 3 my favourites, 4 my profile. */
	private JSONObject userInfo(Req req) {
		JSONObject user = user(req);
		if (user == null) {
			return fail("用户不存在");
		}
		String userid = user.getString("id");
		switch (req.get("typeid")) {
		case "1":
			int state = req.getInt("state", 0);
			return page(newestFirst("orders", o -> userid.equals(o.getString("userid")) && (state == 0 || o.getIntValue("state") == state)),
					req, true);
		case "2":
			return page(map(newestFirst("topics", t -> userid.equals(t.getString("userid"))), this::topicBean), req, true);
		case "3":
			JSONArray sell = new JSONArray(), bbs = new JSONArray(), know = new JSONArray();
			for (JSONObject f : newestFirst("favorites", f -> userid.equals(f.getString("userid")))) {
				JSONObject target = favoriteTarget(f.getString("typeid"), f.getString("id"));
				switch (f.getString("typeid")) {
				case "1":
					bbs.add(topicBean(target));
					break;
				case "2":
					sell.add(flowerBean(target));
					break;
				default:
					know.add(knowledgeBean(target));
					break;
				}
			}
			return ok().fluentPut("sell", sell).fluentPut("bbs", bbs).fluentPut("know", know);
		case "4":
			return ok().fluentPutAll(userBean(user));
		default:
			return fail("参数错误");
		}
	}

	/** nickname, sex, birthday, horoscope, and the avatar sent as file. */
	private JSONObject editUser(Req req) {
		JSONObject user = user(req);
		if (user == null) {
			return fail("用户不存在");
		}
		if (!req.get("nickname").isEmpty()) {
			user.put("username", req.get("nickname"));
		}
		user.put("sex", req.get("sex"));
		user.put("birthday", req.get("birthday").replace("0:00:00", "").trim());
		user.put("horoscope", req.get("horoscope"));
		if (req.files.containsKey("file")) {
			user.put("img", store(req.files.get("file")));
		}
		return ok().fluentPutAll(userBean(user));
	}

	/** typeid 1 list, 2 default, 3 add, 4 update (or set default), 5 delete. */
	private JSONObject address(Req req) {
		if (user(req) == null) {
			return fail("用户不存在");
		}
		String userid = req.get("userid");
		List<JSONObject> mine = select("addresses", a -> userid.equals(a.getString("userid")));
		JSONObject address = null;
		for (JSONObject a : mine) {
			if (a.getString("id").equals(req.get("id"))) {
				address = a;
			}
		}
		boolean isDefault = "true".equals(req.get("isdefault")) || "1".equals(req.get("isdefault"));
		switch (req.get("typeid")) {
		case "1":
			return ok().fluentPut("list", mine);
		case "2":
			for (JSONObject a : mine) {
				if (a.getBooleanValue("isdefault")) {
					return ok().fluentPut("list", Collections.singletonList(a));
				}
			}
			return fail(EMPTY);
		case "3":
			if (req.get("consignee").isEmpty() || req.get("address").isEmpty()) {
				return fail("请填写收货人和地址");
			}
			address = new JSONObject(true).fluentPut("id", newId()).fluentPut("userid", userid);
			list("addresses").add(address);
			break;
		case "4":
			if (address == null) {
				return fail("地址不存在");
			}
			break;
		case "5":
			if (address == null) {
				return fail("地址不存在");
			}
			list("addresses").remove(address);
			return ok();
		default:
			return fail("参数错误");
		}
		// add and update
		for (String[] field : new String[][] { { "consignee", "name" }, { "phone", "phone" }, { "address", "address" } }) {
			if (!req.get(field[0]).isEmpty()) {
				address.put(field[1], req.get(field[0]));
			}
		}
		if (isDefault) {
			for (JSONObject a : mine) {
				a.put("isdefault", false);
			}
		}
		address.put("isdefault", isDefault);
		return ok().fluentPut("id", address.get("id"));
	}

	// ---------------------------------------------------------------- orders

	private JSONObject orderInfo(Req req) {
		JSONObject order = find("orders", "indentNumber", req.get("number"));
		return order == null ? fail("订单不存在") : ok().fluentPut("list", Collections.singletonList(order));
	}

	/**
	 * The order arrives as one JSON string under "json". Each line, under commoditylist or (pots)
	 * flowerpotlist, must name a product (typeid 1) or pot (typeid 2) of the catalogue, whose name,
	 * picture, price and points are taken; the amount is the one the app charged. Answers the new
	 * order number as the message.
	 */
	private JSONObject submitOrder(Req req) {
		JSONObject json = JSON.parseObject(req.get("json"));
		JSONObject user = find("users", "id", req.get("userid").isEmpty() ? json.getString("userid") : req.get("userid"));
		JSONArray lines = json.getJSONArray("commoditylist");
		if (user == null) {
			return fail("请先登录");
		}
		if (lines == null || lines.isEmpty()) {
			return fail("订单中没有商品");
		}
		if (json.getJSONArray("flowerpotlist") != null) {
			lines.addAll(json.getJSONArray("flowerpotlist"));
		}
		if (json.getString("consignee") == null || json.getString("consigneeaddress") == null) {
			return fail("请设置收货地址");
		}
		JSONArray flowers = new JSONArray(), pots = new JSONArray();
		int integral = 0;
		for (Object o : lines) {
			JSONObject line = (JSONObject) o;
			boolean pot = line.getIntValue("typeid") == 2;
			JSONObject item = pot ? find("pots", "potid", line.getString("id")) : find("products", "id", line.getString("id"));
			if (item == null) {
				return fail("商品不存在：" + line.getString("id"));
			}
			int quantity = line.getIntValue("quantity");
			integral += item.getIntValue("integral") * quantity;
			(pot ? pots : flowers).add(new JSONObject(true).fluentPut("id", line.getString("id")).fluentPut("typeid", pot ? 2 : 1)
					.fluentPut("name", item.get("name"))
					.fluentPut("imgurl", pot ? item.get("poturl") : item.getJSONArray("imgs").get(0))
					.fluentPut("price", item.get(pot ? "potprice" : "vipprice")).fluentPut("quantity", quantity)
					.fluentPut("intergral", item.getIntValue("integral")));
		}
		String number = new SimpleDateFormat("yyyyMMdd").format(new Date()) + newId();
		list("orders").add(new JSONObject(true).fluentPut("indentNumber", number).fluentPut("id", number)
				.fluentPut("userid", user.get("id")).fluentPut("type", json.getIntValue("typeid")).fluentPut("state", 1)
				.fluentPut("paymode", json.getIntValue("paymode")).fluentPut("amount", json.get("amount"))
				.fluentPut("integral", integral).fluentPut("freight", json.getString("freight"))
				.fluentPut("consignee", json.get("consignee")).fluentPut("consigneeaddress", json.get("consigneeaddress"))
				.fluentPut("consigneephone", json.get("consigneephone")).fluentPut("describe", json.getString("describe"))
				.fluentPut("distributionmodel", json.getString("distributionmodel")).fluentPut("datetime", now())
				.fluentPut("sendtime", "").fluentPut("commoditylist", flowers).fluentPut("flowerpotlist", pots));
		return ok().fluentPut("message", number);
	}

	/** Unpaid, paid or shipped orders (state 1-3) become cancelled (4). */
	private JSONObject cancelOrder(Req req) {
		JSONObject order = find("orders", "indentNumber", req.get("number"));
		if (order == null || order.getIntValue("state") < 1 || order.getIntValue("state") > 3) {
			return fail("订单不能取消");
		}
		order.put("state", 4);
		return ok();
	}

	/** The freight rule; delivery is supported in the provinces of the city list. */
	private JSONObject freight(Req req) {
		boolean support = false;
		for (JSONObject province : list("citylist")) {
			support |= province.getString("text").equals(req.get("province"));
		}
		return ok().fluentPutAll(data.getJSONObject("freight")).fluentPut("support", support);
	}

	// ---------------------------------------------------------------- misc

	private JSONObject feedback(Req req) {
		if (req.get("message").isEmpty()) {
			return fail("请输入反馈内容");
		}
		list("feedback").add(new JSONObject(true).fluentPut("userid", req.get("userid")).fluentPut("way", req.get("way"))
				.fluentPut("message", req.get("message")).fluentPut("datetime", now()));
		return ok();
	}

	/** Keeps the push ids of a user, replacing earlier ones. */
	private JSONObject bindPush(Req req) {
		if (user(req) == null || req.get("channelId").isEmpty()) {
			return fail("绑定失败");
		}
		list("pushes").removeIf(p -> p.getString("userid").equals(req.get("userid")));
		list("pushes").add(new JSONObject(true).fluentPut("userid", req.get("userid")).fluentPut("appid", req.get("appid"))
				.fluentPut("buserId", req.get("buserId")).fluentPut("channelId", req.get("channelId")).fluentPut("phone", req.get("phone")));
		return ok();
	}
}
