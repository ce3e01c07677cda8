/*
 * Stand-in for the account server behind the Galvera account SDK (com.galvera.Galvera): a sign-in
 * service on 127.0.0.1 (a free port) that keeps its own users, device identifiers, tokens and
 * connections. start() sets the system property galvera.server to its address, which the SDK's
 * settings join their paths to. Its one registered app is the one in galvera.properties.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AccountServer
{
	private static final class User
	{
		final JSONObject info = new JSONObject();
		String password;
		final JSONObject connections = new JSONObject();
	}

	private final HttpServer server;
	private final Properties app = new Properties();
	private final Map<String, User> byName = new HashMap<>();
	private final Map<String, User> byDevice = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Object[]> codes = new HashMap<>();
	private final List<String> paths = new CopyOnWriteArrayList<>();

	private AccountServer() throws IOException
	{
		try (InputStream in = AccountServer.class.getResourceAsStream("/galvera.properties")) {
			app.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception ex) {
				send(exchange, 500, "{\"error\":\"" + ex + "\"}", null);
			}
		});
	}

	/** Starts a server with no users and points the SDK at it. */
	public static AccountServer start() throws IOException
	{
		AccountServer accounts = new AccountServer();
		accounts.server.start();
		System.setProperty("galvera.server", "http://127.0.0.1:" + accounts.server.getAddress().getPort());
		return accounts;
	}

	public void stop()
	{
		server.stop(0);
	}

	/** How many requests for path it received. */
	public long hits(String path)
	{
		return paths.stream().filter(path::equals).count();
	}

	private synchronized void handle(HttpExchange exchange) throws Exception
	{
		String path = exchange.getRequestURI().getPath();
		paths.add(path);
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		User me = tokens.get(auth != null ? auth.substring("Bearer ".length()) : q.get("access_token"));
		User device = byDevice.get(q.get("identifier"));
		String redirect = q.get("redirect_uri");

		if (path.equals("/api/app/verified") || path.equals("/api/app/connect/verify/reset")) {
			if (device == null) {
				send(exchange, 404, "{\"error\":\"unknown identifier\"}", null);
				return;
			}
			if (path.endsWith("reset")) {
				device.info.put("verified", false).remove("email");
			}
			send(exchange, 200, new JSONObject().put("username", device.info.get("username")).put("password", device.password)
					.put("verified", device.info.getBoolean("verified")).toString(), null);
		} else if (path.equals("/api/app/connect/verify") && device != null) {
			// The link of the verification email.
			device.info.put("verified", true).put("email", q.get("email"));
			send(exchange, 200, "<html><body>Email verified</body></html>", null);
		} else if (path.equals("/api/users") && body.has("identifier")) {
			String identifier = body.getString("identifier");
			User user = user("device-" + identifier, UUID.randomUUID().toString());
			user.info.put("identifier", identifier);
			byDevice.put(identifier, user);
			send(exchange, 201, user.info.toString(), null);
		} else if (path.equals("/oauth/token")) {
			boolean client = app.getProperty("kGalveraClientIdKey").equals(body.optString("client_id"))
					&& app.getProperty("kGalveraClientSecretKey").equals(body.optString("client_secret"));
			User user = byName.get(body.optString("username"));
			Object[] code = codes.remove(body.optString("code"));
			String scope = "basic,connections";
			if (!client) {
				user = null;
			} else if ("password".equals(body.optString("grant_type"))) {
				user = user != null && user.password.equals(body.optString("password")) ? user : null;
			} else if (code != null && "authorization_code".equals(body.optString("grant_type")) && code[2].equals(body.optString("redirect_uri"))) {
				user = (User) code[0];
				scope = (String) code[1];
			} else {
				user = null;
			}
			if (user == null) {
				send(exchange, 400, "{\"error\":\"invalid_grant\"}", null);
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			JSONObject answer = new JSONObject().put("access_token", token).put("token_type", "bearer");
			send(exchange, 200, (scope.isEmpty() ? answer : answer.put("scope", scope)).toString(), null);
		} else if (me == null && path.startsWith("/api/me")) {
			send(exchange, 401, "{\"error\":\"unauthorized\"}", null);
		} else if (path.equals("/api/me")) {
			send(exchange, 200, me.info.toString(), null);
		} else if (path.equals("/api/me/connections")) {
			send(exchange, 200, me.connections.toString(), null);
		} else if (path.equals("/oauth/authorize") && redirect != null && app.getProperty("kGalveraClientIdKey").equals(q.get("client_id"))) {
			// The sign-in page: a new name signs up; the form's scope field holds what is granted.
			String name = q.get("username");
			if (name == null) {
				page(exchange, path, q, "<input name=username><input name=password type=password><input name=scope value=basic,connections>");
				return;
			}
			User user = byName.containsKey(name) ? byName.get(name) : user(name, q.get("password"));
			if (!user.password.equals(q.get("password"))) {
				redirect(exchange, redirect, "error", "access_denied");
				return;
			}
			String code = UUID.randomUUID().toString();
			codes.put(code, new Object[] {user, q.containsKey("scope") ? q.get("scope") : "basic,connections", redirect});
			redirect(exchange, redirect, "code", code);
		} else if (path.startsWith("/connect/") && redirect != null) {
			// The page that links the signed-in user to a service.
			String service = path.substring("/connect/".length());
			if (me == null) {
				redirect(exchange, redirect, "error", "unauthorized");
			} else if (q.get("confirm") == null) {
				page(exchange, path, q, "<input type=hidden name=confirm value=1>Connect " + service);
			} else {
				String id = service + "-" + me.info.getString("username");
				me.connections.put(service, new JSONObject().put("service", service).put("id", id));
				redirect(exchange, redirect + "?service=" + service + "&id=" + URLEncoder.encode(id, "UTF-8"), null, null);
			}
		} else {
			send(exchange, 404, "{\"error\":\"not found\"}", null);
		}
	}

	private User user(String name, String password) throws Exception
	{
		User user = new User();
		user.info.put("id", byName.size() + 1).put("username", name).put("verified", false);
		user.password = password;
		byName.put(name, user);
		return user;
	}

	private void page(HttpExchange exchange, String path, Map<String, String> q, String fields) throws IOException
	{
		StringBuilder html = new StringBuilder("<html><body><form method=get action=" + path + ">");
		for (Map.Entry<String, String> e : q.entrySet()) {
			html.append("<input type=hidden name=").append(e.getKey()).append(" value=\"").append(e.getValue()).append("\">");
		}
		send(exchange, 200, html.append(fields).append("<button>OK</button></form></body></html>").toString(), null);
	}

	private void redirect(HttpExchange exchange, String to, String key, String value) throws IOException
	{
		send(exchange, 302, "", key == null ? to : to + "?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
	}

	private void send(HttpExchange exchange, int status, String body, String location) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
		if (location != null) {
			exchange.getResponseHeaders().set("Location", location);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
