/*
 * Checks that the package's launch intent names AppActivity and that onCreate hands that same
 * activity to each of the four extensions. The extensions' private static fields are read by
 * reflection. The test also checks that ToShowToast shows its text through the activity's UI
 * thread.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.cocos2dx.AppTest;
import org.cocos2dx.extension.OpenAdSdkExtension;
import org.cocos2dx.extension.ShareUtilExtension;
import org.cocos2dx.extension.WeChatExtension;
import org.cocos2dx.extension.openinstallEX;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends AppTest {

	@Test
	public void launcherStartsTheGameWithItsExtensions() {
		// The package name is the app's own, so the launch intent comes from the manifest's
		// launcher entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.cocos2dx.lua");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity app = start(launch);
		// The fields are read by name. Renaming any of them in an extension breaks this test, not
		// a compile.
		assertSame(app, ReflectionHelpers.getStaticField(OpenAdSdkExtension.class, "nAppActivity"));
		assertSame(app, ReflectionHelpers.getStaticField(WeChatExtension.class, "instance"));
		assertSame(app, ReflectionHelpers.getStaticField(ShareUtilExtension.class, "instance"));
		assertSame(app, ReflectionHelpers.getStaticField(openinstallEX.class, "s_instance"));

		AppActivity.ToShowToast("hello");
		// The toast goes through runOnUiThread, so the test waits on the main looper rather than
		// reading the toast at once.
		awaitToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
