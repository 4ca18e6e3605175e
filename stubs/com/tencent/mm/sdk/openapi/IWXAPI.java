// Stand-in for the WeChat SDK's API object. WeChat (package com.tencent.mm) is looked up in the
// PackageManager; its versionCode is the API level it supports. A request is logged, not sent.
// WeChat's answer comes back as an intent whose extras are: wx_type ("auth" for a login, anything
// else for a share), wx_errcode, wx_errstr and, for a login, wx_code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {
	private static final String TAG = "IWXAPI";
	private static final String WECHAT = "com.tencent.mm";
	private final Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	private PackageInfo wechat() {
		try {
			return context.getPackageManager().getPackageInfo(WECHAT, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isWXAppInstalled() {
		return wechat() != null;
	}

	public int getWXAppSupportAPI() {
		PackageInfo info = wechat();
		return info == null ? 0 : info.versionCode;
	}

	public boolean openWXApp() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public boolean sendReq(BaseReq req) {
		String what = req.getClass().getName() + " " + req.transaction;
		if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			what += " scene " + send.scene + " " + send.message.mediaObject.getClass().getSimpleName()
					+ " thumb " + (send.message.thumbData == null ? 0 : send.message.thumbData.length);
		}
		Log.i(TAG, "sendReq " + appId + " " + what);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("wx_type")) {
			return false;
		}
		BaseResp resp;
		if ("auth".equals(intent.getStringExtra("wx_type"))) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra("wx_code");
			resp = auth;
		} else {
			resp = new BaseResp();
		}
		resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
		resp.errStr = intent.getStringExtra("wx_errstr");
		// Every answer goes to onResp and onReq is never called here. The WeChat SDK, by contrast,
		// passes WeChat's own requests to onReq.
		handler.onResp(resp);
		return true;
	}
}
