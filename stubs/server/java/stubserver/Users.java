/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The shop's accounts, seeded from data/users.json; an auth token is handed out at each login. */
public class Users {

	public static class User {
		public int id;
		public String username;
		public String password;
		public String auth;
		public int point;
		public double balance;
		/** the seed's other fields (figures, bindings, ...) as the data file gives them */
		public JSONObject extra = new JSONObject();
		/** the last password reset code sent to the phone; null when none is open */
		public String resetCode;
		/** the day (yyyy-MM-dd) of the last daily sign-in */
		public String signDay;
	}

	static final List<User> USERS = new ArrayList<User>();
	/** the points a new account starts with: the shop's welcome gift */
	public static final int WELCOME_POINTS = 100;

	static synchronized void load() {
		USERS.clear();
		JSONArray seed = (JSONArray) ShopServer.data("users.json");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.optJSONObject(i);
			User u = new User();
			u.id = o.optInt("id");
			u.username = o.optString("username");
			u.password = o.optString("password");
			u.point = o.optInt("point");
			u.balance = o.optDouble("balance", 0);
			u.extra = o;
			USERS.add(u);
		}
	}

	public static User byName(String username) {
		for (User u : USERS) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public static User add(String username, String password) {
		User u = new User();
		u.id = USERS.size() + 1;
		u.username = username;
		u.password = password;
		u.point = WELCOME_POINTS;
		USERS.add(u);
		return u;
	}

	/** Gives the user points: the current points and the points earned in all ("tpoint"). */
	public static void award(User u, int points) throws org.json.JSONException {
		u.point += points;
		u.extra.put("tpoint", u.extra.optInt("tpoint") + points);
	}

	/** Logs the user in: a new auth token. */
	public static String login(User u) {
		u.auth = UUID.randomUUID().toString().replace("-", "");
		return u.auth;
	}

	/** The user the request's auth belongs to; refused when it belongs to none. */
	public static User of(Request request) throws ShopServer.Fail {
		String auth = request.get("auth");
		if (auth != null) {
			for (User u : USERS) {
				if (auth.equals(u.auth)) {
					return u;
				}
			}
		}
		throw new ShopServer.Fail(2, "请先登录");
	}
}
