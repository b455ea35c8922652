// Stand-in for the game's SDK server and the channels' sign-in services, on this machine. It
// listens where serverURL in config/bfsdk.properties points, decrypts each form post with the
// settings' key pair (the SDK's own Crypto), works out its reply from the request, prints what it
// decoded, and serves the files of an update folder under updateURL's path.
package sdkserver;

import com.lanrator.net.ErrorCode;
import com.lanrator.security.Crypto;
import com.lanrator.util.Base64;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

	/** The fields each channel's sign-in service needs, by the form's cp. */
	private static final Map<String, String[]> CHANNEL_FIELDS = new HashMap<String, String[]>();
	static {
		CHANNEL_FIELDS.put("uc", new String[] { "sid", "gameId", "serverId", "channelId" });
		CHANNEL_FIELDS.put("dl", new String[] { "mid", "token" });
		CHANNEL_FIELDS.put("gl", new String[] { "sid" });
		CHANNEL_FIELDS.put("jy", new String[] { "uid", "sessionid" });
		CHANNEL_FIELDS.put("91", new String[] { "userid", "sessionid" });
		CHANNEL_FIELDS.put("qh", new String[] { "sid" });
	}

	/** Every request decoded, with its action under "path" and the form's "cp", in arrival order. */
	public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

	/** Signed-up names: the password hash and the user id given at sign-up. */
	private final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
	private final HttpServer server;
	private final File updateDir;

	private SdkServer(File updateDir) throws IOException {
		this.updateDir = updateDir;
		URI sdk = URI.create(SdkProperties.serverURL());
		server = HttpServer.create(new InetSocketAddress(sdk.getHost(), sdk.getPort()), 0);
		final String sdkPath = sdk.getPath();
		server.createContext(sdkPath, ex -> handleSdk(ex, ex.getRequestURI().getPath().substring(sdkPath.length())));
		final String updatePath = URI.create(SdkProperties.getProperty("updateURL")).getPath();
		server.createContext(updatePath, ex -> handleFile(ex, ex.getRequestURI().getPath().substring(updatePath.length())));
		server.start();
	}

	/** Starts the stand-in where serverURL points, serving updateDir under updateURL's path. */
	public static SdkServer start(File updateDir) throws IOException {
		return new SdkServer(updateDir);
	}

	/** The next request decoded for the action, skipping others; null after ten seconds. */
	public JSONObject next(String action) throws InterruptedException {
		for (JSONObject request; (request = received.poll(10, TimeUnit.SECONDS)) != null;) {
			if (request.optString("path").equals(action)) {
				return request;
			}
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File updateDir = new File(args.length > 0 ? args[0] : "update");
		start(updateDir);
		System.out.println("SDK server stand-in at " + SdkProperties.serverURL() + ", update files from "
				+ updateDir.getAbsolutePath() + " at " + SdkProperties.getProperty("updateURL"));
	}

	private void handleSdk(HttpExchange ex, String action) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : HttpUtil.read(ex.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String reply;
		try {
			String text = action.equals("feedback") ? new String(Base64.decode(form.get("feedback")), "UTF-8")
					: Crypto.decryptURLParam(String.valueOf(form.get("content")));
			if (text == null) {
				reply = error(ErrorCode.RES_ERR_DECRYPTO);
			} else {
				JSONObject request = new JSONObject(text);
				request.put("path", action);
				request.putOpt("cp", form.get("cp"));
				System.out.println("SDK server stand-in got " + request);
				received.add(request);
				reply = answer(action, form.get("cp"), request);
			}
		} catch (JSONException | IllegalArgumentException e) {
			reply = error(ErrorCode.RES_ERR_JSON);
		}
		send(ex, 200, reply.getBytes("UTF-8"));
	}

	private String answer(String action, String cp, JSONObject request) throws JSONException {
		JSONObject content = new JSONObject().put("result", ErrorCode.RES_SUCCESS);
		if (action.equals("signup")) {
			String[] user = { request.getString("pass"), String.valueOf(10001 + users.size()) };
			if (users.putIfAbsent(request.getString("name"), user) != null) {
				return error(ErrorCode.RES_ERR_WRONGNAME);
			}
		} else if (action.equals("login") && cp == null) {
			String[] user = users.get(request.getString("name"));
			if (user == null || !user[0].equals(request.getString("pass"))) {
				return error(user == null ? ErrorCode.RES_ERR_WRONGNAME : ErrorCode.RES_ERR_WRONGPASSWD);
			}
			content.put("userid", user[1]).put("username", request.getString("name")).put("session", UUID.randomUUID().toString());
		} else if (action.equals("login")) {
			// The channel's sign-in service: every field it needs must be there and not empty.
			String[] fields = CHANNEL_FIELDS.get(cp);
			if (fields == null) {
				return error(ErrorCode.RES_ERR_OTHERS);
			}
			for (String field : fields) {
				if (request.optString(field).isEmpty()) {
					return error(ErrorCode.RES_ERR_WRONGNAME);
				}
			}
			String user = cp + "_" + request.getString(fields[0]);
			content.put("userid", user).put("username", user).put("session", UUID.randomUUID().toString());
		} else if (!action.equals("feedback") && !action.equals("stat") && !action.equals("tick")) {
			return error(ErrorCode.RES_ERR_OTHERS);
		}
		return new JSONObject().put("content", Crypto.encryptURLParam(content.toString())).toString();
	}

	private static String error(String code) {
		return "{\"error\":\"" + code + "\"}";
	}

	private void handleFile(HttpExchange ex, String name) throws IOException {
		File file = new File(updateDir, name);
		System.out.println("SDK server stand-in serves " + file + (file.isFile() ? "" : " (missing)"));
		if (file.isFile()) {
			send(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
