package com.zenrivo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zenrivo.pushapi.*;
import com.zenrivo.unityadmobplugin.InterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;

/** The example host: an app's, Android's and Unity's part, with stubs/PushServer.java on port -DpushPort. */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public static class AppActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PushActivity.register(this, android.R.drawable.stat_notify_chat, System.getProperty("appId"));
		}
	}

	@Test
	public void run() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", System.getProperty("pushPort"));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.setupActivity(AppActivity.class);
		Intent start = TestPushServer.startedService();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		for (int check = 1; check <= 10; check++) {
			ShadowAlarmManager.ScheduledAlarm alarm = TestPushServer.poll(start);
			System.out.printf("Check %d, next one in %d minutes: ", check, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
			Notification n = shadowOf(manager).getNotification(1);
			if (n == null) {
				System.out.println("no notification");
				break;
			}
			ShadowPendingIntent tap = shadowOf(n.contentIntent);
			System.out.println(n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT) + "; a tap starts " + tap.getSavedIntent().toUri(0));
			if (tap.isServiceIntent()) {
				Robolectric.buildService(Installation.class, tap.getSavedIntent()).create().startCommand(0, 1);
				TestPushServer.await(() -> app.peekNextStartedActivity() != null);
				System.out.println("  Installation starts " + app.getNextStartedActivity().toUri(0));
			}
			manager.cancelAll();
			start = shadowOf(alarm.operation).getSavedIntent();
		}

		Method getInstance = InterstitialActivity.class.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		((InterstitialActivity) getInstance.invoke(null)).showInterstitial(activity, "example-ad-unit");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Unity: " + ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}
}
