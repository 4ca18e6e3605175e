/*
 * Tests WeChat login and sharing against the stub IWXAPI. That stub looks WeChat up in the package
 * manager, takes its versionCode as the supported API level, and logs each request under the tag
 * IWXAPI instead of sending it. Answers are fed back by starting WXEntryActivity with the stub's
 * wx_ extras. The answer reaches WeChatExtension before setup returns, so lua() can be read
 * without waiting. Each Lua value is three fields joined by '#', the first a number. A share
 * reports 0 at once and keeps its callback open until WeChat answers; a failure reports and
 * releases at once.
 */
package org.cocos2dx.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.AppTest;
import org.cocos2dx.lua.wxapi.WXEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class WeChatExtensionTest extends AppTest {
	private static final String WECHAT = "com.tencent.mm";

	@Before
	public void startApp() {
		start(null);
		// as in a new process: no login or share is pending
		WeChatExtension.isAuthorize = false;
		WeChatExtension.isShare = false;
		WeChatExtension.register();
	}

	private static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	private static void installWeChat(int supportedApi) {
		PackageInfo info = new PackageInfo();
		info.packageName = WECHAT;
		// The stub reports versionCode as the supported API. 0x21020001 is accepted for timeline
		// shares, and 0x21020000, one lower, is refused.
		info.versionCode = supportedApi;
		packages().installPackage(info);
	}

	/** WeChat's answer, delivered to the app's WXEntryActivity as WeChat delivers it. */
	private static WXEntryActivity answer(String type, int errCode, String code) {
		// The "auth" type makes the stub build a login answer carrying the code. Any other type
		// gives a plain answer. errCode 0 is success and -2 is a cancel.
		Intent intent = new Intent().putExtra("wx_type", type).putExtra("wx_errcode", errCode)
				.putExtra("wx_code", code);
		// setup runs onCreate, which handles the intent and finishes the activity in the same
		// call.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/** What was handed to WeChat. */
	private static List<String> sent() {
		return logs("IWXAPI");
	}

	@Test
	public void loginWithoutWeChatFails() {
		// WeChat is not installed here, so the login fails at once with code 4 and the callback is
		// released.
		WeChatExtension.wechatAuthorize("wxapp", "secret", 11);
		assertEquals(Arrays.asList("call 11 4#授权失败#没有安装微信", "release 11"), awaitLua(2));
	}

	@Test
	public void loginSendsAuthRequestAndHandsTheCodeToLua() {
		installWeChat(0x21020001);
		WeChatExtension.wechatAuthorize("wxapp", "secret", 12);
		awaitLogs("IWXAPI", 1);
		// The log line starts with the request's class name, so a login shows as SendAuth$Req.
		assertTrue(sent().get(0).contains("SendAuth$Req"));

		WXEntryActivity entry = answer("auth", 0, "C0DE");
		assertEquals(Arrays.asList("call 12 0#请求参数#C0DE", "release 12"), lua());
		// finish() was called after the answer was handed on.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledLoginIsReported() {
		installWeChat(0x21020001);
		WeChatExtension.wechatAuthorize("wxapp", "secret", 13);
		awaitLogs("IWXAPI", 1);
		// -2 is the cancel code in BaseResp.ErrCode, and the extension reports it as 3.
		answer("auth", -2, null);
		assertEquals(Arrays.asList("call 13 3#取消授权#取消授权", "release 13"), lua());
	}

	@Test
	public void webpageShareIsSentAndItsSuccessReported() {
		installWeChat(0x21020001);
		WeChatExtension.wechatShare("wxapp", "title", "desc", "http://example.com/page", "Icon-144.png",
				0, WeChatExtension.SESSION, 21);
		// Only the "sharing" call comes before WeChat answers. There is no release yet, because
		// the callback waits for the answer.
		assertEquals(Arrays.asList("call 21 0#正在分享#正在分享"), awaitLua(1));
		// The log ends with the thumbnail's byte count. A count starting with 1-9 means the icon
		// file gave a non-empty thumbnail.
		assertTrue(sent().get(0).matches(".*WXWebpageObject thumb [1-9].*"));

		// Any type other than "auth" is read as a share answer. Code 0 here gives the success call
		// followed by the release.
		answer("message", 0, null);
		assertEquals(Arrays.asList("call 21 0#正在分享#正在分享", "call 21 1#分享成功#0", "release 21"), lua());
	}

	@Test
	public void shareAnsweredAfterAnUnansweredLoginIsReported() {
		installWeChat(0x21020001);
		WeChatExtension.wechatAuthorize("wxapp", "secret", 14);
		awaitLogs("IWXAPI", 1);
		// The login to 14 is still unanswered. The following share answer must reach the share's
		// callback 25, and 14 must get nothing.
		WeChatExtension.wechatShareNew("hi", "", "", "", WeChatExtension.TEXT, WeChatExtension.SESSION, 25);
		awaitLua(1);
		answer("message", 0, null);
		assertEquals(Arrays.asList("call 25 0#正在分享#正在分享", "call 25 1#分享成功#0", "release 25"), lua());
	}

	@Test
	public void adaptiveAppIconMakesTheThumbnail() {
		installWeChat(0x21020001);
		// With the launcher icon adaptive, the music share must still carry a non-empty thumbnail.
		adaptiveIcon();
		WeChatExtension.wechatShareNew("song", "", "http://example.com/a.mp3", "Icon-144.png",
				WeChatExtension.MUSIC, WeChatExtension.SESSION, 26);
		awaitLua(1);
		assertTrue(sent().get(0).matches(".*WXMusicObject thumb [1-9].*"));
	}

	@Test
	public void textImageMusicAndVideoSharesAreSent() throws Exception {
		installWeChat(0x21020001);
		// The asserts below map FAVORITE to scene 2, SESSION to 0 and TIMELINE to 1, the SDK's
		// scene numbers.
		WeChatExtension.wechatShareNew("hi", "", "", "", WeChatExtension.TEXT, WeChatExtension.FAVORITE, 22);
		awaitLua(1);
		WeChatExtension.wechatShareNew("", "", "", screenFile(), WeChatExtension.IMAGE,
				WeChatExtension.SESSION, 22);
		awaitLua(2);
		WeChatExtension.wechatShareNew("song", "", "http://example.com/a.mp3", "Icon-144.png",
				WeChatExtension.MUSIC, WeChatExtension.SESSION, 22);
		awaitLua(3);
		WeChatExtension.wechatShareNew("clip", "", "http://example.com/a.mp4", "Icon-144.png",
				WeChatExtension.VIDEO, WeChatExtension.TIMELINE, 22);
		assertEquals(4, awaitLua(4).size());

		List<String> sent = sent();
		// A text share carries no thumbnail.
		assertTrue(sent.get(0).endsWith("scene 2 WXTextObject thumb 0"));
		assertTrue(sent.get(1).matches(".*scene 0 WXImageObject thumb [1-9].*"));
		assertTrue(sent.get(2).matches(".*scene 0 WXMusicObject thumb [1-9].*"));
		assertTrue(sent.get(3).matches(".*scene 1 WXVideoObject thumb [1-9].*"));
	}

	@Test
	public void timelineOnAnOldWeChatFailsAndSendsNothing() {
		installWeChat(0x21020000);
		WeChatExtension.wechatShareNew("hi", "", "", "", WeChatExtension.TEXT, WeChatExtension.TIMELINE, 23);
		assertEquals(Arrays.asList("call 23 4#分享失败#微信版本过低", "release 23"), awaitLua(2));
		// The looper is idled once more to show that nothing posted later adds a Lua call or sends
		// a request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lua().size());
		assertEquals(0, sent().size());
	}

	@Test
	public void pictureThatCannotLoadIsToasted() {
		installWeChat(0x21020001);
		WeChatExtension.wechatShareNew("", "", "", "missing.png", WeChatExtension.IMAGE,
				WeChatExtension.SESSION, 24);
		// The missing picture is reported only as a toast, and no request goes to WeChat.
		awaitToast("图片加载失败");
		assertEquals(0, sent().size());
	}

	@Test
	public void registeredAppOpensWeChatAndReadsItsInfo() {
		ComponentName launcher = new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI");
		// A launcher activity with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage find
		// WeChat, which openWXAPP needs before it can start anything.
		packages().addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages().addIntentFilterForActivity(launcher, filter);

		WeChatExtension.registerWeChat("wxother", "");
		WeChatExtension.openWXAPP();
		assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		assertEquals("wx0000000000000000", WeChatExtension.getWechatInfo());
	}
}
