/*
 * A STAND-IN for the Mirora logging middleware, which can't be reached here: not the middleware.
 * It knows one company id and one private key, follows the SDK's wire (POST <base>/authenticate,
 * <base>/logbulk and <base>/keepalive, JSON bodies), keeps what it receives in memory and prints
 * one line for every authentication, keep-alive and received log entry.
 * Start: MiddlewareStandIn <port> <companyId> <privateKey>; tests call start(...) in-process.
 */
package com.mirora.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiddlewareStandIn {
	private final HttpServer _server;
	private final int _companyId;
	private final String _privateKey;
	private final Set<String> _tokens = ConcurrentHashMap.newKeySet();
	private final List<JsonObject> _authentications = new CopyOnWriteArrayList<JsonObject>();
	private final List<JsonObject> _keepAlives = new CopyOnWriteArrayList<JsonObject>();
	private final List<JsonObject> _entries = new CopyOnWriteArrayList<JsonObject>();

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("Usage: MiddlewareStandIn <port> <companyId> <privateKey>");
			System.exit(2);
		}
		MiddlewareStandIn standIn = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
		System.out.println("Mirora middleware stand-in listening on http://127.0.0.1:" + standIn.getPort());
	}

	/** Listens on the loopback address; port 0 takes a free port. */
	public static MiddlewareStandIn start(int port, int companyId, String privateKey) throws IOException {
		return new MiddlewareStandIn(port, companyId, privateKey);
	}

	private MiddlewareStandIn(int port, int companyId, String privateKey) throws IOException {
		_companyId = companyId;
		_privateKey = privateKey;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	/** Each authentication request received, with "accepted" added. */
	public List<JsonObject> getAuthentications() {
		return _authentications;
	}

	public List<JsonObject> getKeepAlives() {
		return _keepAlives;
	}

	/** Each log entry received, with its bulk's "applicationName" and "subsystemName" added. */
	public List<JsonObject> getEntries() {
		return _entries;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status;
		String answer = "";
		try (InputStream in = exchange.getRequestBody()) {
			JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
			} else if (path.endsWith("/authenticate")) {
				JsonObject sdk = authenticate(body);
				status = sdk == null ? 401 : 200;
				answer = sdk == null ? "" : sdk.toString();
			} else if (path.endsWith("/logbulk")) {
				status = receiveBulk(body) ? 200 : 401;
			} else if (path.endsWith("/keepalive")) {
				_keepAlives.add(body);
				print("keep-alive company " + text(body, "companyId") + " application " + text(body, "applicationName")
						+ " subsystem " + text(body, "subsystemName"));
				status = 200;
			} else {
				status = 404;
			}
		} catch (RuntimeException ex) {
			status = 400;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The identity sent, with a new id, token, queue and time, or null when refused. */
	private JsonObject authenticate(JsonObject request) {
		boolean accepted = String.valueOf(_companyId).equals(text(request, "companyId"))
				&& _privateKey.equalsIgnoreCase(String.valueOf(text(request, "privateKey")));
		JsonObject record = request.deepCopy();
		record.addProperty("accepted", accepted);
		_authentications.add(record);
		print("authentication " + (accepted ? "accepted" : "refused") + ": company " + text(request, "companyId")
				+ " application " + text(request, "applicationName") + " subsystem " + text(request, "subsystemName"));
		if (!accepted) {
			return null;
		}
		JsonObject sdk = request.deepCopy();
		String token = UUID.randomUUID().toString();
		_tokens.add(token);
		sdk.addProperty("id", UUID.randomUUID().toString());
		sdk.addProperty("token", token);
		sdk.addProperty("queue", "company-" + _companyId);
		sdk.addProperty("GMTTimestamp", System.currentTimeMillis());
		return sdk;
	}

	private boolean receiveBulk(JsonObject bulk) {
		JsonObject sdk = bulk.getAsJsonObject("sdk");
		if (sdk == null || !_tokens.contains(String.valueOf(text(sdk, "token")))) {
			print("bulk refused: unknown token");
			return false;
		}
		JsonArray entries = bulk.getAsJsonArray("logEntries");
		for (JsonElement element : entries == null ? new JsonArray() : entries) {
			JsonObject entry = element.getAsJsonObject();
			print("entry application " + text(sdk, "applicationName") + " subsystem " + text(sdk, "subsystemName")
					+ " " + entry);
			JsonObject record = entry.deepCopy();
			record.addProperty("applicationName", text(sdk, "applicationName"));
			record.addProperty("subsystemName", text(sdk, "subsystemName"));
			_entries.add(record);
		}
		return true;
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static synchronized void print(String line) {
		System.out.println(line);
	}
}
