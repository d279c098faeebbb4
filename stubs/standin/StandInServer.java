/*
 * STAND-IN for the SDK's account server, the aggregate server and billing, which can't be had
 * here. A plain HTTP server on loopback that keeps everything in memory and answers the paths that
 * HYGameWebApi posts to, in the JSON shapes the SDK reads. The first path segment names the base
 * address the SDK was given (sdk1, sdk2, juhe), so a run can take one of them down. SMS and email
 * codes are printed, as a phone or a mailbox would receive them; billing answers unpaid until a
 * test's own markPaid call.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** The port that the example game's channel_config.xml and juhe_config.xml point at. */
	public static final int PORT = 28931;
	/** The example game's GGOD_APPKEY and GGOD_APPSECRET. */
	public static final String APP_KEY = "examplekey";
	public static final String APP_SECRET = "examplesecret";

	private static StandInServer instance;

	/** The switches that internal/config answers. */
	public final Map<String, Object> switches = new ConcurrentHashMap<String, Object>();
	/** The aggregate server's anti-addiction and float-ball answers. */
	public JSONObject antiAddiction;
	public JSONObject ucPosition;
	/** Base addresses that do not answer. */
	public final Set<String> down = ConcurrentHashMap.newKeySet();
	/** The reports (data/*) that arrived, each with its path under "path". */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> codes = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
	private final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> picCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, Boolean> orders = new ConcurrentHashMap<String, Boolean>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;
	private String lastPicCode;

	private static class Account {
		String name;
		String password;
		String phone;
		String email;
		boolean identity;
		int id;
	}

	/**
	 * Starts the server on PORT once, and hands back the one running.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			StandInServer server = new StandInServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			server.reset();
			instance = server;
		}
		return instance;
	}

	/**
	 * Forgets every account, code, order and report, and sets the default answers again.
	 */
	public synchronized StandInServer reset() {
		accounts.clear();
		codes.clear();
		tokens.clear();
		sentCodes.clear();
		picCodes.clear();
		orders.clear();
		reports.clear();
		down.clear();
		switches.clear();
		switches.put("devicelogin", "0");
		switches.put("simulator_register", "0");
		switches.put("show_terms", "1");
		switches.put("show_real", "1");
		switches.put("local_mobile_login", false);
		switches.put("is_captcha", false);
		switches.put("register_type", "0");
		switches.put("login_type", "2");
		try {
			antiAddiction = new JSONObject("{\"data\":true,\"data2\":true,\"msg2\":\"根据国家规定，游戏用户需实名认证\"}");
			ucPosition = new JSONObject("{\"success\":true,\"data\":{\"default_uc_position\":\"0\",\"default_uc_y\":\"0.3\"}}");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** The code last sent by SMS or email to that phone or address, as its owner reads it. */
	public String sentCode(String target) {
		return sentCodes.get(target);
	}

	/** The code of the last picture drawn, as the player reads it off the picture. */
	public String lastPicCode() {
		return lastPicCode;
	}

	/** Billing: marks the order paid. Only a test calls this. */
	public void markPaid(String orderId) {
		orders.put(orderId, true);
	}

	/** An account as its owner set it up elsewhere (on the website): name, password, bound phone, email. */
	public synchronized void addAccount(String name, String password, String phone, String email) {
		Account account = create(name, md5(password));
		account.phone = phone;
		account.email = email;
	}

	/** Binds a phone to the account, as its owner would on the website. */
	public synchronized void bindPhone(String name, String phone) {
		accounts.get(name).phone = phone;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int slash = path.indexOf('/', 1);
		String base = slash < 0 ? path.substring(1) : path.substring(1, slash);
		String route = slash < 0 ? "" : path.substring(slash + 1);
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
		}
		parse(exchange.getRequestURI().getRawQuery(), form);
		String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + base + "/";

		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		if (down.contains(base)) {
			status = 503;
			body = new byte[0];
		} else if (route.startsWith("39login/")) {
			type = "image/png";
			try (InputStream png = StandInServer.class.getResourceAsStream("/" + route)) {
				body = png == null ? new byte[0] : png.readAllBytes();
				status = png == null ? 404 : 200;
			}
		} else if (route.equals("pay/page") || route.equals("bbs/") || route.equals("usercenter")) {
			type = "text/html;charset=UTF-8";
			body = ("<html><body><h1>" + route + " " + form + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
		} else {
			JSONObject answer;
			try {
				synchronized (this) {
					answer = answer(route, form, self);
				}
			} catch (JSONException e) {
				answer = null;
			}
			status = answer == null ? 404 : 200;
			body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String route, Map<String, String> p, String self) throws JSONException {
		if (route.isEmpty()) {
			return new JSONObject().put("ok", true);
		}
		if (route.startsWith("Api/Data/anti_addiction/package_id/")) {
			return antiAddiction;
		}
		Account me = tokens.get(p.getOrDefault("access_token", ""));
		switch (route) {
			case "api/security/uc_position":
				return ucPosition;
			case "internal/config":
				return signed(p, "channel", "client_id", "imei") ? new JSONObject(switches) : error("sign error");
			case "oauth2/register":
				if (!signed(p, "channel", "client_id", "imei", "password", "username")) {
					return error("sign error");
				}
				if (!"1".equals(p.get("is_fast")) && Boolean.TRUE.equals(switches.get("is_captcha"))) {
					String expected = picCodes.remove(p.getOrDefault("uuid", ""));
					if (expected == null || !expected.equalsIgnoreCase(p.get("captcha"))) {
						return error("图片验证码错误");
					}
				}
				String name = p.getOrDefault("username", "");
				if (name.isEmpty() || accounts.containsKey(name) || isPhone(name)) {
					return error("用户名已存在或不可用");
				}
				create(name, p.get("password"));
				return new JSONObject().put("username", name);
			case "oauth2/login":
				if (!signed(p, "channel", "client_id", "imei", "password", "username")) {
					return error("sign error");
				}
				Account account = accounts.get(p.getOrDefault("username", ""));
				if (account == null || !account.password.equalsIgnoreCase(p.get("password"))) {
					return error("用户名或密码错误");
				}
				return code(account);
			case "oauth2/phonelogin":
				if (!signed(p, "channel", "client_id", "imei", "password", "phone")) {
					return error("sign error");
				}
				account = accounts.get(p.getOrDefault("phone", ""));
				String password = p.getOrDefault("password", "");
				if (account == null || !(account.password.equalsIgnoreCase(password) || account.password.equals(md5(password)))) {
					return error("手机号或密码错误");
				}
				return code(account);
			case "oauth2/token":
				account = codes.remove(p.getOrDefault("code", ""));
				if (account == null || !APP_SECRET.equals(p.get("client_secret"))) {
					return error("invalid code");
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, account);
				return new JSONObject().put("access_token", token);
			case "user/me":
			case "user/check_phone":
				if (me == null) {
					return error("invalid access_token");
				}
				return new JSONObject().put("id", String.valueOf(me.id)).put("username", me.name)
						.put("isbindphone", me.phone == null ? "0" : "1").put("isidentity", me.identity ? "1" : "0");
			case "oauth2/checkphone":
				return isPhone(p.getOrDefault("phone", "")) ? new JSONObject().put("ok", 1) : new JSONObject().put("no", 1);
			case "oauth2/checkphoneregister":
				return new JSONObject().put("registered", accounts.containsKey(p.getOrDefault("phone", "")));
			case "Oauth2/randomMember":
				do {
					name = "qg" + (100000 + random.nextInt(900000));
				} while (accounts.containsKey(name));
				return new JSONObject().put("userName", name).put("passWord", randomText(8));
			case "oauth2/fastLoginToken":
				if (!isPhone(p.getOrDefault("phone", ""))) {
					return error("手机号格式错误");
				}
				send(p.get("phone"));
				return new JSONObject().put("status", "ok");
			case "oauth2/PhoneTokenRegisterAndLogin":
				if (!signed(p, "channel", "client_id", "imei", "phone", "token")) {
					return error("sign error");
				}
				if (!checkCode(p.get("phone"), p.get("token"))) {
					return error("验证码错误");
				}
				account = phoneAccount(p.get("phone"));
				return code(account).put("password", account.password);
			case "oauth2/dypnsapiLogin":
				if (!signed(p, "channel", "client_id", "imei", "token")) {
					return error("sign error");
				}
				String number = new String(Base64.getDecoder().decode(p.getOrDefault("token", "")), StandardCharsets.UTF_8);
				if (!number.startsWith(CarrierSignIn.TOKEN_PREFIX)) {
					return error("invalid carrier token");
				}
				account = phoneAccount(number.substring(CarrierSignIn.TOKEN_PREFIX.length()));
				return code(account).put("phone", account.name).put("password", account.password);
			case "oauth2/weiXinLogin":
				if (p.getOrDefault("code", "").isEmpty()) {
					return error("invalid code");
				}
				account = accounts.get("wx_" + p.get("code"));
				return code(account != null ? account : create("wx_" + p.get("code"), md5(randomText(12))));
			case "oauth2/bind_username":
				account = accounts.get(p.getOrDefault("username", ""));
				name = p.getOrDefault("bind_username", "");
				if (account == null || name.isEmpty() || accounts.containsKey(name) || isPhone(name)) {
					return error("绑定失败");
				}
				accounts.remove(account.name);
				account.name = name;
				password = p.getOrDefault("bind_password", "");
				account.password = password.length() == 32 ? password : md5(password);
				accounts.put(name, account);
				return new JSONObject().put("status", "ok");
			case "oauth2/logout":
				if (!signed(p, "client_id", "username")) {
					return error("sign error");
				}
				tokens.values().removeIf(a -> a.name.equals(p.get("username")));
				return new JSONObject().put("status", "ok");
			case "internal/checkPhoneIsBind":
				if (!signed(p, "channel", "client_id", "imei", "username")) {
					return error("sign error");
				}
				account = accounts.get(p.getOrDefault("username", ""));
				return account == null ? error("用户不存在") : new JSONObject().put("phone", account.phone == null ? "" : account.phone);
			case "internal/sendSms":
				if (!signed(p, "channel", "client_id", "imei", "phone")) {
					return error("sign error");
				}
				send(p.get("phone"));
				return new JSONObject().put("status", "ok");
			case "internal/checkPhoneToken":
				if (!signed(p, "channel", "client_id", "imei", "phone", "token")) {
					return error("sign error");
				}
				return checkCode(p.get("phone"), p.get("token")) ? new JSONObject().put("status", "ok") : error("验证码错误");
			case "personal/getCodeImage":
				String picCode = String.valueOf(1000 + random.nextInt(9000));
				picCodes.put(p.getOrDefault("uuid", ""), picCode);
				lastPicCode = picCode;
				return new JSONObject().put("status", true).put("data", new JSONObject().put("image", picture(picCode)));
			case "personal/sendSms":
			case "personal/sendEmail":
				String target = p.containsKey("phone") ? p.get("phone") : p.getOrDefault("email", "");
				if (owner(target) == null) {
					return personal(false, "该手机号或邮箱未绑定账号");
				}
				send(target);
				return personal(true, "验证码已发送");
			case "personal/findPwdForPhone":
			case "personal/findPwdForEmail":
				target = p.containsKey("phone") ? p.get("phone") : p.getOrDefault("email", "");
				account = owner(target);
				if (account == null || !checkCode(target, p.get("code"))) {
					return personal(false, "验证码错误");
				}
				password = p.getOrDefault("newpwd", "");
				if (password.isEmpty() || !password.equals(p.get("newpwd2"))) {
					return personal(false, "新密码不可用");
				}
				account.password = md5(password);
				return personal(true, "密码已重置，请用新密码登录");
			case "personal/config":
				return me == null ? error("invalid access_token")
						: personal(true, "").put("data", new JSONObject().put("bbs_url", self + "bbs/?user_id=" + me.id));
			case "user/identity":
				if (me == null) {
					return error("invalid access_token");
				}
				if (p.getOrDefault("name", "").isEmpty() || !validIdNumber(p.getOrDefault("identity", ""))) {
					return error("姓名或身份证号码错误");
				}
				me.identity = true;
				return new JSONObject().put("message", "实名认证成功");
			case "data/install":
			case "data/create_role":
			case "data/login":
			case "data/level":
				Map<String, String> report = new HashMap<String, String>(p);
				report.put("path", route);
				reports.add(report);
				return new JSONObject().put("status", "ok");
			case "pay/create_order_new":
				if (me == null) {
					return error("invalid access_token");
				}
				if (!signed(p, "account", "app_order_id", "channel", "client_id", "product_id", "user_id")) {
					return error("sign error");
				}
				String orderId = "NO" + (nextId++);
				orders.put(orderId, false);
				return new JSONObject().put("order_id", orderId).put("pay_url", self + "pay/page?order_id=" + orderId);
			case "store/unifiedCheck":
				Boolean paid = orders.get(p.getOrDefault("orderId", ""));
				if (paid == null) {
					return error("订单不存在");
				}
				return new JSONObject().put("paid", paid).put("message", paid ? "支付成功" : "订单未支付");
			default:
				return null;
		}
	}

	private Account create(String name, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		account.id = nextId++;
		accounts.put(name, account);
		return account;
	}

	private Account phoneAccount(String phone) {
		Account account = accounts.get(phone);
		if (account == null) {
			account = create(phone, md5(randomText(12)));
			account.phone = phone;
		}
		return account;
	}

	private Account owner(String target) {
		for (Account account : accounts.values()) {
			if (target.equals(account.phone) || target.equals(account.email)) {
				return account;
			}
		}
		return null;
	}

	private JSONObject code(Account account) throws JSONException {
		String code = UUID.randomUUID().toString();
		codes.put(code, account);
		return new JSONObject().put("code", code);
	}

	private void send(String target) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		sentCodes.put(target, code);
		System.out.println("[stand-in server] code for " + target + ": " + code);
	}

	private boolean checkCode(String target, String code) {
		return code != null && code.equals(sentCodes.get(target)) && sentCodes.remove(target) != null;
	}

	/** The sign is the upper-case MD5 of the private key, then each named field and its value. */
	private boolean signed(Map<String, String> p, String... keys) {
		StringBuilder text = new StringBuilder(md5(APP_KEY + "#" + APP_SECRET).toLowerCase());
		for (String key : keys) {
			text.append(key).append(p.getOrDefault(key, ""));
		}
		return md5(text.toString()).equals(p.get("sign"));
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", message);
	}

	private static JSONObject personal(boolean status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static boolean isPhone(String text) {
		return text.matches("1\\d{10}");
	}

	/** An 18-character ID number whose last character is its ISO 7064 MOD 11-2 check. */
	private static boolean validIdNumber(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private String randomText(int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		return text.toString();
	}

	private static String picture(String code) {
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString(code, 15, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static String md5(String text) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
