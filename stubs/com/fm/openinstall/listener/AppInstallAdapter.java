// Stand-in for the openinstall SDK's receiver of the install's data.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
	public abstract void onInstall(AppData appData);
}
