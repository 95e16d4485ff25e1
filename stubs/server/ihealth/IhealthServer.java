// Stand-in for the app's ihealth server (test scope): answers /ihealth/<name> from the in-memory state in db.
package ihealth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ihealth.Db.*;

public class IhealthServer implements HttpHandler {
	public final Db db;
	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();

	private static final List<String> DOUBLE_ENCODED = Arrays.asList("realName", "city_name", "job", "issue", "hospital", "dept_name", "service_site",
			"user_name", "disease_main", "disease_history", "education", "life_style", "other", "technician_work_log", "remind_user",
			"next_countent", "technician_matters");
	private static final List<String> LOG_INTS = Arrays.asList("is_operation", "sex", "old", "nutrition", "position", "physical", "sense",
			"language", "piss", "shit", "sleep", "sense_new", "language_new", "sleep_new", "shit_new", "piss_new");
	private static final List<String> LOG_STRS = new ArrayList<>(Arrays.asList("user_name", "disease_main", "disease_laset_time",
			"disease_history", "education", "life_style", "other", "heart", "high_pressure", "low_pressure", "temperature", "breathe",
			"technician_work_log", "remind_user", "next_countent", "technician_matters"));
	static {
		for (String s : Arrays.asList("sport_function", "balance_function", "balance_function_Berg", "muscle_spasm_table",
				"cerebral_hand_injury", "cerebral_injury", "barthel", "joint_move")) {
			LOG_STRS.addAll(Arrays.asList(s, s + "_img1", s + "_img2"));
		}
	}
	private static final Pattern PCT = Pattern.compile("%[0-9A-Fa-f]{2}");

	static class Fail extends RuntimeException {
		final int http;

		Fail(int http, String message) {
			super(message);
			this.http = http;
		}
	}

	static class Part {
		String filename, contentType;
		byte[] data;
	}

	private IhealthServer(int port) throws IOException {
		db = gson.fromJson(new InputStreamReader(IhealthServer.class.getResourceAsStream("/ihealth/seed.json"), StandardCharsets.UTF_8), Db.class);
		for (Image img : db.images) {
			img.bytes = Base64.getDecoder().decode(img.base64);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/ihealth/", this);
		http.start();
	}

	public static IhealthServer start(int port) {
		try {
			return new IhealthServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		IhealthServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
		System.out.println("http://127.0.0.1:" + server.port() + "/ihealth/");
	}

	// ---------------------------------------------------------------- transport

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/ihealth/".length());
		Map<String, String> p = new HashMap<>();
		Part[] file = new Part[1];
		byte[] body = readAll(ex.getRequestBody());
		String raw = ex.getRequestURI().getRawQuery();
		boolean xutils = raw != null && ("&" + raw).contains("&access_code=");
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			parseQuery(raw, xutils ? "GBK" : "UTF-8", p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(body, ct, p, file);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), "UTF-8", p);
			}
			if (xutils) {
				for (String k : DOUBLE_ENCODED) {
					if (p.containsKey(k)) p.put(k, undouble(p.get(k)));
				}
			}
			synchronized (db) {
				if (name.equals("image")) {
					Image img = image(s(p, "imgid"));
					type = img.contentType;
					out = img.bytes;
				} else {
					out = gson.toJson(dispatch(name, p, file[0])).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			if (!(e instanceof Fail)) e.printStackTrace();
			status = e instanceof Fail ? ((Fail) e).http : e instanceof JsonParseException ? 200 : 500;
			Map<String, Object> err = new LinkedHashMap<>();
			err.put("code", status == 200 ? 400 : status);
			err.put("message", String.valueOf(e.getMessage()));
			err.put("errorMsg", String.valueOf(e.getMessage()));
			out = gson.toJson(err).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseQuery(String q, String charset, Map<String, String> p) {
		if (q == null) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset), eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
		}
	}

	private static String decode(String s, String charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (Exception e) {
			throw new Fail(400, "参数编码错误");
		}
	}

