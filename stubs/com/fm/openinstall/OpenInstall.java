// Stand-in for the openinstall SDK. There is no attribution server here: a link's query
// parameters channel and data are its channel and data, and the link that started the app stands
// for the one it was installed from. Reports are logged.
package com.fm.openinstall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
	private static final String TAG = "OpenInstall";
	private static Uri installLink;

	public static void init(Activity activity) {
		installLink = activity.getIntent().getData();
	}

	public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
		if (intent != null && intent.getData() != null) {
			adapter.onWakeUp(new AppData(intent.getData()));
		}
	}

	public static void getInstall(final AppInstallAdapter adapter) {
		final Uri link = installLink;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adapter.onInstall(new AppData(link));
			}
		});
	}

	public static void reportRegister() {
		Log.i(TAG, "reportRegister");
	}

	public static void reportEffectPoint(String pointId, long pointValue) {
		Log.i(TAG, "reportEffectPoint " + pointId + " " + pointValue);
	}
}
