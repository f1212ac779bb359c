package com.jaldaren.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's server, in memory, for tests and local runs. It sends no SMS and moves no
 * real money: what one call stores, the next one reads, and everything is gone when it stops.
 * <p>
 * Each call is a form POST to /&lt;method name&gt; (the JApi method's name); the reply is
 * {"status":1,"msg":"","total":0,"data":…}, or status 0 with a message for a refusal. The work is
 * done by one area class per domain (Accounts, …), each registering its handlers in the
 * constructor below; their shared state is the Store.
 * <p>
 * Alone, it needs only Gson on the class path and listens on 8080 (or the port given):
 * <pre>
 * javac -d /tmp/jserver -cp $HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar stubs/server/com/jaldaren/server/*.java
 * java -cp /tmp/jserver:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar com.jaldaren.server.JServer 8080
 * </pre>
 * (after a Maven build, -cp target/test-classes:… works the same.) SMS codes are printed as
 * "SMS &lt;phone&gt; &lt;code&gt;". In a test: {@code int port = JServer.start(0);} then
 * {@code JApi.baseUrl = "http://127.0.0.1:" + port + "/";}, read codes with
 * {@link #lastSmsCode(String)}, and {@link #stop()} at the end.
 */
public class JServer {

	/**
	 * One server call: reads the form, changes or reads the store, and returns the reply's data
	 * (total is the size of a list, or set with {@link JServer#reply(Object, int)}; bytes are sent
	 * as an image). A refusal throws {@link Refusal}.
	 */
	public interface Handler {
		Object handle(Store store, Form form) throws Refusal;
	}

	/**
	 * A refused call: status 0 with this message, which the app shows as is.
	 */
	public static class Refusal extends Exception {

		private static final long serialVersionUID = 1L;

		public Refusal(String msg) {
			super(msg);
		}
	}

	/**
	 * The posted form fields; a missing field reads as "".
	 */
	public static class Form {

		private final Map<String, String> fields;
		/** The address the call came to, without the method name: the app's base address. */
		final String base;

		Form(Map<String, String> fields, String base) {
			this.fields = fields;
			this.base = base;
		}

		public String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}
	}

	/**
	 * Data with an explicit total.
	 */
	public static class Reply {

		final Object data;
		final int total;

		Reply(Object data, int total) {
			this.data = data;
			this.total = total;
		}
	}

	private static JServer current;

	private final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer httpServer;

	private JServer() {
		// One line per area.
		Accounts.register(this);
		Friends.register(this);
		Money.register(this);
		Deals.register(this);
		More.register(this);
	}

	/**
	 * Adds the handler for one method name. Called by the areas.
	 */
	void on(String method, Handler handler) {
		if (handlers.put(method, handler) != null) {
			throw new IllegalStateException("Two handlers for " + method);
		}
	}

	/**
	 * Starts a server with an empty store on 127.0.0.1:port (0 picks a free port), stopping the one
	 * started before, and returns the port it listens on.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		JServer server = new JServer();
		server.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.httpServer.createContext("/", server::exchange);
		server.httpServer.start();
		current = server;
		return server.httpServer.getAddress().getPort();
	}

	/**
	 * Stops the running server, if any; its state is dropped.
	 */
	public static synchronized void stop() {
		if (current != null) {
			current.httpServer.stop(0);
			current = null;
		}
	}

	/**
	 * The running server's store, for tests.
	 */
	public static synchronized Store store() {
		return current.store;
	}

	/**
	 * The SMS code last sent to phone and not used yet, or null.
	 */
	public static String lastSmsCode(String phone) {
		return store().lastSmsCode(phone);
	}

	/**
	 * Data with an explicit total, for a handler to return.
	 */
	public static Reply reply(Object data, int total) {
		return new Reply(data, total);
	}

	/**
	 * Page page (from "1"; not a number reads as 1) of list, size entries a page; a page past the
	 * end is empty.
	 */
	static <T> List<T> page(List<T> list, String page, int size) {
		int from;
		try {
			from = (Integer.parseInt(page) - 1) * size;
		} catch (NumberFormatException e) {
			from = 0;
		}
		if (from < 0 || from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("JServer listening on http://127.0.0.1:" + port + "/");
	}

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
			// A GET's query (an image's name) reads as form fields too.
			String query = exchange.getRequestURI().getRawQuery();
			Form form = new Form(parseForm(readAll(exchange.getRequestBody()) + "&" + (query == null ? "" : query)), base);
			Map<String, Object> envelope = new LinkedHashMap<String, Object>();
			Handler handler = handlers.get(method);
			if (handler == null) {
				envelope.put("status", 0);
				envelope.put("msg", "未知接口");
				envelope.put("total", 0);
				envelope.put("data", "");
			} else {
				try {
					Object data;
					// One call at a time changes the store.
					synchronized (store) {
						data = handler.handle(store, form);
					}
					if (data instanceof byte[]) {
						// A file the server holds, an image.
						send(exchange, 200, (byte[]) data, "image/png");
						return;
					}
					int total = data instanceof List ? ((List<?>) data).size() : 0;
					if (data instanceof Reply) {
						total = ((Reply) data).total;
						data = ((Reply) data).data;
					}
					envelope.put("status", 1);
					envelope.put("msg", "");
					envelope.put("total", total);
					envelope.put("data", data == null ? "" : data);
				} catch (Refusal refusal) {
					envelope.put("status", 0);
					envelope.put("msg", refusal.getMessage());
					envelope.put("total", 0);
					envelope.put("data", "");
				}
			}
			send(exchange, 200, gson.toJson(envelope));
		} catch (RuntimeException e) {
			// A bug in a handler: the app sees a server error.
			e.printStackTrace();
			send(exchange, 500, "");
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		send(exchange, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * application/x-www-form-urlencoded, UTF-8.
	 */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}
}
