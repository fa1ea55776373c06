/*
 * Replacement for the shop's server (shop.example/mobileapi/<method>, the images on shop.example and
 * slides.example, store.example/mobileapi/getlist and the page on www.store.example): a small working
 * server on the JDK's HTTP server, and the same on HTTPS (port 443, with the key that the build makes in
 * target/tls/server.p12) for the app's shop calls. Its state lives in memory, seeded from the data files in
 * stubs/server/data; every reply is computed from the request and that state. Files under
 * stubs/server/www are served by path on every host.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

	/** A server method: answers the data of a {"ret":0,"data":...} reply, or throws Fail. */
	public interface Api {
		Object call(Request request) throws Exception;
	}

	/** A refusal: answered as {"ret":ret,"msg":msg}. */
	public static class Fail extends Exception {
		final int ret;

		public Fail(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	private static boolean started;
	public static final String DIR = "stubs/server";

	private final Map<String, Api> methods = new HashMap<String, Api>();
	private HttpServer http;
	private HttpsServer https;

	public void register(String method, Api api) {
		methods.put(method, api);
	}

	/** Starts the server once per JVM (tests call it before each test); a running one is kept. */
	public static synchronized void startOnce() {
		if (started) {
			return;
		}
		try {
			new ShopServer().start();
		} catch (IOException e) {
			throw new IllegalStateException("the replacement server can't listen: " + e, e);
		}
		started = true;
	}

	public static void main(String[] args) throws IOException {
		new ShopServer().start();
		System.out.println("replacement server listening; SMS log: " + smsLog().getPath());
	}

	void start() throws IOException {
		Users.load();
		HomeApi.register(this);
		AccountApi.register(this);
		AddressApi.register(this);
		MenuApi.register(this);
		CheckoutApi.register(this);
		CouponApi.register(this);
		StoreApi.register(this);
		BrandApi.register(this);
		InetAddress address;
		try {
			// the hosts file (-Djdk.net.hosts.file) says where the app looks for the shop
			address = InetAddress.getByName("shop.example");
		} catch (IOException e) {
			address = InetAddress.getLoopbackAddress();
		}
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::handle);
		https.setExecutor(http.getExecutor());
		https.start();
	}

	/** The TLS context of the key that the build makes (target/tls/server.p12, for shop.example and the other hosts). */
	private static SSLContext tls() throws IOException {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream("target/tls/server.p12");
			keys.load(in, "changeit".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "changeit".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("the server's TLS key can't be used: " + e, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/mobileapi/")) {
				answer(exchange, 200, "application/json; charset=utf-8",
						reply(path.substring("/mobileapi/".length()), new Request(exchange)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = new File(DIR + "/www" + path);
			if (path.contains("..") || !file.isFile()) {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String name = file.getName();
				String type = name.endsWith(".html") || !name.contains(".") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png" : "image/jpeg";
				answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	String reply(String method, Request request) throws JSONException {
		JSONObject reply = new JSONObject();
		Api api = methods.get(method);
		try {
			if (api == null) {
				throw new Fail(404, "未知的方法: " + method);
			}
			Object data;
			synchronized (ShopServer.class) {
				data = api.call(request);
			}
			reply.put("ret", 0);
			reply.put("data", data == null ? JSONObject.NULL : data);
		} catch (Fail f) {
			reply.put("ret", f.ret);
			reply.put("msg", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply.put("ret", 500);
			reply.put("msg", "服务器错误: " + e.getMessage());
		}
		return reply.toString();
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A data file of stubs/server/data, parsed as JSON. */
	public static Object data(String name) {
		return json(DIR + "/data/" + name);
	}

	static Object json(String path) {
		try {
			return new JSONTokener(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).nextValue();
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + path, e);
		}
	}

	/** The SMS log: every text the server "sends" to a phone is appended here. */
	public static File smsLog() {
		return new File("target/sms.log");
	}

	public static synchronized void sendSms(String mobile, String text) {
		try {
			File log = smsLog();
			log.getAbsoluteFile().getParentFile().mkdirs();
			FileWriter out = new FileWriter(log, StandardCharsets.UTF_8, true);
			out.write(mobile + "\t" + text + "\n");
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The region set (provinces, cities, districts with their ids and centres) shared with the app's assets. */
	public static JSONArray regions() {
		return ((JSONObject) json("stubs/regions.json")).optJSONArray("provinces");
	}
}
