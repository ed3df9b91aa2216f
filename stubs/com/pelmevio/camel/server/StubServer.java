/*
 * Stand-in for the app's back-end server, which cannot be had: a small HTTP server that keeps its
 * data in memory (Store) and answers {"state":int,"result":...} as the app's callers expect. Each
 * *Routes class registers the endpoints of one part of the app. Run it on its own with
 * `java ... com.pelmevio.camel.server.StubServer [port]`, or start it in-process with start(0).
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** An endpoint: returns the result to wrap in the envelope, or a Raw answer. */
	public interface Route {
		Object handle(Request request) throws Exception;
	}

	/** A request's path, its query and form parameters, and its raw body. */
	public static class Request {
		public String path;
		public String contentType;
		public byte[] body;
		public final Map<String, String> params = new HashMap<String, String>();

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int defaultValue) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return defaultValue;
			}
		}
	}

	/** An answer sent as it is, with no envelope. */
	public static class Raw {
		final String contentType;
		final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** Thrown by a route to answer with a state code other than 1, and a result if it has one. */
	public static class Failure extends RuntimeException {
		final int state;
		final Object result;

		public Failure(int state) {
			this(state, null);
		}

		public Failure(int state, Object result) {
			super("state " + state);
			this.state = state;
			this.result = result;
		}
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(this);
		UploadRoutes.register(this);
		ChatRoutes.register(this);
		AccountRoutes.register(this);
		FollowRoutes.register(this);
		ShareRoutes.register(this);
		MessageRoutes.register(this);
		IsbnRoutes.register(this);
		LibraryRoutes.register(this);
		PeopleRoutes.register(this);
		CoinRoutes.register(this);
		BrowseRoutes.register(this);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A route for every path that starts with prefix. */
	public void routePrefix(String prefix, Route route) {
		prefixRoutes.put(prefix, route);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.path = exchange.getRequestURI().getPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.body = exchange.getRequestBody().readAllBytes();
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		Route route = routes.get(request.path);
		for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
			if (route == null && request.path.startsWith(entry.getKey())) {
				route = entry.getValue();
			}
		}
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] answer;
		if (route == null) {
			status = 404;
			answer = envelope(-404, null);
		} else {
			try {
				Object result;
				synchronized (store) {
					result = route.handle(request);
				}
				if (result instanceof Raw) {
					contentType = ((Raw) result).contentType;
					answer = ((Raw) result).body;
				} else {
					answer = envelope(1, result);
				}
			} catch (Failure failure) {
				answer = envelope(failure.state, failure.result);
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				answer = envelope(-500, String.valueOf(e));
			}
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static byte[] envelope(int state, Object result) {
		JSONObject json = new JSONObject(true);
		json.put("state", state);
		json.put("result", result);
		return JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * The page of items after the first lastNo, take of them (20 when take is missing or not
	 * positive); each item's "no" is its 1-based place in the whole list.
	 */
	public static List<JSONObject> page(List<JSONObject> items, Request request) {
		int lastNo = Math.max(0, request.getInt("lastNo", 0));
		int take = request.getInt("take", 20);
		if (take <= 0) {
			take = 20;
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = lastNo; i < items.size() && page.size() < take; i++) {
			JSONObject item = items.get(i);
			item.put("no", i + 1);
			page.add(item);
		}
		return page;
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server at " + server.url());
	}
}
