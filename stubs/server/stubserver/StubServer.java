package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the doctor app's backend, which cannot be had here: a small HTTP server on this machine that answers
 * the calls the app makes (POST base address + path, form fields or multipart) with JSON {code, message,
 * servertime, data}. Its state lives in memory, seeded from data.json beside this file; order dates there are days
 * relative to the day the server starts. Login codes are random and printed on the console; an unknown accesstoken
 * gets 10001, an expired one 10002. Uploaded files are kept and served back by GET at the url returned.
 * Start it with: mvn -q test-compile exec:java [-Dexec.args="PORT"]  (the port of the app's base_url, 8089).
 */
public class StubServer implements HttpHandler {
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
	private static final Pattern SLOT = Pattern.compile("(\\d{4})(\\d{4})");
	private static final List<String> OPEN = Arrays.asList("account/getlogincode", "account/login", "upgrade/check");

	private final HttpServer server;
	private final JsonObject seed;
	private final SecureRandom random = new SecureRandom();
	private final LocalDate startDay = LocalDate.now();
	/** Doctors by mobile; the object is what login answers as userinfo. */
	public final Map<String, JsonObject> doctors = new LinkedHashMap<String, JsonObject>();
	public final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
	/** Ticked slot ids by doctor id, then by date (yyyyMMdd). */
	public final Map<Long, Map<String, List<String>>> schedules = new HashMap<Long, Map<String, List<String>>>();
	public final List<JsonObject> approvals = new ArrayList<JsonObject>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The form fields of the last call, as received. */
	public Map<String, String> lastForm;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	private static class Session {
		JsonObject doctor;
		long expires;
	}

	public StubServer(int port, Path dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(reader, JsonObject.class);
		}
		for (JsonElement element : seed.getAsJsonArray("doctors")) {
			JsonObject doctor = element.getAsJsonObject().deepCopy();
			Map<String, List<String>> days = new HashMap<String, List<String>>();
			for (Map.Entry<String, JsonElement> day : doctor.remove("schedule").getAsJsonObject().entrySet()) {
				days.put(startDay.plusDays(Long.parseLong(day.getKey())).format(DAY), strings(day.getValue().getAsJsonArray()));
			}
			schedules.put(doctor.get("id").getAsLong(), days);
			doctors.put(doctor.get("mobile").getAsString(), doctor);
		}
		JsonArray fields = seed.getAsJsonArray("orderFields");
		for (JsonElement row : seed.getAsJsonArray("orders")) {
			JsonObject order = new JsonObject();
			for (int i = 0; i < fields.size(); i++) {
				order.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
			}
			order.addProperty("visitdate", startDay.plusDays(order.remove("day").getAsLong()).toString());
			JsonObject doctor = doctorById(order.get("doctorid").getAsLong());
			order.add("doctorname", doctor.get("username"));
			order.add("hospitalname", doctor.get("hospitalname"));
			order.add("deptname", doctor.get("deptname"));
			orders.put(order.get("id").getAsLong(), order);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new StubServer(port, Paths.get("stubs/server/data.json"));
		System.out.println("stub server listening on http://localhost:" + port + "/");
	}

	public void stop() {
		server.stop(0);
	}

	/** The code last issued for a mobile number, as printed on the console. */
	public synchronized String issuedCode(String mobile) {
		return codes.get(mobile);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		exchange.getResponseHeaders().add("Connection", "close");
		if (exchange.getRequestMethod().equals("GET")) {
			byte[] file = path.startsWith("files/") ? files.get(path.substring(6)) : null;
			send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		Map<String, byte[]> uploads = new HashMap<String, byte[]>();
		readBody(exchange, form, uploads);
		lastForm = form;
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		JsonObject answer;
		try {
			answer = answer(path, form, uploads, base);
		} catch (RuntimeException e) {
			answer = reply(1, "参数错误: " + e.getMessage(), null);
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private JsonObject answer(String path, Map<String, String> form, Map<String, byte[]> uploads, String base) {
		JsonObject doctor = null;
		String token = form.get("accesstoken");
		if (token != null || !OPEN.contains(path)) {
			Session session = sessions.get(token);
			if (session == null) {
				return reply(10001, "登录信息无效，请重新登录", null);
			}
			if (System.currentTimeMillis() > session.expires) {
				return reply(10002, "登录已过期，请重新登录", null);
			}
			doctor = session.doctor;
		}
		switch (path) {
		case "account/getlogincode":
			return sendCode(form.get("mobile"));
		case "account/login":
			return login(form.get("mobile"), form.get("code"));
		case "push/bind":
			for (String key : new String[] { "baid", "buid", "bcid" }) {
				doctor.addProperty(key, form.get(key));
			}
			return reply(0, "绑定成功", null);
		case "upgrade/check":
			return checkUpgrade(form.get("appversion"), base);
		case "order/list":
			return listOrders(doctor, form.get("today").equals("1"), Integer.parseInt(form.get("pagesize")),
					Integer.parseInt(form.get("pageindex")));
		case "order/cancel":
			return closeOrder(doctor, form.get("id"), "3", "cancelreason", form.get("reason"), "已取消", "订单已取消");
		case "order/evaluate":
			int star = Integer.parseInt(form.get("star"));
			if (star < 1 || star > 5) {
				return reply(1, "请选择1到5星", null);
			}
			return closeOrder(doctor, form.get("id"), "23", "star", form.get("star"), "已完成", "评价成功");
		case "schedule/get":
			return getSchedule(doctor);
		case "schedule/set":
			return setSchedule(doctor, form.get("date"), form.get("ids"));
		case "file/uploadimage":
			return upload(null, form.get("field"), uploads.get("filedata"), base);
		case "doctor/edit":
			return upload(doctor, form.get("field"), uploads.get(form.get("field")), base);
		case "doctor/complete":
			return complete(doctor, form, base);
		case "doctor/approval":
			if (!Arrays.asList("jobtitle", "department", "hospital").contains(form.get("field"))
					|| isEmpty(form.get("value"))) {
				return reply(1, "请填写要修改的内容", null);
			}
			JsonObject request = new JsonObject();
			request.add("doctorid", doctor.get("id"));
			request.addProperty("field", form.get("field"));
			request.addProperty("value", form.get("value"));
			approvals.add(request);
			return reply(0, "修改申请已提交，请等待审核", null);
		default:
			return reply(1, "未知接口: " + path, null);
		}
	}

	private JsonObject sendCode(String mobile) {
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return reply(1, "手机号格式不正确", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[stub server] login code for " + mobile + ": " + code);
		return reply(0, "验证码已发送", null);
	}

	private JsonObject login(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return reply(1, "验证码错误", null);
		}
		codes.remove(mobile);
		JsonObject doctor = doctors.get(mobile);
		if (doctor == null) {
			doctor = new JsonObject();
			doctor.addProperty("id", doctors.size() + 1);
			doctor.addProperty("mobile", mobile);
			doctor.addProperty("status", 0);
			for (String key : new String[] { "username", "avatar", "hospitalname", "deptname", "title" }) {
				doctor.addProperty(key, "");
			}
			doctors.put(mobile, doctor);
			schedules.put(doctor.get("id").getAsLong(), new HashMap<String, List<String>>());
		}
		Session session = new Session();
		session.doctor = doctor;
		int expiredin = seed.get("expiredin").getAsInt();
		session.expires = System.currentTimeMillis() + expiredin * 1000L;
		JsonObject token = new JsonObject();
		token.addProperty("accesstoken", UUID.randomUUID().toString());
		token.addProperty("refreshtoken", UUID.randomUUID().toString());
		token.addProperty("expiredin", expiredin);
		sessions.put(token.get("accesstoken").getAsString(), session);
		JsonObject data = new JsonObject();
		data.add("token", token);
		data.add("userinfo", doctor);
		return reply(0, "登录成功", data);
	}

	private JsonObject checkUpgrade(String appversion, String base) {
		JsonObject latest = seed.getAsJsonObject("upgrade");
		String[] mine = appversion.split("\\.");
		String[] theirs = latest.get("version").getAsString().split("\\.");
		int compare = 0;
		for (int i = 0; compare == 0 && i < Math.max(mine.length, theirs.length); i++) {
			compare = Integer.compare(i < mine.length ? Integer.parseInt(mine[i]) : 0,
					i < theirs.length ? Integer.parseInt(theirs[i]) : 0);
		}
		JsonObject data = latest.deepCopy();
		data.addProperty("isupgrade", compare < 0);
		data.addProperty("url", base + latest.get("url").getAsString());
		return reply(0, "", data);
	}

	private boolean isOpenToday(JsonObject order) {
		return order.get("visitdate").getAsString().equals(LocalDate.now().toString())
				&& order.get("status").getAsInt() != 1;
	}

	private JsonObject listOrders(JsonObject doctor, boolean today, int pagesize, int pageindex) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		int treated = 0;
		for (JsonObject order : orders.values()) {
			if (order.get("doctorid").equals(doctor.get("id"))) {
				if (isOpenToday(order) == today) {
					list.add(order);
				}
				if (order.get("status").getAsInt() == 2 || order.get("star").getAsInt() > 0) {
					treated++;
				}
			}
		}
		Comparator<JsonObject> byDate = Comparator.comparing(o -> o.get("visitdate").getAsString());
		Collections.sort(list, byDate.reversed().thenComparing(o -> o.get("visittime").getAsString()));
		List<JsonObject> page = list.subList(Math.min(list.size(), (pageindex - 1) * pagesize),
				Math.min(list.size(), pageindex * pagesize));
		JsonObject orderPage = new JsonObject();
		orderPage.add("datalist", new Gson().toJsonTree(page));
		orderPage.addProperty("currentcount", page.size());
		orderPage.addProperty("totalcount", list.size());
		JsonObject data = new JsonObject();
		data.add("orders", orderPage);
		data.addProperty("topcount", today ? list.size() : treated);
		return reply(0, "", data);
	}

	/** Closes (status 1) one of the doctor's orders that is in one of the given statuses, setting field to value. */
	private JsonObject closeOrder(JsonObject doctor, String id, String fromStatuses, String field, String value,
			String description, String message) {
		JsonObject order = orders.get(Long.parseLong(id));
		if (order == null || !order.get("doctorid").equals(doctor.get("id"))) {
			return reply(1, "订单不存在", null);
		}
		if (fromStatuses.indexOf(order.get("status").getAsString()) < 0) {
			return reply(1, "该订单当前状态不能进行此操作", null);
		}
		order.addProperty(field, Integer.parseInt(value));
		order.addProperty("status", 1);
		order.addProperty("statusdescription", description);
		return reply(0, message, null);
	}

	private JsonObject getSchedule(JsonObject doctor) {
		Map<String, List<String>> ticked = schedules.get(doctor.get("id").getAsLong());
		List<String> standard = strings(seed.getAsJsonArray("slots"));
		JsonArray days = new JsonArray();
		for (int i = 0; i < 7; i++) {
			LocalDate date = LocalDate.now().plusDays(i);
			List<String> checked = ticked.containsKey(date.format(DAY)) ? ticked.get(date.format(DAY))
					: Collections.<String>emptyList();
			TreeSet<String> ids = new TreeSet<String>(standard);
			ids.addAll(checked);
			JsonArray list = new JsonArray();
			for (String id : ids) {
				JsonObject slot = new JsonObject();
				slot.addProperty("id", id);
				slot.addProperty("text", id.substring(0, 2) + ":" + id.substring(2, 4) + "-" + id.substring(4, 6) + ":"
						+ id.substring(6));
				slot.addProperty("checked", checked.contains(id) ? 1 : 0);
				list.add(slot);
			}
			JsonObject day = new JsonObject();
			day.addProperty("date", date.format(DAY));
			day.addProperty("dayofweek", "一二三四五六日".substring(date.getDayOfWeek().getValue() - 1,
					date.getDayOfWeek().getValue()));
			day.addProperty("isempty", checked.isEmpty() ? 1 : 0);
			day.add("list", list);
			days.add(day);
		}
		return reply(0, "", days);
	}

	private JsonObject setSchedule(JsonObject doctor, String date, String ids) {
		if (date == null || !date.matches("\\d{8}")) {
			return reply(1, "日期格式不正确", null);
		}
		List<String> checked = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			Matcher slot = SLOT.matcher(id);
			if (!slot.matches() || slot.group(1).compareTo(slot.group(2)) >= 0) {
				return reply(1, "时间段不正确: " + id, null);
			}
			checked.add(id);
		}
		schedules.get(doctor.get("id").getAsLong()).put(date, checked);
		return reply(0, "排期已保存", null);
	}

	private JsonObject upload(JsonObject doctor, String field, byte[] file, String base) {
		if (isEmpty(field) || file == null || (doctor != null && !field.equals("avatar"))) {
			return reply(1, "没有收到图片", null);
		}
		String name = field + "-" + (files.size() + 1) + ".jpg";
		files.put(name, file);
		JsonObject data = new JsonObject();
		data.addProperty("url", base + "files/" + name);
		data.addProperty("path", "files/" + name);
		if (doctor != null) {
			doctor.addProperty("avatar", base + "files/" + name);
		}
		return reply(0, "上传成功", data);
	}

	private JsonObject complete(JsonObject doctor, Map<String, String> form, String base) {
		for (String key : new String[] { "avatar", "certificate", "workcard", "idcard", "username", "hospitalname",
				"deptname" }) {
			if (isEmpty(form.get(key))) {
				return reply(1, "资料不完整: " + key, null);
			}
			doctor.addProperty(key, form.get(key));
		}
		doctor.addProperty("avatar", base + form.get("avatar"));
		doctor.addProperty("status", 1);
		return reply(0, "资料已提交，请等待审核", null);
	}

	private JsonObject doctorById(long id) {
		for (JsonObject doctor : doctors.values()) {
			if (doctor.get("id").getAsLong() == id) {
				return doctor;
			}
		}
		throw new IllegalArgumentException("no doctor " + id);
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<String>();
		for (JsonElement element : array) {
			list.add(element.getAsString());
		}
		return list;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static JsonObject reply(int code, String message, JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		answer.addProperty("servertime", System.currentTimeMillis());
		answer.add("data", data);
		return answer;
	}

	/** Reads form fields, url-encoded or multipart; multipart file parts go to uploads. */
	private static void readBody(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> uploads)
			throws IOException {
		String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : raw.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
				if (!name.find()) {
					continue;
				}
				byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) {
					uploads.put(name.group(1), content);
				} else {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
