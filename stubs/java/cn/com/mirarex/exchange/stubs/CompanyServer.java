/*
 * Stand-in for the company's directory server, which cannot be had here (not the real server): a
 * small HTTP server on 127.0.0.1 answering the requests that util.HttpUtil makes, computed from the
 * data file stubs/company.json. Every answer is JSON sent as text/html, the one type the client's
 * converter reads; a request whose token is wrong is refused. The SMS codes it makes are printed, as
 * the SMS gateway would send them.
 */
package cn.com.mirarex.exchange.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class CompanyServer {
	/** The JVM system property from which HttpUtil takes the server's address. */
	public static final String PROPERTY = "exchange.server.url";
	private static final long CODE_LIFETIME_MS = 3 * 60 * 1000;
	private static final int MAX_TRIES = 3;
	private static CompanyServer shared;

	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode data;
	private final Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private int port;

	private static class SmsCode {
		String code;
		long madeAt;
		int wrongTries;
	}

	public CompanyServer(File dataFile) throws IOException {
		data = mapper.readTree(dataFile);
	}

	/**
	 * The one server of this JVM, started on a free port (the same port again after stop), with
	 * the property set to its address.
	 */
	public static synchronized CompanyServer startShared() throws IOException {
		if (shared == null) {
			shared = new CompanyServer(new File("stubs/company.json"));
		}
		if (shared.server == null) {
			shared.start(shared.port);
			System.setProperty(PROPERTY, "http://127.0.0.1:" + shared.port + "/tomobile/");
		}
		return shared;
	}

	public void start(int wantedPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		server.createContext("/tomobile/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		port = server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		server = null;
	}

	/** The last code sent to a mobile, as its owner would read it from the SMS. */
	public synchronized String lastCode(String mobile) {
		SmsCode sms = codes.get(mobile);
		return sms == null ? null : sms.code;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/tomobile/".length());
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		if (!tokenMatches(params)) {
			exchange.sendResponseHeaders(403, -1);
			return;
		}
		Object answer;
		switch (name) {
		case "getcode.ashx":
			answer = getCode(params.get("mobile"));
			break;
		case "userlogin.ashx":
			answer = login(params.get("mobile"), params.get("code"));
			break;
		case "companyupdatecount.ashx":
			answer = companyVersion();
			break;
		case "depupdate.ashx":
			answer = departments(params.get("userid"), number(params.get("version")));
			break;
		case "userupdatepx.ashx":
			answer = contacts(params.get("userid"), params.get("depid"), number(params.get("version")));
			break;
		case "getnewapk.ashx":
			answer = newApk(number(params.get("version")));
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** token = SHA-1 hex of the values, key included, in the order of their sorted names. */
	private boolean tokenMatches(Map<String, String> params) {
		Map<String, String> signed = new TreeMap<String, String>(params);
		String token = signed.remove("token");
		signed.put("key", data.get("key").getTextValue());
		StringBuilder joined = new StringBuilder();
		for (String value : signed.values()) {
			joined.append(value);
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equals(token);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "1" code sent, "3" mobile of no account, "4" empty mobile. */
	private String getCode(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return "4";
		}
		if (staffByMobile(mobile) == null) {
			return "3";
		}
		SmsCode sms = new SmsCode();
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.madeAt = System.currentTimeMillis();
		codes.put(mobile, sms);
		System.out.println("[SMS gateway] to " + mobile + ": 验证码 " + sms.code + "，3分钟内有效");
		return "1";
	}

	/** "0" with the account; "5" unknown mobile, "7" no code asked, "9" expired, "3" three wrong tries, "2" wrong code. */
	private ObjectNode login(String mobile, String code) {
		ObjectNode answer = mapper.createObjectNode();
		JsonNode staff = staffByMobile(mobile);
		SmsCode sms = codes.get(mobile);
		if (staff == null) {
			answer.put("code", "5");
		} else if (sms == null) {
			answer.put("code", "7");
		} else if (System.currentTimeMillis() - sms.madeAt > CODE_LIFETIME_MS) {
			answer.put("code", "9");
		} else if (sms.wrongTries >= MAX_TRIES) {
			answer.put("code", "3");
		} else if (!sms.code.equals(code)) {
			sms.wrongTries++;
			answer.put("code", sms.wrongTries >= MAX_TRIES ? "3" : "2");
		} else {
			codes.remove(mobile);
			answer.put("code", "0");
			ObjectNode uinfo = answer.putObject("uinfo");
			uinfo.put("UserID", staff.get("UserID").getTextValue());
			uinfo.put("NameInfo", staff.get("NameInfo").getTextValue());
			uinfo.put("PostName", staff.get("PostName").getTextValue());
			uinfo.putAll((ObjectNode) data.get("company"));
		}
		return answer;
	}

	/** The staff member owning an account's mobile, or null. */
	private JsonNode staffByMobile(String mobile) {
		for (JsonNode account : data.get("accounts")) {
			if (account.getTextValue().equals(mobile)) {
				for (JsonNode staff : data.get("staff")) {
					for (JsonNode tel : staff.get("telinfos")) {
						if (mobile.equals(tel.get("telinfo").getTextValue())) {
							return staff;
						}
					}
				}
			}
		}
		return null;
	}

	private boolean isStaff(String userId) {
		for (JsonNode staff : data.get("staff")) {
			if (staff.get("UserID").getTextValue().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** Each top department's version. */
	private ObjectNode companyVersion() {
		ObjectNode answer = mapper.createObjectNode();
		answer.put("code", "0");
		ArrayNode deps = answer.putArray("deps");
		for (JsonNode dept : data.get("departments")) {
			if (dept.get("FID").isNull()) {
				ObjectNode item = deps.addObject();
				item.put("depid", dept.get("ID").getTextValue());
				item.put("version", dept.get("Version").getTextValue());
			}
		}
		return answer;
	}

	/** The company's departments newer than the version. */
	private ObjectNode departments(String userId, int version) {
		ObjectNode answer = mapper.createObjectNode();
		if (!isStaff(userId)) {
			answer.put("code", "1");
			return answer;
		}
		answer.put("code", "0");
		ArrayNode list = answer.putArray("depinfos");
		for (JsonNode dept : data.get("departments")) {
			if (number(dept.get("Version").getTextValue()) > version) {
				ObjectNode item = list.addObject();
				item.putAll((ObjectNode) dept);
				item.put("CompanyID", data.get("company").get("CompanyID").getTextValue());
				item.put("Del", "0");
			}
		}
		return answer;
	}

	/** Staff in the top department's tree newer than the version, one record per membership. */
	private ObjectNode contacts(String userId, String topId, int version) {
		ObjectNode answer = mapper.createObjectNode();
		if (!isStaff(userId)) {
			answer.put("code", "1");
			return answer;
		}
		List<String> tree = new ArrayList<String>();
		for (JsonNode dept : data.get("departments")) {
			if (dept.get("TopDepID").getTextValue().equals(topId)) {
				tree.add(dept.get("ID").getTextValue());
			}
		}
		answer.put("code", "0");
		ArrayNode list = answer.putArray("userinfos");
		for (JsonNode staff : data.get("staff")) {
			if (number(staff.get("Version").getTextValue()) <= version) {
				continue;
			}
			for (JsonNode dep : staff.get("deps")) {
				if (tree.contains(dep.getTextValue())) {
					ObjectNode item = list.addObject();
					for (String field : new String[] { "UserID", "NameInfo", "PinYinName", "PostName", "uindex" }) {
						item.put(field, staff.get(field).getTextValue());
					}
					item.put("UserDel", "0");
					item.put("InDepDel", "0");
					item.put("UserDepID", dep.getTextValue());
					ArrayNode tels = item.putArray("telinfos");
					for (JsonNode tel : staff.get("telinfos")) {
						ObjectNode phone = tels.addObject();
						phone.putAll((ObjectNode) tel);
						phone.put("Del", "0");
						phone.put("Version", staff.get("Version").getTextValue());
					}
				}
			}
		}
		return answer;
	}

	/** "1" with the latest version's details when it is newer than the asking one, else "0". */
	private ObjectNode newApk(int version) {
		ObjectNode answer = mapper.createObjectNode();
		JsonNode app = data.get("app");
		if (number(app.get("versionid").getTextValue()) > version) {
			answer.put("code", "1");
			answer.put("versioninfo", app);
		} else {
			answer.put("code", "0");
		}
		return answer;
	}
}
