package com.zenrivo.unityadmobplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

	@Test
	public void unityCallShowsTheInterstitialForTheAdUnit() throws Exception {
		Method getInstance = InterstitialActivity.class.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		((InterstitialActivity) getInstance.invoke(null)).showInterstitial(Robolectric.setupActivity(Activity.class), "some ad unit");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Received ad", ShadowLog.getLogsForTag("OK").get(0).msg);
		assertEquals("Showing interstitial for ad unit some ad unit", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}
}
