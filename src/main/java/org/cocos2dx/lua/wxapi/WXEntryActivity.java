/*
 * Receives WeChat's answers through the SDK's intent handling and passes each request or response
 * to WeChatExtension, then finishes so that no empty activity stays on top of the game.
 */
package org.cocos2dx.lua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.extension.WeChatExtension;
import org.cocos2dx.pay.wechat.Constants;

/**
 * WeChat delivers its requests and answers to this activity; they are handed to WeChatExtension.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is built with Constants.APP_ID as the game last set it. handleIntent calls onReq
		// or onResp before it returns, so the answer reaches WeChatExtension within onCreate.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest answer when the running activity is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		WeChatExtension.onReq(req);
		finish();
	}

	public void onResp(BaseResp resp) {
		WeChatExtension.onResp(resp);
		finish();
	}
}
