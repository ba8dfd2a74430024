package com.zenrivo.pushapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PushApiTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TestPushServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestPushServer();
	}

	@After
	public void tearDown() {
		server.server.stop(0);
	}

	private Intent register(String appId) throws Exception {
		PushActivity.register(Robolectric.setupActivity(Activity.class), 17, appId);
		return TestPushServer.startedService();
	}

	private String pref(String key) {
		return app.getSharedPreferences(PushService3.TAG, 0).getString(key, null);
	}

	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private Notification handle(String data, int code) {
		Robolectric.buildService(PushService3.class).create().get().handleData(data, code);
		return posted();
	}

	@Test
	public void registerPostsTheDeviceOnceAndStartsThePushService() throws Exception {
		assertEquals(PushService3.class.getName(), register("some app id").getComponent().getClassName());
		register("some app id");
		assertEquals(1, server.requests.size());
		Map<String, String> post = server.requests.get(0);
		assertEquals(8, post.size());
		assertEquals("/register_v3.php", post.get("path"));
		assertEquals(pref(PushService3.PREF_DEVICE_ID), post.get("deviceId"));
		assertEquals(pref(PushService3.PREF_UNIQUE_ID), post.get("imei"));
		assertEquals("some app id", post.get("appId"));
		assertEquals("some app id", pref(PushService3.PREF_APP_ID));
		assertEquals(17, app.getSharedPreferences(PushService3.TAG, 0).getInt("ZenrivoPushIcon", 0));
	}

	@Test
	public void registerWithoutAppIdPostsNothing() throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
		PushActivity.register(app, 17, null);
		TestPushServer.await(() -> failure.get() != null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("You should set an app ID", failure.get().getMessage());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void pushServicePollsNotifiesAndSchedulesTheNextCheck() throws Exception {
		Intent start = register("some app id");
		PushActivity.appClass = null;
		server.reply = "{type:'openapp', title:'Hello', text:'Come back'}";
		ShadowAlarmManager.ScheduledAlarm alarm = TestPushServer.poll(start);

		Map<String, String> poll = server.requests.get(1);
		assertEquals("/getNotification_v3.php", poll.get("path"));
		assertEquals(pref(PushService3.PREF_UNIQUE_ID), poll.get("deviceId"));
		assertEquals(pref(PushService3.PREF_DEVICE_ID), poll.get("uniqueId"));
		assertEquals("some app id", poll.get("appId"));
		assertEquals(System.currentTimeMillis() + 30 * 60000, alarm.getTriggerAtMs(), 60000);
		Notification n = posted();
		assertEquals("Hello", n.extras.get(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.get(Notification.EXTRA_TEXT).toString());
		assertEquals(17, n.icon);
		assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationTypesAndRepliesThatPostNone() {
		assertNull(handle("error", 200));
		assertNull(handle("{type:'openapp', title:'Hello', text:'Come back'}", 500));
		assertNull(handle("not json", 200));
		assertNull(handle("{type:'openapp', text:'Come back'}", 200));
		assertNull(handle("{type:'url', title:'News', text:'Read it'}", 200));
		server.server.stop(0);
		new RegisterThread("http://push.example/", new HashMap<String, String>(), Robolectric.buildService(PushService3.class).get()).run();
		assertEquals(2, ShadowLog.getLogsForTag("Push Service Error").size());

		ShadowPendingIntent tap = shadowOf(handle("{type:'install', title:'New', text:'Get it', url:'http://a.example/a.apk'}", 200).contentIntent);
		assertTrue(tap.isServiceIntent());
		assertEquals(Installation.class.getName(), tap.getSavedIntent().getComponent().getClassName());
		assertEquals("http://a.example/a.apk", tap.getSavedIntent().getStringExtra("url"));
		tap = shadowOf(handle("{type:'urlopen', title:'News', text:'Read it', url:'http://a.example/'}", 200).contentIntent);
		assertEquals(Intent.ACTION_VIEW, tap.getSavedIntent().getAction());
		assertEquals("http://a.example/", tap.getSavedIntent().getDataString());
	}

	@Test
	public void installationDownloadsTheApkAndStartsTheInstaller() throws Exception {
		server.reply = "PK apk";
		Intent start = new Intent().putExtra("url", "http://127.0.0.1:" + server.server.getAddress().getPort() + "/app.apk");
		Robolectric.buildService(Installation.class, start).create().startCommand(0, 1);
		TestPushServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
		assertArrayEquals("PK apk".getBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));

		server.server.stop(0);
		Robolectric.buildService(Installation.class).get().onHandleIntent(start);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(1, ShadowLog.getLogsForTag("Push Installation").size());
	}
}
