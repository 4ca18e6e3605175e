// Stand-in for the openinstall SDK's result: the channel and data of a link, null without one.
package com.fm.openinstall.model;

import android.net.Uri;

public class AppData {
	private final String channel;
	private final String data;

	public AppData(Uri link) {
		channel = link == null ? null : link.getQueryParameter("channel");
		data = link == null ? null : link.getQueryParameter("data");
	}

	public String getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}
}
