package org.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does and reads what Lua got from the Lua bridge stand-in's log.
 * The extensions post from threads of their own, so the main looper is run until a result shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static AppActivity start(Intent intent) {
		// setup() drives create, start and resume as Android would. The intent may be null.
		return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** What Lua got, in order: "call <function> <value>" and "release <function>". */
	protected static List<String> lua() {
		return logs(Cocos2dxLuaJavaBridge.TAG);
	}

	protected static List<String> awaitLua(int count) {
		return awaitLogs(Cocos2dxLuaJavaBridge.TAG, count);
	}

	protected static List<String> awaitLogs(final String tag, final int count) {
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Waits for at least count entries, not exactly count. The whole log is returned,
				// so more entries may come back than were asked for.
				return logs(tag).size() >= count;
			}
		});
		return logs(tag);
	}

	/** A picture file of the kind the game writes for a screenshot share. */
	protected static String screenFile() throws Exception {
		File screen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screen.png");
		FileOutputStream out = new FileOutputStream(screen);
		// A 64 by 48 PNG. PNG is lossless, so the quality argument of 100 has no effect.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return screen.getPath();
	}

	/** Gives the app an adaptive launcher icon, as current devices have. */
	protected static void adaptiveIcon() {
		GradientDrawable layer = new GradientDrawable();
		layer.setSize(108, 108);
		layer.setColor(0xff2e7d32);
		// Makes the package manager return an adaptive drawable for the app's own icon resource.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution(
				RuntimeEnvironment.getApplication().getPackageName(),
				RuntimeEnvironment.getApplication().getApplicationInfo().icon, new AdaptiveIconDrawable(layer, layer));
	}

	protected static void awaitToast(final String text) {
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	private static void await(BooleanSupplier done) {
		// Five-second deadline. On timeout the wait returns silently, and the caller's assertion
		// then reports whatever did arrive.
		long end = System.currentTimeMillis() + 5000;
		do {
			// Runs the tasks that other threads posted to the main looper before the condition is
			// checked, since the results are delivered there.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// Gives the extension threads time to run before the looper is drained again.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early. The interrupt flag is already cleared at this
				// point.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
