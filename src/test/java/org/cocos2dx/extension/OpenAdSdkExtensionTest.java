/*
 * Drives the reward-video extension against the stub ad SDK and checks the Lua callback calls in
 * order. In that stub, loading succeeds at once unless the code id is empty, showing plays the ad
 * straight through, and the reward is verified only for a non-empty user id. A 2 comes before the
 * close in both played runs. A 1 comes only with a verified reward, and a 3 comes last before the
 * release.
 */
package org.cocos2dx.extension;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.AppTest;
import org.junit.Before;
import org.junit.Test;

public class OpenAdSdkExtensionTest extends AppTest {

	@Before
	public void startApp() {
		start(null);
	}

	/** Threads waiting in a looper of their own. */
	private static int looping() {
		// Each thread is counted at most once. The break stops the frame scan at the first
		// Looper.loop frame.
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void loadedAdIsShownRewardedAndClosed() {
		int before = looping();
		OpenAdSdkExtension.loadAD("5001", "901", "user", 1, 7);
		// The order follows the stub's show sequence: shown, completed, reward verified, closed.
		assertEquals(Arrays.asList("call 7 2", "call 7 1", "call 7 3", "release 7"), awaitLua(4));
		// the threads that post the toasts and the show are gone
		assertEquals(before, looping());
	}

	@Test
	public void rewardThatIsNotVerifiedIsNotGranted() {
		OpenAdSdkExtension.loadAD("5001", "901", "", 1, 10);
		assertEquals(Arrays.asList("call 10 2", "call 10 3", "release 10"), awaitLua(3));
	}

	@Test
	public void loadErrorIsToastedAndFails() {
		OpenAdSdkExtension.loadAD("5001", "", "user", 1, 8);
		// The stub gives this message for an empty code id, and the extension shows it as a toast.
		awaitToast("code id is empty");
		assertEquals(Arrays.asList("call 8 0", "release 8"), awaitLua(2));
	}

	@Test
	public void playingAgainAfterTheAdWasShownAsksForALoad() {
		OpenAdSdkExtension.loadAD("5001", "901", "user", 1, 9);
		awaitLua(4);
		// The first load's ad was consumed by its show, so a second play without a new load fails
		// and asks for one.
		OpenAdSdkExtension.playVideoAd();
		awaitToast("先加载广告");
		assertEquals(Arrays.asList("call 9 0", "release 9"), awaitLua(6).subList(4, 6));
	}
}
