package com.zenrivo.pushapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Loopback server that plays the push server (as the HTTP proxy) and a file host. */
public class TestPushServer {

	/** Each request taken: its form fields, and its path under "path". */
	final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	String reply = "error";
	final HttpServer server;

	TestPushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> request = new HashMap<>();
			request.put("path", exchange.getRequestURI().getPath());
			for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2) request.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
			}
			requests.add(request);
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** Waits for the condition, running what is posted to the main looper meanwhile. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** Waits for the service start that PushActivity asks for, and for the requests sent; returns the start. */
	public static Intent startedService() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(() -> app.peekNextStartedService() != null);
		joinRegisterThreads();
		return app.getNextStartedService();
	}

	/** Starts PushService3 as Android does, waits for its poll (done once the next check is set) and returns that check. */
	public static ShadowAlarmManager.ScheduledAlarm poll(Intent start) throws InterruptedException {
		Service service = Robolectric.buildService(PushService3.class, start).create().startCommand(0, 1).get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		await(() -> alarms.peekNextScheduledAlarm() != null);
		return alarms.getNextScheduledAlarm();
	}

	private static void joinRegisterThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RegisterThread) thread.join(10000);
		}
	}
}
