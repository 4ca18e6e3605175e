/*
 * Carries out the login or share that WeChatExtension's entry points queue by posting a message.
 * It reads the parameters those entry points stored in static fields just before posting. A share
 * is routed by share_type to the matching share method, with share_state passed along as the
 * scene.
 */
package org.cocos2dx.extension;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Handles WeChatExtension's SDK_LOGIN and SDK_SHARE messages. Every branch
 * either starts a WeChat request or replies with code 4 and releases the Lua function.
 */
class WeChatShareHandler extends Handler {
	/**
	 * Runs on this handler's looper thread. Message codes other than SDK_LOGIN and SDK_SHARE are
	 * logged and ignored, since the switch has no default.
	 */
	public void handleMessage(Message msg) {
		Log.i("msg.what",msg.what+"");
		switch (msg.what) {
		case WeChatExtension.SDK_LOGIN: // 授权登录
			// Dereferences api directly, so registerWeChat or register must have run first.
			if (WeChatExtension.api.isWXAppInstalled()) { // 如果有安装微信，则执行下面代码
				WeChatExtension.Login();
			} else {
				// The flag is cleared in the same GL-thread task that reports and releases the
				// callback.
				WeChatExtension.instance.runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"4#授权失败#没有安装微信");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
						WeChatExtension.isAuthorize = false;
					}
				});
			}
			break;
		case WeChatExtension.SDK_SHARE: // 分享
			if (WeChatExtension.api.isWXAppInstalled()) { // 如果有安装微信，则执行下面代码
				switch (WeChatExtension.share_type) { // 不同的分享类型调用各自的方法
				case WeChatExtension.TEXT:
					// A text share sends share_title as the text; share_desc, share_url and
					// share_picpath are not passed.
					WeChatExtension.shareText(WeChatExtension.share_title,
							WeChatExtension.share_state);
					break;
				case WeChatExtension.IMAGE:

					WeChatExtension.shareImage(WeChatExtension.share_picpath,
							WeChatExtension.share_state);
					break;
				case WeChatExtension.MUSIC:
					WeChatExtension.shareMusic(WeChatExtension.share_title,
							WeChatExtension.share_desc,
							WeChatExtension.share_url,
							WeChatExtension.share_picpath,
							WeChatExtension.share_state);
					break;
				case WeChatExtension.VIDEO:
					WeChatExtension.shareVideo(WeChatExtension.share_title,
							WeChatExtension.share_desc,
							WeChatExtension.share_url,
							WeChatExtension.share_picpath,
							WeChatExtension.share_state);
					break;
				case WeChatExtension.WEBPAGE:
					WeChatExtension.shareWebpage(WeChatExtension.share_title,
							WeChatExtension.share_desc,
							WeChatExtension.share_url,
							WeChatExtension.share_picpath,
							WeChatExtension.share_state);
					break;
				// An unknown share_type is shared as a webpage with the same arguments as WEBPAGE.
				default: // 默认分为链接分享
					WeChatExtension.shareWebpage(WeChatExtension.share_title,
							WeChatExtension.share_desc,
							WeChatExtension.share_url,
							WeChatExtension.share_picpath,
							WeChatExtension.share_state);
					break;
				}
			} else {
				WeChatExtension.instance.runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"4#分享失败#没有安装微信");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
						WeChatExtension.isShare = false;
					}
				});
			}
			break;
		}
	}
}
