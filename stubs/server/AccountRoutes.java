package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts: users with phone/e-mail, password hash, third-party accounts and config;
 * login tokens; verification codes it "sends" (printed, and read by tests through {@link #code}).
 */
public final class AccountRoutes {

	/** One account. */
	public static final class User {
		public final String guid = UUID.randomUUID().toString().replace("-", "");
		public String uid, number, uname = "", phone = "", email = "", password, avatar = "", sex = "0", birthday = "";
		public final String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		public final JSONArray weibo = new JSONArray();
		/** getuserconfig's answer (setuserconfig writes it). */
		public final JSONObject config = new JSONObject();
		public int score;
		String welcomed = "";
	}

	public final List<User> users = new ArrayList<User>();
	public final Map<String, User> tokens = new HashMap<String, User>();
	/** Uploaded device tokens with the parameters they came with (devicetoken, os, product); a delete removes one. */
	public final Map<String, Map<String, String>> deviceTokens = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	/** What getsendtype answers for a phone: "sms" (the server sends) or "mob_sms" (the app's SMS SDK). */
	public String sendType = "sms";
	private final Random random = new Random();

	AccountRoutes(Backend backend) {
		final String api = "api.example", svc = "service.example", apiSvc = "api.service.example";
		backend.on(api, "/app/openapi/verify/login", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = find(c.param("username"));
				if (u == null || u.password == null || !u.password.equalsIgnoreCase(c.param("password"))) {
					return Backend.result(1, "用户名或密码错误");
				}
				return Backend.result(0, new JSONObject().put("login_token", login(u)));
			}
		});
		backend.on(api, "/openapi/verify/login2", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = null;
				for (User each : users) {
					for (int i = 0; i < each.weibo.length(); i++) {
						JSONObject w = each.weibo.getJSONObject(i);
						if (w.getString("weibotype").equals(c.param("select")) && w.getString("weibouid").equals(c.param("weibouid"))) {
							u = each;
							w.put("weibotoken", c.param("token"));
						}
					}
				}
				if (u == null) {
					u = add(null, null, null);
					u.uname = c.param("uname");
					u.avatar = c.param("avatar");
					u.sex = "m".equals(c.param("sex")) ? "1" : "0";
					u.weibo.put(new JSONObject().put("product", c.param("product")).put("weibotype", c.param("select"))
							.put("weibotoken", c.param("token")).put("weibouid", c.param("weibouid")).put("openid", c.param("openid"))
							.put("extinfo", new JSONObject(c.param("extinfo"))));
				}
				return Backend.result(0, new JSONObject().put("login_token", login(u)));
			}
		});
		backend.on(api, "/app/openapi/verify/checktoken", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = tokens.get(c.param("token"));
				if (u == null) {
					return Backend.result(4, "登录已失效，请重新登录");
				}
				JSONObject data = new JSONObject().put("guid", u.guid).put("uid", u.uid).put("uname", u.uname).put("sex", u.sex)
						.put("birthday", u.birthday).put("avatar", u.avatar).put("machine_code", "").put("citysf", "")
						.put("telphone", u.phone).put("ctime", u.ctime).put("citys", "").put("number", u.number).put("summary", "")
						.put("haspassword", u.password == null ? 2 : 1).put("audiourl", "").put("last_read_id", "")
						.put("email", u.email).put("weibolist", u.weibo);
				return Backend.Reply.json(new JSONObject().put("code", 0).put("login_token", c.param("token")).put("data", data));
			}
		});
		backend.on(api, "/app/openapi/verify/logout", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byGuid(c.param("guid"));
				if (u == null) {
					return Backend.result(1, "用户不存在");
				}
				tokens.values().removeAll(java.util.Collections.singleton(u));
				return Backend.result(0, "退出成功");
			}
		});
		backend.on(api, "/app/openapi/verify/uploaddevicetoken", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				deviceTokens.put(c.param("devicetoken"), c.params);
				return Backend.result(0, c.param("devicetoken"));
			}
		});
		backend.on(api, "/app/openapi/user/deldevicetoken", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				deviceTokens.remove(c.param("devicetoken"));
				return Backend.result(0, c.param("devicetoken"));
			}
		});
		backend.on(api, "/app/openapi/mutual/getuserconfig", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byGuid(c.param("guid"));
				return u == null ? result(0, "用户不存在") : Backend.Reply.json(new JSONObject().put("result", 1).put("data", u.config));
			}
		});
		backend.on(api, "/app/openapi/upfile/setscore", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byGuid(c.param("guid"));
				String action = c.param("action"), today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				int points = "E".equals(action) ? 5 : "L".equals(action) ? 1 : "M".equals(action) ? 2 : 3;
				if (u == null || "E".equals(action) && today.equals(u.welcomed)) {
					return Backend.result(1, u == null ? "用户不存在" : "今日已领取");
				}
				if ("E".equals(action)) {
					u.welcomed = today;
				}
				u.score += points;
				return Backend.result(0, "积分+" + points);
			}
		});
		// forgotten / changed password
		backend.on(svc, "/openapi/user/getsendtype2", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return find(c.param("mob")) == null ? Backend.result(1, "该手机号未注册") : Backend.result(0, sendType);
			}
		});
		backend.on(svc, "/openapi/user/selectretrieve", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return find(c.param("value")) == null ? result(0, "账号不存在") : send(c.param("value"));
			}
		});
		backend.on(svc, "/openapi/user/yanresetma", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return check(c.param("value"), c.param("verify")) ? result(1, "验证成功") : result(0, "验证码错误");
			}
		});
		backend.on(svc, "/openapi/user/resetpassword", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = find(c.param("value"));
				if (u == null) {
					return result(0, "账号不存在");
				}
				u.password = c.param("password");
				return result(1, "密码已重置");
			}
		});
		backend.on(svc, "/openapi/user/updateuserpassword", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byUid(c.param("uid"));
				String old = c.param("password");
				if (u == null || old != null && (u.password == null || !u.password.equalsIgnoreCase(old))) {
					return result(0, "原密码错误");
				}
				u.password = c.param("newpassword");
				return result(1, "密码已修改");
			}
		});
		// quick login / registration by code, binding
		backend.on(apiSvc, "/app/openapi/user/getsendtype", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return Backend.result(0, sendType);
			}
		});
		Backend.Route sendCode = new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String to = c.param("value") != null ? c.param("value") : c.param("email");
				User owner = find(to), binding = byUid(c.param("uid"));
				if (binding != null && owner != null && owner != binding) {
					return result(0, "该账号已被绑定");
				}
				return send(to);
			}
		};
		backend.on(apiSvc, "/app/openapi/user/sendcode", sendCode);
		backend.on(apiSvc, "/app/openapi/user/sendmail", sendCode);
		backend.on(apiSvc, "/app/openapi/user/yanshoujima", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String login = c.param("login");
				if (!check(login, c.param("verify"))) {
					return result(0, "验证码错误");
				}
				User u = find(login);
				if (u == null) {
					u = login.contains("@") ? add(null, login, null) : add(login, null, null);
				}
				return Backend.Reply.json(new JSONObject().put("result", 1).put("token", login(u)).put("data", "登录成功"));
			}
		});
		backend.on(apiSvc, "/app/openapi/user/bindmobile", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byGuid(c.param("guid"));
				String sign = "acme_" + c.param("guid") + "_" + c.param("mobile") + "_update";
				if (u == null || !md5(md5(sign).toLowerCase()).equalsIgnoreCase(c.param("token"))) {
					return Backend.result(1, "绑定失败");
				}
				u.phone = c.param("mobile");
				return Backend.result(0, "绑定成功");
			}
		});
		Backend.Route bind = new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				User u = byUid(c.param("uid"));
				boolean phone = c.param("email") == null;
				String value = phone ? c.param("value") : c.param("email");
				if (u == null || !check(value, c.param("verify"))) {
					return result(0, "验证码错误");
				}
				if (phone) {
					u.phone = value;
				} else {
					u.email = value;
				}
				if (c.param("password") != null) {
					u.password = c.param("password");
				}
				return result(1, "绑定成功");
			}
		};
		backend.on(apiSvc, "/app/openapi/user/updateuserbangphone", bind);
		backend.on(apiSvc, "/app/openapi/user/bindmail", bind);
	}

	/** A user with this phone or e-mail and password (plain text; stored as its MD5, as the app sends it). */
	public synchronized User addUser(String phone, String email, String password) {
		return add(phone, email, password == null ? null : md5(password));
	}

	/** The last code sent to this phone or e-mail (null: none pending). */
	public synchronized String code(String to) {
		return codes.get(to);
	}

	public synchronized User find(String account) {
		for (User u : users) {
			if (account != null && !account.isEmpty() && (account.equals(u.phone) || account.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	synchronized User byGuid(String guid) {
		for (User u : users) {
			if (u.guid.equals(guid)) {
				return u;
			}
		}
		return null;
	}

	synchronized User byUid(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private synchronized User add(String phone, String email, String passwordHash) {
		User u = new User();
		u.uid = String.valueOf(users.size() + 1);
		u.number = String.valueOf(10000 + users.size() + 1);
		u.phone = phone == null ? "" : phone;
		u.email = email == null ? "" : email;
		u.password = passwordHash;
		users.add(u);
		return u;
	}

	/** A new login token for the user. */
	public synchronized String login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return token;
	}

	private synchronized Backend.Reply send(String to) throws Exception {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(to, code);
		System.out.println("[backend] verification code for " + to + ": " + code);
		return result(1, "验证码已发送");
	}

	/** A code is good once. */
	private synchronized boolean check(String to, String code) {
		boolean ok = code != null && code.equals(codes.get(to));
		if (ok) {
			codes.remove(to);
		}
		return ok;
	}

	/** {"result": 1|0, "data": ...}: the form the account service's older calls answer in. */
	static Backend.Reply result(int result, Object data) throws Exception {
		return Backend.Reply.json(new JSONObject().put("result", result).put("data", data));
	}

	static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
