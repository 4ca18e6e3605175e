// Stand-in for the openinstall SDK's receiver of a wake-up link's data.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
	public abstract void onWakeUp(AppData appData);
}
