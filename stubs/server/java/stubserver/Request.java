/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One call of a server method: its form fields (query, urlencoded or multipart) and uploaded files. */
public class Request {

	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query);
		}
		byte[] body = ShopServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The field's first value; null when it is missing or sent bare (a null value on the app's side). */
	public String get(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** The field's value, refused when it is missing or empty. */
	public String need(String name) throws ShopServer.Fail {
		String value = get(name);
		if (value == null || value.length() == 0) {
			throw new ShopServer.Fail(1, "缺少参数: " + name);
		}
		return value;
	}

	public List<String> all(String name) {
		List<String> values = params.get(name);
		return values == null ? new ArrayList<String>() : values;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	private void add(String name, String value) {
		if (!params.containsKey(name)) {
			params.put(name, new ArrayList<String>());
		}
		params.get(name).add(value);
	}

	private void parseForm(String form) {
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				add(URLDecoder.decode(pair, StandardCharsets.UTF_8), null);
			} else {
				add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				add(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
