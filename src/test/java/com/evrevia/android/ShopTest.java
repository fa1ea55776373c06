package com.evrevia.android;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's tests: Robolectric from the manifest, against the replacement server started once a JVM. */
@RunWith(ShopTest.Runner.class)
public abstract class ShopTest {

	/**
	 * Robolectric, with the server's classes (and the JSON they share with the tests) outside its sandboxes: one server and one state for every test.
	 * The app's org.apache.http comes whole from httpclient, outside too: android-all's few classes of it (its legacy SSLSocketFactory) don't fit httpclient's https.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubserver.").doNotAcquirePackage("org.json.").doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startServer() {
		ShopServer.startOnce();
	}

	/** Runs the main looper until the condition holds (the server's reply has been handled), at most 20 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited 20 s in vain");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger's tap at a point of the view: down, and up 50 ms later. */
	public static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Calls a server method as the app does (form POST); answers the whole reply. */
	public static JSONObject call(String method, String... nameValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://shop.example/mobileapi/" + method).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A new account, registered through the server: {phone, password} (the password read off the SMS log). */
	public static String[] newUser() {
		String phone = String.format("139%08d", PHONES.incrementAndGet() % 100000000);
		call("mreg", "username", phone, "ismobile", "1");
		try {
			List<String> sms = Files.readAllLines(Paths.get("target/sms.log"), StandardCharsets.UTF_8);
			for (int i = sms.size() - 1; i >= 0; i--) {
				if (sms.get(i).startsWith(phone + "\t")) {
					return new String[] { phone, sms.get(i).replaceAll("\\D+$", "").replaceAll(".*\\D", "") };
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no SMS for " + phone);
	}

	/** Logs a new account in as the login screen leaves it: the auth in App.AUTH and in prefs "auth". */
	public static String[] loggedIn() {
		String[] user = newUser();
		String auth = call("mlogin", "login_info", user[0], "password", user[1]).optJSONObject("data").optString("auth");
		App.AUTH = auth;
		RuntimeEnvironment.getApplication().getSharedPreferences("auth", 0).edit().putString("auth", auth).commit();
		return user;
	}

	/** The text of the latest toast: the app's own toast view (AndroidUtil) or a plain one. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
