package stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;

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
			return "注册成功，密码已发送到您的手机";
		});
	}
}
