/*
 * Tests the openinstall extension against the stub SDK, which takes channel and data from a link's
 * query parameters. Wake-up data comes at once from the starting intent and later from each new
 * intent. Install data comes from the link that started the app, but it is posted to the main
 * looper, so it shows only after the looper runs.
 */
package org.cocos2dx.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.cocos2dx.AppTest;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class openinstallEXTest extends AppTest {

	@Before
	public void newProcess() {
		// The extension's static data outlives each activity, so it is reset to "-1", the value
		// the getters give before any data arrives.
		ReflectionHelpers.setStaticField(openinstallEX.class, "bindData", "-1");
		ReflectionHelpers.setStaticField(openinstallEX.class, "channelData", "-1");
	}

	private static Intent link(String query) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?" + query));
	}

	private static void assertData(String data, String channel) {
		assertEquals(data, openinstallEX.getOpenInstallData());
		assertEquals(channel, openinstallEX.getInstallChannelData());
	}

	@Test
	public void wakeUpLinksSetDataThatEmptyValuesKeep() {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class,
				link("channel=ads&data=room42")).setup();
		openinstallEX.getWakeUp();
		assertData("room42", "ads");

		// newIntent goes through onNewIntent to SDKOnNewIntent. The empty data value leaves
		// "room42" in place, while the channel changes.
		app.newIntent(link("channel=friend&data="));
		assertData("room42", "friend");
	}

	@Test
	public void installDataArrivesAfterTheCall() {
		start(link("channel=store&data=room7"));
		openinstallEX.getInstall();
		// The install answer is only posted so far. Until the main looper runs, both values keep
		// their "-1" defaults.
		assertData("-1", "-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertData("room7", "store");
	}
}
