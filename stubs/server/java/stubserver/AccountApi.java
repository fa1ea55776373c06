/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The server methods of the app's account screens. */
class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ShopServer server) {
		server.register("mlogin", r -> {
			Users.User u = Users.byName(r.need("login_info"));
			if (u == null || !u.password.equals(r.get("password"))) {
				throw new ShopServer.Fail(1, "用户名或密码错误");
			}
			return new JSONObject().put("auth", Users.login(u));
		});
		// a new account: the server makes its password and sends it to the phone by SMS
		server.register("mreg", r -> {
			String username = r.need("username");
			if (username.length() != 11) {
				throw new ShopServer.Fail(1, "手机号码格式不对");
			}
			if (Users.byName(username) != null) {
				throw new ShopServer.Fail(1, "该手机号已注册");
			}
			String password = String.format("%06d", RANDOM.nextInt(1000000));
			Users.add(username, password);
			ShopServer.sendSms(username, "您的密码是" + password);
			return "注册成功";
		});
		// a forgotten password: a reset code goes to the phone by SMS
		server.register("getpasswordcode", r -> {
			Users.User u = Users.byName(r.need("username"));
			if (u == null) {
				throw new ShopServer.Fail(1, "该手机号未注册");
			}
			u.resetCode = String.format("%06d", RANDOM.nextInt(1000000));
			ShopServer.sendSms(u.username, "您的验证码是" + u.resetCode);
			return "验证码已发送";
		});
		server.register("updatepassword", r -> {
			Users.User u = Users.byName(r.need("username"));
			if (u == null || u.resetCode == null || !u.resetCode.equals(r.get("code"))) {
				throw new ShopServer.Fail(1, "验证码错误");
			}
			u.password = newPassword(r);
			u.resetCode = null;
			return "密码已修改";
		});
		// sign-in through Sina (stype connectsina, svalue the uid) or QQ (connecttqq, the openid):
		// the account bound to it; an empty auth when none is
		server.register("msnslogin", r -> {
			String stype = r.need("stype"), svalue = r.need("svalue");
			for (Users.User u : Users.USERS) {
				if (svalue.equals(u.extra.optString(stype, null))) {
					return new JSONObject().put("auth", Users.login(u));
				}
			}
			return new JSONObject().put("auth", "");
		});
		server.register("msnsbind", r -> {
			Users.User u = Users.of(r);
			String stype = r.need("stype"), svalue = r.need("svalue");
			if (!stype.equals("connectsina") && !stype.equals("connecttqq")) {
				throw new ShopServer.Fail(1, "不支持的绑定类型");
			}
			for (Users.User other : Users.USERS) {
				if (other != u && svalue.equals(other.extra.optString(stype, null))) {
					throw new ShopServer.Fail(1, "该账号已绑定其他用户");
				}
			}
			u.extra.put(stype, svalue);
			return "绑定成功";
		});
		server.register("muserinfo", r -> userInfo(Users.of(r)));
		// the password change of the profile, or its avatar
		server.register("muserinfoupdate", r -> {
			Users.User u = Users.of(r);
			// the avatar alone: a new head picture (base64), no password given
			if (r.get("curpasswrod") == null && r.get("header") != null) {
				u.extra.put("header", r.get("header"));
				return userInfo(u);
			}
			if (!u.password.equals(r.get("curpasswrod"))) {
				throw new ShopServer.Fail(1, "原密码错误");
			}
			u.password = newPassword(r);
			return userInfo(u);
		});
		// the daily sign-in: 10 points once a day; a second sign-in that day earns none
		server.register("usersign", r -> {
			Users.User u = Users.of(r);
			String today = LocalDate.now().toString();
			if (today.equals(u.signDay)) {
				return new JSONObject().put("point", 0);
			}
			u.signDay = today;
			Users.award(u, SIGN_POINTS);
			return new JSONObject().put("point", SIGN_POINTS);
		});
		// the points ranking: the users with the most points first
		server.register("ranking", r -> {
			List<Users.User> users = new ArrayList<Users.User>(Users.USERS);
			users.sort((a, b) -> Integer.compare(b.point, a.point));
			JSONArray list = new JSONArray();
			for (int i = 0; i < users.size() && i < RANKING_SIZE; i++) {
				list.put(new JSONObject().put("ranking", i + 1).put("username", users.get(i).username)
						.put("integral", users.get(i).point));
			}
			return list;
		});
	}

	private static final int SIGN_POINTS = 10;
	private static final int RANKING_SIZE = 50;

	private static String newPassword(Request r) throws ShopServer.Fail {
		String password = r.need("password");
		if (password.length() < 6) {
			throw new ShopServer.Fail(1, "密码不能少于6位");
		}
		return password;
	}

	/** The figures the profile shows: the orders' total and count come from the order store. */
	private static JSONObject userInfo(Users.User u) throws JSONException {
		double spent = 0;
		List<JSONObject> orders = Orders.of(u.username);
		for (JSONObject o : orders) {
			spent += o.optDouble("order_amount", 0);
		}
		return new JSONObject().put("username", u.username)
				.put("mobile", u.extra.optString("mobile", u.username))
				.put("balance", String.format(Locale.ROOT, "%.2f", u.balance))
				.put("point", u.point)
				.put("tmoney", String.format(Locale.ROOT, "%.2f", spent))
				.put("torder", orders.size())
				.put("tpoint", u.extra.optInt("tpoint"))
				.put("isbindsina", u.extra.has("connectsina") ? 1 : 0)
				.put("isbindtencent", u.extra.has("connecttqq") ? 1 : 0)
				.put("header", u.extra.optString("header"));
	}
}