	// params the client URL-encodes twice: decode once or twice more, whichever layers are left
	private static String undouble(String v) {
		for (int k = 0; k < 2 && (PCT.matcher(v).find() || v.contains("+")); k++) {
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				break;
			}
		}
		return v;
	}

	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Part[] file) {
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int pos = s.indexOf(boundary);
		while (pos >= 0 && !s.startsWith("--", pos + boundary.length())) {
			int start = pos + boundary.length() + 2;
			int headEnd = s.indexOf("\r\n\r\n", start);
			int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + boundary, headEnd + 4);
			if (next < 0) break;
			String head = s.substring(start, headEnd);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String filename = headerAttr(head, "filename");
			if (filename != null) {
				Part f = new Part();
				f.filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n;]+)").matcher(head);
				f.contentType = m.find() ? m.group(1).trim() : "";
				f.data = data;
				file[0] = f;
			} else {
				p.put(headerAttr(head, "name"), new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String headerAttr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- dispatch

	private Object dispatch(String name, Map<String, String> p, Part file) {
		String type = s(p, "type");
		switch (name) {
		case "verify": {
			if (s(p, "phone").isEmpty()) throw fail("手机号不能为空");
			String code = String.format("%06d", random.nextInt(1000000));
			db.codes.put(s(p, "phone"), code);
			return ok("verifycode", code);
		}
		case "register":
			return register(p);
		case "login": {
			String who = p.containsKey("username") ? s(p, "username") : s(p, "phone");
			User u = null;
			for (User x : db.users) {
				if (!who.isEmpty() && (who.equals(x.phone) || who.equals(x.nickName))) u = x;
			}
			if (u == null || !u.password.equals(s(p, "password"))) throw fail("用户名或密码错误");
			u.sessionid = UUID.randomUUID().toString().replace("-", "");
			return login(u);
		}
		case "issue": {
			List<Object> list = new ArrayList<>();
			for (Issue is : db.issues) {
				if (p.containsKey("bodyid") && is.bodyid != i(s(p, "bodyid"))) continue;
				boolean hasVideo = false;
				for (Phase ph : is.phases) hasVideo |= !ph.videos.isEmpty();
				list.add(map("id", is.id, "name", is.name, "subPhase", is.subPhase, "video", hasVideo));
			}
			return ok("issues", list);
		}
		case "phase": {
			User u = user(s(p, "phone"));
			List<Object> phases = new ArrayList<>();
			List<Object> flat = new ArrayList<>();
			for (Issue is : db.issues) {
				if (i(is.id) != i(s(p, "issueid"))) continue;
				for (Phase ph : is.phases) {
					List<Object> vs = new ArrayList<>();
					for (String id : ph.videos) vs.add(vinfo(id, null, u));
					phases.add(map("phaseName", ph.phaseName, "vidoes", vs));
					flat.addAll(vs);
				}
			}
			return ok("phases", phases, "videos", flat);
		}
		case "video": {
			Video v = video(s(p, "videoid"));
			if (v == null) throw fail("视频不存在");
			return ok("video", vinfo(v.videoid, null, user(s(p, "phone"))));
		}
		case "upload": {
			if (file == null) throw fail("没有上传文件");
			Image img = new Image();
			img.id = nextId(db.images, x -> x.id);
			img.name = file.filename;
			String low = file.filename.toLowerCase();
			img.contentType = low.endsWith(".png") ? "image/png" : low.endsWith(".gif") ? "image/gif"
					: file.contentType.startsWith("image/") ? file.contentType : "image/jpeg";
			img.bytes = file.data;
			db.images.add(img);
			return ok("imgid", img.id);
		}
		case "pass": {
			User u = user(s(p, "phone"));
			if (u == null) throw fail("该手机号未注册");
			if (p.containsKey("oldPassword")) {
				if (!u.password.equals(s(p, "oldPassword"))) throw fail("原密码错误");
			} else if (s(p, "code").isEmpty() || !s(p, "code").equals(db.codes.get(u.phone))) {
				throw fail("验证码错误");
			}
			if (s(p, "password").isEmpty()) throw fail("密码不能为空");
			u.password = s(p, "password");
			return ok();
		}
		case "timeline": {
			User u = me(p);
			if (type.equals("2")) {
				List<String> times = gson.fromJson(s(p, "noticeTimes"), new TypeToken<List<String>>() {}.getType());
				if (times == null || times.isEmpty()) throw fail("提醒时间不能为空");
				u.remindtime = new ArrayList<>(times);
				return ok();
			}
			if (type.equals("3")) {
				int n = u.newPlans;
				u.newPlans = 0;
				return ok("new", n);
			}
			return timeline(u, p);
		}
		case "pill":
			return pill(me(p), type, p);
		case "fitness": {
			User u = user(s(p, "phone"));
			List<Object> list = new ArrayList<>();
			for (Gym g : db.gyms) {
				String id = g.video_prefix + (g.timelist.isEmpty() ? "" : g.timelist.get(0));
				list.add(map("timelist", g.timelist, "video_prefix", g.video_prefix, "name", g.name, "imgUrl", g.imgUrl,
						"isChoose", u != null && own(u, id) != null));
			}
			return ok("videos", list);
		}
		case "userpr":
			return userpr(type, p);
		case "recipet":
			return recipet(me(p), type, p);
		case "device":
			me(p).deviceToken = s(p, "deviceToken");
			return ok();
		case "docpr":
			return docpr(me(p), type, p);
		case "updateOrViewUserInfo":
			return updateUser(me(p), p);
		case "getServiceSite":
			return ok("province_info", db.provinces, "city_info", db.cities, "county_info", db.counties);
		case "getDept":
			return ok("dept_info", db.depts);
		case "getDisease": {
			List<Object> list = new ArrayList<>();
			for (Disease d : db.diseases) {
				if (d.dept_id == i(s(p, "dept_id"))) list.add(map("disease_id", d.disease_id, "disease_name", d.disease_name));
			}
			return ok("disease_info", list);
		}
		case "getTimeAndTechnician":
			return technicians(p);
		case "getDetailTechnician":
			return techDetail(p);
		case "getCoupon": {
			User u = me(p);
			List<Object> list = new ArrayList<>();
			for (Coupon c : db.coupons) {
				if (!c.phone.equals(u.phone)) continue;
				if (!s(p, "date_status").isEmpty() && i(s(p, "date_status")) != dateStatus(c)) continue;
				if (!s(p, "use_status").isEmpty() && i(s(p, "use_status")) != c.use_status) continue;
				list.add(map("id", c.id, "coupon_number", c.coupon_number, "price", c.price, "valid_date", c.valid_date, "date_status", dateStatus(c),
						"use_status", c.use_status, "use_order_number", c.use_order_number, "use_time", c.use_time, "create_time", c.create_time,
						"coupon_from", c.coupon_from));
			}
			return ok("coupon_info", list);
		}
		case "synOrderToService":
			return createOrder(me(p), p);
		case "verifyOrder": {
			// unpaid and younger than the 30 minutes the client gives Alipay (it_b_pay)
			String limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000L));
			Order o = order(s(p, "order_number"));
			return ok("is_ok", o.status == 0 && o.create_time.compareTo(limit) >= 0);
		}
		case "getPayParameters": {
			Order o = order(s(p, "order_number"));
			if (o.status != 0) throw fail("订单状态错误，不能支付");
			Map<String, Object> pay = map("partner", "2088000000000000", "seller_id", "pay@ihealth.example", "out_trade_no", o.order_number,
					"subject", "上门康复服务", "body", deptName(o.dept_id) + "-" + diseaseName(o.disease_id), "total_fee", String.format("%.2f", o.total_price),
					"notify_url", "http://127.0.0.1:" + port() + "/ihealth/notify", "service", "mobile.securitypay.pay", "payment_type", "1",
					"_input_charset", "utf-8", "sign", "", "sign_type", "RSA");
			return ok("pay_parameters", Collections.singletonList(pay));
		}
		case "updateOrder": {
			Order o = order(s(p, "order_number"));
			if (type.equals("2")) {
				if (o.status != 1) throw fail("该订单不能退单");
				o.status = 5;
			} else {
				if (o.status != 0) throw fail("订单状态错误");
				o.status = 1;
				for (Coupon c : db.coupons) {
					if (!o.coupon_number.isEmpty() && c.coupon_number.equals(o.coupon_number)) {
						c.use_status = 1;
						c.use_order_number = o.order_number;
						c.use_time = now("yyyy-MM-dd HH:mm:ss");
					}
				}
			}
			return ok();
		}
		case "getOrder":
			return orders(me(p), p);
		case "getOrderDetail": {
			for (Order o : db.orders) {
				if (o.order_id == i(s(p, "order_id"))) return ok("order_detail_info", Collections.singletonList(orderDetail(o)));
			}
			throw fail("订单不存在");
		}
		case "startOrFinishWork": {
			Order o = order(s(p, "order_number"));
			int step = i(s(p, "service_status"));
			if (step != o.status || (step != 1 && step != 2)) throw fail("订单状态错误");
			o.status = step + 1;
			return ok();
		}
		case "getLastLog": {
			Order o = order(s(p, "order_number"));
			Log found = log(o.order_number);
			String best = "";
			for (Log l : db.logs) {
				Order lo = findOrder(l.order_number);
				if (log(o.order_number) == null && lo != null && lo != o && lo.phone.equals(o.phone) && lo.service_time.compareTo(best) > 0) {
					found = l;
					best = lo.service_time;
				}
			}
			return ok("log_info", found == null ? new ArrayList<>() : Collections.singletonList(logJson(found)));
		}
		case "saveLog": {
			Order o = order(s(p, "order_number"));
			if (o.status != 3 && o.status != 4) throw fail("订单当前不能填写日志");
			Log l = log(o.order_number);
			if (l == null) {
				l = new Log();
				l.order_number = o.order_number;
				db.logs.add(l);
			}
			l.fields = new HashMap<>(p);
			for (String k : Arrays.asList("access_code", "sign", "date", "order_number")) l.fields.remove(k);
			o.status = 4;
			return ok();
		}
		case "listLog": {
			List<Order> done = new ArrayList<>();
			for (Log l : db.logs) {
				Order o = findOrder(l.order_number);
				if (o != null && o.user_id == l(s(p, "user_id"))) done.add(o);
			}
			done.sort(Comparator.comparing((Order o) -> o.service_time).reversed());
			List<Object> rows = new ArrayList<>();
			for (Order o : page(done, p)) {
				rows.add(map("service_time", o.service_time, "order_number", o.order_number, "technician_name", tech(o.technician_id).name,
						"user_name", patientName(o.phone)));
			}
			return ok("log_info", rows, "log_sum", done.size());
		}
		case "viewLog": {
			Log l = log(s(p, "order_number"));
			if (l == null) throw fail("日志不存在");
			return ok("log_info", Collections.singletonList(logJson(l)));
		}
		case "getMyDisease": {
			Tech t = techByPhone(s(p, "phone"));
			List<Object> list = new ArrayList<>();
			for (int id : t == null ? new ArrayList<Integer>() : t.disease_ids) {
				Disease d = disease(id);
				list.add(map("dept_id", d.dept_id, "dept_name", deptName(d.dept_id), "disease_id", d.disease_id, "disease_name", d.disease_name));
			}
			return ok("disease_info", list);
		}
		default:
			throw new Fail(404, "接口不存在：" + name);
		}
	}

	// ---------------------------------------------------------------- users

	private Object register(Map<String, String> p) {
		String phone = s(p, "phone");
		if (phone.isEmpty() || s(p, "password").isEmpty()) throw fail("手机号和密码不能为空");
		if (user(phone) != null) throw fail("该手机号已注册");
		if (!s(p, "verifycode").isEmpty() && !s(p, "verifycode").equals(db.codes.get(phone))) throw fail("验证码错误");
		User u = new User();
		u.user_id = nextId(db.users, x -> x.user_id);
		u.phone = phone;
		u.password = s(p, "password");
		u.role = i(s(p, "role")) > 0 ? i(s(p, "role")) : 1;
		u.sex = i(s(p, "sex")) > 0 ? i(s(p, "sex")) : 1;
		u.nickName = s(p, "nickName");
		u.realName = s(p, "realName");
		u.birthDay = s(p, "birthDay");
		u.city = s(p, "city");
		u.job = s(p, "job");
		u.issue = s(p, "issue");
		u.keshi = s(p, "keshi");
		u.hospital = s(p, "hospital");
		u.remindtime = new ArrayList<>(Arrays.asList("08:00", "12:00", "18:00"));
		db.users.add(u);
		return ok();
	}

	private Object updateUser(User u, Map<String, String> p) {
		if (p.containsKey("realName")) u.realName = s(p, "realName");
		if (p.containsKey("sex")) u.sex = i(s(p, "sex"));
		if (p.containsKey("birthDay")) u.birthDay = s(p, "birthDay");
		if (p.containsKey("city_name")) u.city = s(p, "city_name");
		if (p.containsKey("job")) u.job = s(p, "job");
		if (p.containsKey("issue")) u.issue = s(p, "issue");
		if (p.containsKey("hospital")) u.hospital = s(p, "hospital");
		if (p.containsKey("dept_name")) u.keshi = s(p, "dept_name");
		if (p.containsKey("photo")) u.photo = s(p, "photo");
		return login(u);
	}

	private Map<String, Object> login(User u) {
		Map<String, Object> info = map("user_id", u.user_id, "role", u.role, "sex", u.sex, "phone", u.phone, "photo", u.photo,
				"nickName", u.nickName, "passWord", u.password, "hospital", u.hospital, "realName", u.realName, "realname", u.realName,
				"issue", u.issue, "birthDay", u.birthDay, "birthday", u.birthDay, "job", u.job, "city", u.city, "city_name", u.city,
				"keshi", u.keshi, "dept_name", u.keshi);
		Tech t = techByPhone(u.phone);
		Map<String, Object> tech = map("nick_name", u.nickName, "photo", u.photo.isEmpty() && t != null ? t.photo : u.photo, "job", u.job,
				"role", t == null ? u.role : t.grade, "realName", u.realName, "phone", u.phone, "sex", u.sex, "birthDay", u.birthDay,
				"issue", u.issue, "hospital", u.hospital, "dept_name", u.keshi);
		if (t != null) {
			Disease d = t.disease_ids.isEmpty() ? null : disease(t.disease_ids.get(0));
			int county = t.county_ids.isEmpty() ? 0 : t.county_ids.get(0);
			tech.putAll(map("level", t.level, "type", t.type, "skill", t.skill, "resume", t.resume, "province_id", t.province_id,
					"province_name", provinceName(t.province_id), "city_id", t.city_id, "city_name", cityName(t.city_id), "county_id", county,
					"county_name", countyName(county), "start_work_time", t.start_work_time, "end_work_time", t.end_work_time, "fee", t.fee,
					"package1", t.package1, "package1_fee1", t.package1_fee1, "package1_fee3", t.package1_fee3, "package2", t.package2,
					"package2_fee1", t.package2_fee1, "package2_fee5", t.package2_fee5, "create_time", t.create_time));
			if (d != null) tech.putAll(map("dept_id", d.dept_id, "dept_name", deptName(d.dept_id), "disease_id", d.disease_id, "disease_name", d.disease_name));
		}
		return ok("sessionid", u.sessionid, "user_info", Collections.singletonList(info), "user", tech);
	}

	// ---------------------------------------------------------------- plans, reminders, pills, prescriptions

	private Map<String, Object> vinfo(String id, PlanVideo pv, User u) {
		Map<String, Object> m = map("videoid", id, "videoId", id);
		Video v = video(id);
		if (v != null) {
			m.putAll(map("name", v.name, "imgUrl", v.imgUrl, "actionDesc", v.actionDesc, "recoverDesc", v.recoverDesc, "notice", v.notice,
					"timeSec", v.timeSec, "size", v.size, "fitness", v.fitness, "tp", v.tp, "tpd", v.tpd));
		}
		if (pv != null) {
			if (pv.tp != null) m.put("tp", pv.tp);
			if (pv.tpd != null) m.put("tpd", pv.tpd);
			if (v == null && pv.imgUrl != null) m.put("imgUrl", pv.imgUrl);
			if (pv.fitness != null) m.put("fitness", pv.fitness);
		}
		m.put("choose", u != null && own(u, id) != null);
		return m;
	}

	private Object timeline(User u, Map<String, String> p) {
		long et = l(s(p, "et"));
		long day = dayStart(et > 0 ? et : System.currentTimeMillis());
		List<String> slots = new ArrayList<>();
		for (String t : u.remindtime) slots.add(t.length() == 4 ? "0" + t : t);
		Collections.sort(slots);
		List<PlanVideo> videos = new ArrayList<>(u.plan);
		for (DocPlan d : db.docPlans) {
			if (d.userPhone.equals(u.phone) && dayStart(l(d.ctime)) <= day) videos.addAll(d.videos);
		}
		Map<String, List<Object>> byHour = new LinkedHashMap<>();
		for (String t : slots) byHour.put(String.valueOf(i(t.split(":")[0])), new ArrayList<>());
		for (PlanVideo pv : videos) {
			int n = Math.min(Math.max(1, i(pv.tpd)), slots.size());
			for (int k = 0; k < n; k++) byHour.get(String.valueOf(i(slots.get(k).split(":")[0]))).add(vinfo(pv.videoid, pv, u));
		}
		Map<String, String> timeline = new LinkedHashMap<>();
		for (Map.Entry<String, List<Object>> e : byHour.entrySet()) {
			if (!videos.isEmpty()) timeline.put(e.getKey(), gson.toJson(e.getValue()));
		}
		List<Pill> pills = new ArrayList<>();
		for (Pill x : db.pills) {
			if (x.phone.equals(u.phone) && l(x.startTime) <= day && day < l(x.endTime)) pills.add(x);
		}
		return ok("remindtime", u.remindtime, "timeline", timeline, "pills", pills, "timeline_video", new HashMap<>());
	}

	private Object pill(User u, String type, Map<String, String> p) {
		Pill x = null;
		for (Pill y : db.pills) {
			if (y.phone.equals(u.phone) && y.id.equals(s(p, "pillId"))) x = y;
		}
		if ((type.equals("3") || type.equals("4")) && x == null) throw fail("药品不存在");
		if (type.equals("4")) {
			db.pills.remove(x);
			return ok();
		}
		if (type.equals("1") || type.equals("3")) {
			if (x == null) {
				x = new Pill();
				x.id = String.valueOf(nextId(db.pills, y -> l(y.id)));
				x.phone = u.phone;
				db.pills.add(x);
			}
			x.pillName = s(p, "pillName");
			x.times = s(p, "times");
			x.count = s(p, "count");
			x.startTime = String.valueOf(l(s(p, "st")));
			x.endTime = String.valueOf(l(s(p, "et")));
			x.days = String.valueOf((l(x.endTime) - l(x.startTime)) / 86400000L);
			if (p.containsKey("timelist")) x.timeList = gson.fromJson(s(p, "timelist"), new TypeToken<List<String>>() {}.getType());
			return ok("id", x.id);
		}
		List<Pill> list = new ArrayList<>();
		for (Pill y : db.pills) {
			if (y.phone.equals(u.phone)) list.add(y);
		}
		return ok("pills", list);
	}

	private Object userpr(String type, Map<String, String> p) {
		String phone = s(p, "phone");
		if (type.equals("5")) {
			List<Object> list = new ArrayList<>();
			for (DocPlan d : db.docPlans) {
				if (d.userPhone.equals(phone) && (s(p, "docPhone").isEmpty() || d.docPhone.equals(s(p, "docPhone")))) list.add(docProject(d, user(phone)));
			}
			return ok("docProjects", list);
		}
		User u = me(p);
		List<PlanVideo> target = u.plan;
		if (!s(p, "docpid").isEmpty()) {
			DocPlan d = null;
			for (DocPlan x : db.docPlans) {
				if (x.projectid.equals(s(p, "docpid")) && x.userPhone.equals(u.phone)) d = x;
			}
			if (d == null) throw fail("方案不存在");
			target = d.videos;
		}
		switch (type) {
		case "1": {
			List<String> ids = gson.fromJson(s(p, "videoids"), new TypeToken<List<String>>() {}.getType());
			if (ids == null || ids.isEmpty()) throw fail("请选择视频");
			for (String id : ids) {
				Video v = video(id);
				if (v == null) throw fail("视频不存在");
				if (own(u, id) != null) continue;
				PlanVideo pv = new PlanVideo();
				pv.videoid = id;
				pv.tp = v.tp;
				pv.tpd = v.tpd;
				pv.imgUrl = v.imgUrl;
				pv.fitness = "true".equals(s(p, "fitness")) ? "true" : v.fitness;
				u.plan.add(pv);
			}
			return ok();
		}
		case "3":
			target.removeIf(x -> x.videoid.equals(s(p, "videoid")));
			return ok();
		case "4": {
			List<PlanVideo> changes = gson.fromJson(s(p, "videosJsonStr"), new TypeToken<List<PlanVideo>>() {}.getType());
			if (changes == null) throw fail("参数错误");
			for (PlanVideo c : changes) {
				for (PlanVideo x : target) {
					if (!x.videoid.equals(c.videoid)) continue;
					if (c.tp != null) x.tp = c.tp;
					if (c.tpd != null) x.tpd = c.tpd;
				}
			}
			return ok();
		}
		default: {
			List<Object> projects = new ArrayList<>();
			for (PlanVideo pv : u.plan) projects.add(vinfo(pv.videoid, pv, u));
			List<Object> docProjects = new ArrayList<>();
			for (DocPlan d : db.docPlans) {
				if (d.userPhone.equals(u.phone)) docProjects.add(docProject(d, u));
			}
			return ok("projects", projects, "docProjects", docProjects);
		}
		}
	}

	private Map<String, Object> docProject(DocPlan d, User u) {
		List<Object> videos = new ArrayList<>();
		int secs = 0;
		for (PlanVideo pv : d.videos) {
			videos.add(vinfo(pv.videoid, pv, u));
			secs += video(pv.videoid) == null ? 0 : i(video(pv.videoid).timeSec);
		}
		User doc = user(d.docPhone);
		return map("projectid", d.projectid, "docName", doc == null ? d.docPhone : name(doc), "docPhone", d.docPhone, "issueName", d.issueName,
				"rTime", d.rTime, "ctime", d.ctime, "userPhone", d.userPhone, "voiceid", d.voiceid, "size", String.valueOf(d.videos.size()),
				"timeSec", String.valueOf(secs), "videos", videos);
	}

	private Object recipet(User u, String type, Map<String, String> p) {
		Recipe r = null;
		for (Recipe x : db.recipes) {
			if (x.phone.equals(u.phone) && x.id.equals(s(p, "recipeid"))) r = x;
		}
		if ((type.equals("3") || type.equals("4")) && r == null) throw fail("处方不存在");
		if (type.equals("4")) {
			db.recipes.remove(r);
			return ok();
		}
		if (type.equals("1") || type.equals("3")) {
			if (r == null) {
				r = new Recipe();
				r.id = String.valueOf(nextId(db.recipes, x -> l(x.id)));
				r.phone = u.phone;
				db.recipes.add(r);
			}
			r.imgid = s(p, "imgid");
			r.preName = s(p, "preName");
			r.doc = s(p, "doc");
			r.hospital = s(p, "hospital");
			r.ctime = s(p, "ctime");
			return ok("id", r.id);
		}
		List<Recipe> list = new ArrayList<>();
		for (Recipe x : db.recipes) {
			if (x.phone.equals(u.phone)) list.add(x);
		}
		return ok("prescribes", list);
	}

	private Object docpr(User doc, String type, Map<String, String> p) {
		List<DocPlan> mine = new ArrayList<>();
		for (DocPlan d : db.docPlans) {
			if (d.docPhone.equals(doc.phone)) mine.add(d);
		}
		long start = l(s(p, "startTime"));
		switch (type) {
		case "1": {
			DocPlan d = gson.fromJson(s(p, "jsonString"), DocPlan.class);
			if (d == null || d.userPhone == null || d.userPhone.isEmpty()) throw fail("请输入患者手机号");
			if (d.videos == null || d.videos.isEmpty()) throw fail("请选择视频");
			d.projectid = String.valueOf(nextId(db.docPlans, x -> l(x.projectid)));
			d.docPhone = doc.phone;
			if (d.ctime == null) d.ctime = s(p, "ctime");
			if (d.voiceid == null) d.voiceid = "";
			db.docPlans.add(d);
			User patient = user(d.userPhone);
			if (patient != null) patient.newPlans++;
			return ok("projectid", d.projectid);
		}
		case "4": {
			Map<String, Integer> counts = new TreeMap<>();
			for (DocPlan d : mine) {
				if (l(d.rTime) >= start) counts.merge(new SimpleDateFormat("yyyyMMdd").format(new Date(l(d.rTime))), 1, Integer::sum);
			}
			return ok("repeatCounts", counts);
		}
		case "5": {
			List<Object> list = new ArrayList<>();
			for (DocPlan d : mine) {
				if (l(d.rTime) >= start && l(d.rTime) < start + 86400000L) list.add(map("name", patientName(d.userPhone), "phone", d.userPhone, "rtime", d.rTime));
			}
			return ok("rpersons", list);
		}
		default: {
			List<Object> list = new ArrayList<>();
			for (DocPlan d : mine) {
				User pt = user(d.userPhone);
				List<Object> videos = new ArrayList<>();
				for (PlanVideo pv : d.videos) videos.add(vinfo(pv.videoid, pv, null));
				list.add(map("projectid", d.projectid, "issueName", d.issueName, "userName", patientName(d.userPhone), "userPhone", d.userPhone,
						"docPhone", d.docPhone, "sex", pt == null ? "1" : String.valueOf(pt.sex), "rTime", d.rTime, "voiceid", d.voiceid,
						"ctime", d.ctime, "videos", videos));
			}
			return ok("projects", list);
		}
		}
	}

	// ---------------------------------------------------------------- technicians, coupons, orders, logs

	private Map<String, Object> doctorEntity(Tech t) {
		return map("id", t.id, "photo", t.photo, "name", t.name, "sex", t.sex, "type", t.type, "skill", t.skill, "resume", t.resume, "fee", t.fee,
				"fee_min", t.fee_min, "hospital", t.hospital, "fuwu_time", t.fuwu_time, "service_time", t.service_time, "level", t.level,
				"shangquan", t.shangquan, "package0", t.package0, "package1", t.package1, "package2", t.package2, "package1_fee1", t.package1_fee1,
				"package1_fee3", t.package1_fee3, "package2_fee1", t.package2_fee1, "package2_fee5", t.package2_fee5);
	}

	// the technician works this hour and no open order (unpaid, paid, in service) holds it
	private boolean free(Tech t, String date, int hour) {
		if (hour < t.start_work_time || hour >= t.end_work_time) return false;
		String slot = date + " " + String.format("%02d", hour);
		for (Order o : db.orders) {
			if (o.technician_id == t.id && o.status <= 2 && o.service_time.startsWith(slot)) return false;
		}
		return true;
	}

	private Object technicians(Map<String, String> p) {
		List<Tech> list = new ArrayList<>();
		String when = s(p, "date_time");
		for (Tech t : db.techs) {
			if (s(p, "type").equals("0")) {
				if (i(s(p, "city_id")) > 0 && t.city_id != i(s(p, "city_id"))) continue;
				if (i(s(p, "county_id")) > 0 && !t.county_ids.contains(i(s(p, "county_id")))) continue;
				if (i(s(p, "disease_id")) > 0 && !t.disease_ids.contains(i(s(p, "disease_id")))) continue;
				if (when.length() < 13 || !free(t, when.substring(0, 10), i(when.substring(11, 13)))) continue;
			}
			list.add(t);
		}
		List<Object> rows = new ArrayList<>();
		for (Tech t : page(list, p)) rows.add(doctorEntity(t));
		return ok("technician_info", rows, "technician_sum", list.size());
	}

	private Object techDetail(Map<String, String> p) {
		Tech t = tech(i(s(p, "technician_id")));
		if (t == null) throw fail("康复师不存在");
		Map<String, Object> r = ok("technician_info", Collections.singletonList(doctorEntity(t)));
		String[] keys = {"user_work_time_now", "user_work_time_tomorrow", "user_work_time_houtian", "user_work_time_dahoutian"};
		for (int d = 0; d < keys.length; d++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, d);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			List<Object> hours = new ArrayList<>();
			for (int h = 9; h <= 20; h++) hours.add(map("time", h, "status", free(t, date, h) ? 1 : 0));
			r.put(keys[d], hours);
		}
		return r;
	}

	private int dateStatus(Coupon c) {
		return c.valid_date.compareTo(now("yyyy-MM-dd")) < 0 ? 1 : 0;
	}

	private Object createOrder(User u, Map<String, String> p) {
		Tech t = tech(i(s(p, "technician_id")));
		if (t == null) throw fail("康复师不存在");
		String when = s(p, "service_time");
		if (when.length() < 13) throw fail("服务时间错误");
		if (!free(t, when.substring(0, 10), i(when.substring(11, 13)))) throw fail("该时段康复师已被预约，请选择其他时间");
		Coupon coupon = null;
		if (!s(p, "coupon_number").isEmpty()) {
			for (Coupon c : db.coupons) {
				if (c.phone.equals(u.phone) && c.coupon_number.equals(s(p, "coupon_number"))) coupon = c;
			}
			if (coupon == null || coupon.use_status != 0 || dateStatus(coupon) != 0) throw fail("优惠券不可用");
		}
		Order o = new Order();
		o.order_id = (int) nextId(db.orders, x -> x.order_id);
		o.order_number = now("yyyyMMddHHmmss") + String.format("%04d", o.order_id);
		o.phone = u.phone;
		o.user_id = u.user_id;
		o.input_phone = s(p, "input_phone");
		o.service_time = when;
		o.province_id = i(s(p, "province_id"));
		o.city_id = i(s(p, "city_id"));
		o.county_id = i(s(p, "county_id"));
		o.service_site = s(p, "service_site");
		o.dept_id = i(s(p, "dept_id"));
		o.disease_id = i(s(p, "disease_id"));
		o.technician_id = t.id;
		o.price = d(s(p, "price")) > 0 ? d(s(p, "price")) : t.fee;
		o.coupon_number = coupon == null ? "" : coupon.coupon_number;
		o.coupon_price = coupon == null ? 0 : coupon.price;
		o.total_price = d(s(p, "total_price")) > 0 ? d(s(p, "total_price")) : Math.max(1, o.price - o.coupon_price);
		o.pay_type = i(s(p, "pay_type"));
		o.status = 0;
		o.create_time = now("yyyy-MM-dd HH:mm:ss");
		db.orders.add(o);
		return ok("order_number", o.order_number, "order_id", o.order_id);
	}

	private Object orders(User u, Map<String, String> p) {
		String st = s(p, "status");
		boolean techView = s(p, "technician_id").equals("1");
		Tech t = techByPhone(u.phone);
		List<Order> list = new ArrayList<>();
		for (Order o : db.orders) {
			if (techView) {
				if (t == null || o.technician_id != t.id || (!st.isEmpty() && o.status != i(st))) continue;
				String day = o.service_time.substring(0, 10);
				if (!s(p, "date_start").isEmpty() && day.compareTo(s(p, "date_start")) < 0) continue;
				if (!s(p, "date_end").isEmpty() && day.compareTo(s(p, "date_end")) > 0) continue;
			} else {
				if (!o.phone.equals(u.phone)) continue;
				if (st.equals("1") && o.status != 1 && o.status != 2) continue;
				if (st.equals("3") && o.status != 3 && o.status != 4) continue;
				if (!st.isEmpty() && !st.equals("1") && !st.equals("3") && o.status != i(st)) continue;
			}
			list.add(o);
		}
		if (techView) list.sort(Comparator.comparing((Order o) -> o.service_time));
		else list.sort(Comparator.comparing((Order o) -> o.order_id).reversed());
		List<Object> rows = new ArrayList<>();
		for (Order o : page(list, p)) {
			int h = i(o.service_time.substring(11, 13));
			rows.add(map("order_id", o.order_id, "order_number", o.order_number, "service_time", o.service_time,
					"service_time_start", String.format("%02d:00", h), "service_time_end", String.format("%02d:00", h + 1),
					"technician_name", tech(o.technician_id).name, "user_name", patientName(o.phone), "disease_name", diseaseName(o.disease_id),
					"county_name", countyName(o.county_id), "status", o.status, "create_time", o.create_time, "total_price", o.total_price,
					"user_id", o.user_id));
		}
		return ok("order_info", rows, "order_sum", list.size());
	}

	private Map<String, Object> orderDetail(Order o) {
		Tech t = tech(o.technician_id);
		return map("order_id", o.order_id, "order_number", o.order_number, "service_time", o.service_time, "service_site", o.service_site,
				"technician_name", t.name, "technician_level", t.level, "phone", o.input_phone, "total_price", o.total_price, "price", o.price,
				"coupon_price", o.coupon_price, "user_name", patientName(o.phone), "disease_name", diseaseName(o.disease_id),
				"dept_name", deptName(o.dept_id), "province_name", provinceName(o.province_id), "city_name", cityName(o.city_id),
				"county_name", countyName(o.county_id), "status", o.status, "pay_type", o.pay_type);
	}

	private Map<String, Object> logJson(Log l) {
		Order o = findOrder(l.order_number);
		Tech t = o == null ? null : tech(o.technician_id);
		Map<String, Object> m = map("order_number", l.order_number, "service_time", o == null ? "" : o.service_time,
				"technician_name", t == null ? "" : t.name, "technician_level", t == null ? "" : t.level);
		for (String k : LOG_STRS) m.put(k, l.fields.containsKey(k) ? l.fields.get(k) : "");
		for (String k : LOG_INTS) m.put(k, i(l.fields.get(k)));
		if (o != null && m.get("user_name").equals("")) m.put("user_name", patientName(o.phone));
		return m;
	}

	// ---------------------------------------------------------------- lookups and small helpers

	private User user(String phone) {
		for (User u : db.users) {
			if (u.phone.equals(phone)) return u;
		}
		return null;
	}

	private User me(Map<String, String> p) {
		User u = user(s(p, "phone"));
		if (u == null) throw fail("用户不存在，请先登录");
		return u;
	}

	private static String name(User u) {
		return !u.realName.isEmpty() ? u.realName : !u.nickName.isEmpty() ? u.nickName : u.phone;
	}

	private String patientName(String phone) {
		User u = user(phone);
		return u == null ? phone : name(u);
	}

	private PlanVideo own(User u, String id) {
		for (PlanVideo pv : u.plan) {
			if (pv.videoid.equals(id)) return pv;
		}
		return null;
	}

	private Video video(String id) {
		for (Video v : db.videos) {
			if (v.videoid.equals(id)) return v;
		}
		return null;
	}

	private Image image(String id) {
		for (Image img : db.images) {
			if (String.valueOf(img.id).equals(id)) return img;
		}
		throw new Fail(404, "图片不存在");
	}

	private Tech tech(int id) {
		for (Tech t : db.techs) {
			if (t.id == id) return t;
		}
		return null;
	}

	private Tech techByPhone(String phone) {
		for (Tech t : db.techs) {
			if (t.phone.equals(phone)) return t;
		}
		return null;
	}

	private Order findOrder(String number) {
		for (Order o : db.orders) {
			if (o.order_number.equals(number)) return o;
		}
		return null;
	}

	private Order order(String number) {
		Order o = findOrder(number);
		if (o == null) throw fail("订单不存在");
		return o;
	}

	private Log log(String number) {
		for (Log l : db.logs) {
			if (l.order_number.equals(number)) return l;
		}
		return null;
	}

	private Disease disease(int id) {
		for (Disease d : db.diseases) {
			if (d.disease_id == id) return d;
		}
		return null;
	}

	private String diseaseName(int id) {
		Disease d = disease(id);
		return d == null ? "" : d.disease_name;
	}

	private String deptName(int id) {
		for (Dept d : db.depts) {
			if (d.dept_id == id) return d.dept_name;
		}
		return "";
	}

	private String provinceName(int id) {
		for (Province x : db.provinces) {
			if (x.province_id == id) return x.province_name;
		}
		return "";
	}

	private String cityName(int id) {
		for (City x : db.cities) {
			if (x.city_id == id) return x.city_name;
		}
		return "";
	}

	private String countyName(int id) {
		for (County x : db.counties) {
			if (x.county_id == id) return x.county_name;
		}
		return "";
	}

	private static <T> long nextId(List<T> list, ToLongFunction<T> id) {
		long next = 1;
		for (T x : list) next = Math.max(next, id.applyAsLong(x) + 1);
		return next;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = i(s(p, "page_size")) > 0 ? i(s(p, "page_size")) : 10;
		int from = Math.min(all.size(), (Math.max(1, i(s(p, "page_index"))) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static long dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static int i(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static long l(String v) {
		try {
			return (long) Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Fail fail(String message) {
		return new Fail(200, message);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", 200);
		m.putAll(map(kv));
		return m;
	}
}
