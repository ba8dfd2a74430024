// Stand-in for the push server at http://push.example, which can't be had here.
// Run with `java stubs/PushServer.java PORT` and make it the library's HTTP proxy (see README).
// Besides the library's two calls, POST /queue with appId and notification (JSON) queues a notification.
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.util.*;

public class PushServer {

	record Queued(String appId, String json, Set<String> given) {}

	/** Registered devices, as appId/deviceId. */
	static final Set<String> devices = new HashSet<>();
	static final List<Queued> queue = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", PushServer::handle);
		server.start();
		System.out.println("Push server stand-in on port " + args[0]);
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath(), appId = form.get("appId"), reply = "error";
		switch (path) {
			case "/register_v3.php" -> reply = devices.add(appId + "/" + form.get("deviceId")) ? "registered" : "known";
			case "/getNotification_v3.php" -> {
				// The newest notification of the app that the device has not been given yet.
				// The library sends the registration's deviceId as uniqueId.
				String device = appId + "/" + form.get("uniqueId");
				for (int i = queue.size() - 1; i >= 0 && devices.contains(device); i--) {
					if (appId.equals(queue.get(i).appId()) && queue.get(i).given().add(device)) {
						reply = queue.get(i).json();
						break;
					}
				}
			}
			case "/queue" -> {
				queue.add(new Queued(appId, form.get("notification"), new HashSet<>()));
				reply = "queued";
			}
		}
		System.out.println(path + " " + form + " -> " + reply);
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
