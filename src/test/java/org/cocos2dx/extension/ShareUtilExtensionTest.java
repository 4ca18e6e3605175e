/*
 * Checks the system-share extension through the intents it starts. Every share is wrapped in a
 * chooser, and shared() unwraps the inner intent. Text goes out as ACTION_SEND. A named target is
 * set as the explicit component only when its package is installed; otherwise a toast is shown and
 * nothing starts. Webpage and picture shares attach streams whose files must exist. The pictures
 * arrive as an array string such as ["a.png"]: one picture is sent with ACTION_SEND, several with
 * ACTION_SEND_MULTIPLE, and any other form starts nothing.
 */
package org.cocos2dx.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.cocos2dx.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class ShareUtilExtensionTest extends AppTest {
	/**
	 * The package counts as installed only in tests that install it into the package manager.
	 */
	private static final String CHAT = "com.example.chat";

	@Before
	public void startApp() {
		start(null);
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The intent the system chooser was started around. */
	private static Intent shared() {
		// getNextStartedActivity removes the intent it returns, so call this once per share. A
		// second call reads the next share, or null.
		Intent chooser = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static boolean exists(Uri stream) {
		// The Uri's path is read as a file path, so a passing check means the stream names a real
		// file.
		return new File(stream.getPath()).exists();
	}

	@Test
	public void textIsSharedToAnyAppOrToTheInstalledTarget() {
		// Empty package and class names mean no target, so the intent carries no component and any
		// app may take it.
		ShareUtilExtension.shareText("", "", "hello");
		Intent any = shared();
		assertEquals(Intent.ACTION_SEND, any.getAction());
		assertEquals("text/plain", any.getType());
		assertEquals("hello", any.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(any.getComponent());

		PackageInfo chat = new PackageInfo();
		chat.packageName = CHAT;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
		ShareUtilExtension.shareText(CHAT, CHAT + ".Share", "hello");
		assertEquals(new ComponentName(CHAT, CHAT + ".Share"), shared().getComponent());
	}

	@Test
	public void targetThatIsNotInstalledStartsNothing() {
		ShareUtilExtension.shareText(CHAT, CHAT + ".Share", "hello");
		// The toast is read without waiting, so it is shown on the calling thread before shareText
		// returns.
		assertEquals("您还未安装该应用", ShadowToast.getTextOfLatestToast());
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void webpageIsSharedWithTheAppPicture() {
		// No picture argument is given, yet a stream file must still be attached.
		ShareUtilExtension.shareWebpage("", "", "http://example.com/page", "a page", "");
		Intent page = shared();
		assertEquals("http://example.com/page", page.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("a page", page.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(exists((Uri) page.getParcelableExtra(Intent.EXTRA_STREAM)));

		// The launcher icon is now an AdaptiveIconDrawable. The webpage share must still write its
		// picture file.
		adaptiveIcon();
		ShareUtilExtension.shareWebpage("", "", "http://example.com/page", "a page", "");
		assertTrue(exists((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void onePictureIsSentAloneAndSeveralTogether() throws Exception {
		ShareUtilExtension.shareImage("", "", "look", "[\"" + screenFile() + "\"]");
		Intent one = shared();
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals("image/*", one.getType());
		assertTrue(exists((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)));

		// The second entry is a bare name rather than a path under the files directory. It must
		// still load and be written out as its own stream, giving two entries.
		ShareUtilExtension.shareImage("", "", "look", "[\"" + screenFile() + "\", \"Icon-144.png\"]");
		Intent two = shared();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
		// Several pictures with no target leave the package unset, so the chooser lists every app.
		assertNull(two.getPackage());
		List<Uri> streams = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		assertTrue(exists(streams.get(0)) && exists(streams.get(1)));
	}

	@Test
	public void picturesNotGivenAsAnArrayOrNotLoadedStartNothing() throws Exception {
		// A plain path without the array brackets starts nothing, and so does an array naming a
		// file that cannot be loaded.
		ShareUtilExtension.shareImage("", "", "look", screenFile());
		assertNull(app().getNextStartedActivity());
		ShareUtilExtension.shareImage("", "", "look", "[\"missing.png\"]");
		assertNull(app().getNextStartedActivity());
	}
}
