package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.cocos2dx.extension.OpenAdSdkExtension;
import org.cocos2dx.extension.ShareUtilExtension;
import org.cocos2dx.extension.WeChatExtension;
import org.cocos2dx.extension.openinstallEX;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The extensions are set up here, on the main thread, so that their static
 * handlers bind to the main looper.
 */
public class AppActivity extends Cocos2dxActivity {

	private static AppActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ToShowToast reads this field, so it must only be called once onCreate has run; until
		// then instance is null.
		instance = this;
		OpenAdSdkExtension.init(this);
		WeChatExtension.init(this);
		ShareUtilExtension.init(this, -1);
		openinstallEX.init(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A link that reopens the running game arrives here instead of in onCreate. Passing it on
		// lets openinstall read that link's channel and data.
		openinstallEX.SDKOnNewIntent(intent);
	}

	public static void ToShowToast(final String msg) {
		// Can be called from any thread; the toast itself is posted to the UI thread.
		instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
