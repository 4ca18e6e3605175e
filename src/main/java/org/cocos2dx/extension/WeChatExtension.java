/*
 * Connects Lua script calls to the WeChat SDK for login and for sharing text, images, music, video
 * and web pages. Entry points such as wechatAuthorize and wechatShare store their arguments and
 * the Lua callback handle in static fields and set isAuthorize or isShare. They then post
 * SDK_LOGIN or SDK_SHARE to shareHandler from a new thread, and the handler calls Login or a share
 * method that reads those same fields. When onResp is called with a result, it picks a message by
 * whichever flag is set, calls the Lua function on the GL thread and clears the flag.
 */
package org.cocos2dx.extension;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.pay.wechat.Constants;

public class WeChatExtension {

	static Cocos2dxActivity instance = null; // 当前实例
	static PackageManager pm;
	public static String packageName;
	static Context context;

	/**
	 * Must run before any other method here, since instance supplies the context for the API, the
	 * assets, the resources and the GL-thread callbacks.
	 */
	public static void init(Cocos2dxActivity cp) {
		instance = cp;
	}

	/**
	 * Also sets share_pic_id. Wherever a share falls back to the app picture, getApplicationBitmap
	 * then decodes that resource instead of the launcher icon.
	 */
	public static void initAndSetShareID(Cocos2dxActivity cp,int id) {
		instance = cp;
		share_pic_id = id;
	}

	/**
	 * Stays null until registerWeChat or register runs. WeChatShareHandler dereferences it with no
	 * null check.
	 */
	public static IWXAPI api;

	public static String app_id = "";
	public static String app_secret = "";
	public static String share_title = "";
	public static String share_desc = "";
	public static String share_url = "";
	public static String share_picpath = "";
	public static int share_state = WeChatExtension.SESSION;
	public static int share_type = WeChatExtension.TEXT;
	/**
	 * -1 means no resource id was given; see getApplicationBitmap.
	 */
	public static int share_pic_id = -1;

	/**
	 * Handle of the Lua function that receives results. Each authorize or share call overwrites
	 * it, so a later call replaces the callback of a request that is still waiting.
	 */
	public static int LuaFunc = -100;
	/**
	 * These two flags tell onResp and the handler which kind of request is pending. In each branch
	 * of onResp, isAuthorize is checked before isShare.
	 */
	public static boolean isAuthorize = false;
	public static boolean isShare = false;
	
	
	
	/**
	 * Re-creates and registers api only when appId is non-empty and differs from the stored id, so
	 * repeated calls with the same id reuse the existing object. An empty appSecret keeps the
	 * stored secret.
	 */
	public static void registerWeChat(String appId,String appSecret) {
		if (!appId.equals(WeChatExtension.app_id) && !appId.equals("")) {
			WeChatExtension.app_id = appId;
			WeChatExtension.api = WXAPIFactory.createWXAPI(instance, WeChatExtension.app_id, true);
			WeChatExtension.api.registerApp(WeChatExtension.app_id);
		}
		if (!appSecret.equals(WeChatExtension.app_secret) && !appSecret.equals("")) {
			WeChatExtension.app_secret = appSecret;
		}
	}
	/**
	 * Registers only when appId changes, passes the id and secret to Constants, then records the
	 * callback and posts SDK_LOGIN. The authorization code reaches Lua later through onResp, not
	 * as a return value.
	 */
	public static void wechatAuthorize(String appId,String appSecret,int FuncHandler){
		if (!WeChatExtension.app_id.equals(appId)) {
			registerWeChat(appId,appSecret);
		}
		Constants.setWechatParm(appId, appSecret, "", "");
		WeChatExtension.LuaFunc = FuncHandler;
		WeChatExtension.isAuthorize = true;
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = SDK_LOGIN;
				shareHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * The type argument is never read. A url of exactly "null" or "url" selects an image share of
	 * picpath, and any other url selects a webpage share. Registering with an empty secret keeps
	 * the stored one.
	 */
	public static void wechatShare(String appId,String title, String desc, String url,
			String picpath, int type, int state,int FuncHandler) {
		if (!WeChatExtension.app_id.equals(appId)) {
			registerWeChat(appId,"");
		}
		WeChatExtension.share_title = title;
		WeChatExtension.share_desc = desc;
		WeChatExtension.share_url = url;
		WeChatExtension.share_picpath = picpath;
		WeChatExtension.LuaFunc = FuncHandler;
		WeChatExtension.share_state = state;
		if(url.equals("null")||url.equals("url")){
			WeChatExtension.share_type = IMAGE;
		}else {
			WeChatExtension.share_type = WEBPAGE;
		}
		WeChatExtension.isShare = true;
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = SDK_SHARE;
				shareHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Unlike wechatShare, this uses type as given and never registers, so api must already exist
	 * from an earlier registerWeChat or register call.
	 */
	public static void wechatShareNew(String title, String desc, String url,
			String picpath, int type, int state,int FuncHandler) {
		WeChatExtension.share_title = title;
		WeChatExtension.share_desc = desc;
		WeChatExtension.share_url = url;
		WeChatExtension.share_picpath = picpath;
		WeChatExtension.LuaFunc = FuncHandler;
		WeChatExtension.share_state = state;
		WeChatExtension.share_type = type;
		WeChatExtension.isShare = true;
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = SDK_SHARE;
				shareHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	
	

	// 向微信注册自身应用
	public static void register() {
		api = WXAPIFactory.createWXAPI(instance, app_id, true);
		api.registerApp(app_id);
	}

	// 开启微信
	public static void openWXAPP() {
		api.openWXApp();
	}

	/**
	 * Lines are joined with no separator and the result is trimmed: lines " a" and "b " give "ab".
	 * If reading fails, anything read so far is dropped and an empty string is returned.
	 */
	public static String getWechatInfo() { // 读取assets中res/WeChat.txt的内容
		StringBuilder sb = new StringBuilder();
		AssetManager am = instance.getAssets();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					am.open("res/WeChat.txt")))) {
			String next = "";
			while (null != (next = br.readLine())) {
				sb.append(next);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sb.delete(0, sb.length());
		}
		return sb.toString().trim();
	}

	/**
	 * Requests the user-info scope. The reply arrives as a SendAuth.Resp passed to onResp, whose
	 * ERR_OK branch forwards the code to Lua.
	 */
	public static void Login() {
		Log.i("授权登录", "正在调用");
		// 发送请求得到认证
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		api.sendReq(req);
	}

	private void showToast(String msg) {
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	public static void onReq(BaseReq req) {// 这里是微信请求第三方
		Log.i("req=----", req + "");
		try {
			Intent intent = new Intent(instance, WeChatExtension.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.startActivity(intent);
		} catch (Exception e) {
			Log.i(null, e.getMessage());
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	public static void onResp(final BaseResp resp) {
		Log.i("", "错误号:" + resp.errCode + ";\n信息:" + resp.errStr);
		switch (resp.errCode) {
		// The cancel branch (code 3) and the denial branch (code 2) release LuaFunc even when
		// neither flag is set.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (WeChatExtension.isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"3#取消授权#取消授权");
						WeChatExtension.isAuthorize = false;
					} else if (WeChatExtension.isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"3#取消分享#取消分享");
						WeChatExtension.isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
				}
			});
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (WeChatExtension.isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"2#授权被拒绝#授权被拒绝");
						WeChatExtension.isAuthorize = false;
					} else if (WeChatExtension.isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"2#分享被拒绝#分享被拒绝");
						WeChatExtension.isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
				}
			});

			break;
		case BaseResp.ErrCode.ERR_OK:
			instance.runOnGLThread(new Runnable() {
				public void run() {
					// A login left without an answer keeps isAuthorize set, so a share's reply is
					// told apart by its type.
					if (WeChatExtension.isAuthorize && resp instanceof SendAuth.Resp) {
						String code = ((SendAuth.Resp) resp).code;
						Log.e("code", "code received");
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"0#请求参数#" + code);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
						WeChatExtension.isAuthorize = false;
					} else if (WeChatExtension.isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"1#分享成功#" + resp.errCode);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
						WeChatExtension.isShare = false;
					}
				}
			});
			break;
		// Every other error code is reported as 4 with the numeric errCode appended; for example,
		// errCode -5 during a share gives "4#分享返回#-5".
		default:
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (WeChatExtension.isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"4#授权返回#" + resp.errCode);
						WeChatExtension.isAuthorize = false;
					} else if (WeChatExtension.isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
								"4#分享返回#" + resp.errCode);
						WeChatExtension.isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(WeChatExtension.LuaFunc);
				}
			});

			break;
		}

	}

	// 分享文字
	public static void shareText(String text, int state) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// state picks the scene: 1 is session, 3 is favorite and 2 is timeline. For timeline,
		// getWXAppSupportAPI() must be at least 0x21020001; otherwise code 4 is sent, LuaFunc is
		// released and nothing is shared. For any state outside 1 to 3, scene is not assigned
		// here.
		if (state == SESSION) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (state == FAVORITE) {
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
		} else if (state == TIMELINE) {
			if (api.getWXAppSupportAPI() >= 0x21020001)
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			else {
				instance.runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,
								"4#分享失败#微信版本过低");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
					}
				});
				return;
			}
		}
		api.sendReq(req);

		// Code 0 only reports that the request was handed to WeChat. LuaFunc is kept rather than
		// released because the final result arrives through onResp.
		instance.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
						"0#正在分享#正在分享");
		}});
	}

	public static void shareImage(String picpath, int state) {
		WXMediaMessage msg = new WXMediaMessage();
		// 设置缩略图
		Bitmap bmp = getImage(picpath);
		// If the picture cannot be loaded, only a toast is shown: no Lua callback is made and
		// isShare stays set.
		if (bmp == null) {
			AppActivity.ToShowToast("图片加载失败");
		} else {
			WXImageObject imgObj = new WXImageObject(bmp);
			msg.mediaObject = imgObj;
			// The thumbnail is forced to 120 by 120 whatever the aspect ratio, and it is made
			// before bmp is recycled. bmpToByteArray then recycles the thumbnail as well.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
			Log.e("msg.thumbData", (msg.thumbData.length / 1024) + "");
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Scene choice, the version check and the code-0 notice work as in shareText.
			if (state == SESSION) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (state == FAVORITE) {
				req.scene = SendMessageToWX.Req.WXSceneFavorite;
			} else if (state == TIMELINE) {

				if (api.getWXAppSupportAPI() >= 0x21020001)
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				else {
					instance.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,
									"4#分享失败#微信版本过低");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
						}
					});
					return;
				}
			}
			api.sendReq(req);
			instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
							"0#正在分享#正在分享");
				}
			});
		}
	}

	// 分享音乐
	public static void shareMusic(String title, String desc, String url,
			String picpath, int state) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = desc;

		// The thumbnail comes from picpath through getImage, while the music itself is only
		// referenced by url. A picture that fails to load cancels the share with just a toast.
		Bitmap bmp = getImage(picpath);
		if (bmp == null) {
			AppActivity.ToShowToast("图片加载失败");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			if (state == SESSION) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (state == FAVORITE) {
				req.scene = SendMessageToWX.Req.WXSceneFavorite;
			} else if (state == TIMELINE) {
				if (api.getWXAppSupportAPI() >= 0x21020001)
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				else {
					instance.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,
									"4#分享失败#微信版本过低");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
						}
					});
					return;
				}
			}
			api.sendReq(req);
			instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
							"0#正在分享#正在分享");
				}
			});
		}
	}

	// 分享视频
	public static void shareVideo(String title, String desc, String url,
			String picpath, int state) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;

		// Follows the same flow as shareMusic, but with a video URL as the media object.
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = desc;
		Bitmap bmp = getImage(picpath);
		if (bmp == null) {
			AppActivity.ToShowToast("图片加载失败");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			if (state == SESSION) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (state == FAVORITE) {
				req.scene = SendMessageToWX.Req.WXSceneFavorite;
			} else if (state == TIMELINE) {
				if (api.getWXAppSupportAPI() >= 0x21020001)
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				else {
					instance.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,
									"4#分享失败#微信版本过低");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
						}
					});
					return;
				}
			}
			api.sendReq(req);
			instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
							"0#正在分享#正在分享");
				}
			});
		}
	}

	// 分享webpage
	public static void shareWebpage(String title, String description,
			String url, String picpath, int state) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap bmp = getImage(picpath);
		if (bmp == null) {
			AppActivity.ToShowToast("图片加载失败");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
			Log.e("msg.thumbData", msg.thumbData.length + "");
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (state == SESSION) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (state == FAVORITE) {
				req.scene = SendMessageToWX.Req.WXSceneFavorite;
			} else {
				if (api.getWXAppSupportAPI() >= 0x21020001)
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				else {
					instance.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,
									"4#分享失败#微信版本过低");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
						}
					});
					return;
				}
			}
			api.sendReq(req);
			instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(WeChatExtension.LuaFunc,
							"0#正在分享#正在分享");
				}
			});
		}
	}

	/*************************************** 获取图片处理开始 ****************************************/
	public static Bitmap getImage(String picpath) {
		Bitmap bmp = null;

		// Substring tests run in this order and the first match wins, so a path containing
		// "screen" is read as a file even if it also contains "http". A screen path whose file is
		// missing falls back to the app icon. Other failures return null, which each caller turns
		// into a toast.
		if (picpath.indexOf("screen") != -1) { // 如果是屏幕截图
			File file = new File(picpath);
			if (file.exists()) {
				bmp = BitmapFactory.decodeFile(picpath);
				if (bmp != null) {
					bmp = scaleDownImage(bmp);
				}
			} else {
				bmp = getApplicationBitmap();
			}

		} else if (picpath.indexOf("http") != -1) { // 网络图片
			// Downloads synchronously on the calling thread. An IOException is logged and null is
			// returned.
			try (InputStream in = new URL(picpath).openStream()) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (picpath.indexOf("Icon-144.png") != -1) { // 如果是应用图标图片
			bmp = getApplicationBitmap();
		} else { // 多路径本地assets中图片
			// Any other path is opened relative to the assets root, such as "res/share.png".
			AssetManager am = instance.getResources().getAssets();
			try (InputStream in = am.open(picpath)) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	/**
	 * Prefers the resource set through initAndSetShareID; otherwise it uses the app's launcher
	 * icon from PackageManager.
	 */
	public static Bitmap getApplicationBitmap() {
		Bitmap bmp = null;
		if (WeChatExtension.share_pic_id != -1) { // 当传进来图片id的时候
			bmp = getApplicationBitmapFromId();
		} else {
			PackageManager pm = null;
			ApplicationInfo appInfo = null;
			try {
				pm = instance.getPackageManager();
				appInfo = pm.getApplicationInfo(instance.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
			// If the name lookup fails, appInfo stays null and this line throws.
			Drawable icon = appInfo.loadIcon(pm);
			if (icon instanceof BitmapDrawable) {
				bmp = ((BitmapDrawable) icon).getBitmap();// 获取程序的图标
			} else {
				// An adaptive or vector icon is drawn onto a bitmap of its own size.
				bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
				icon.draw(new Canvas(bmp));
			}
		}

		return bmp;
	}

	/**
	 * Decodes share_pic_id from the app resources. getApplicationBitmap calls this only when the
	 * id is not -1.
	 */
	public static Bitmap getApplicationBitmapFromId() {
		return BitmapFactory.decodeResource(instance.getResources(),
				WeChatExtension.share_pic_id);
	}

	/**
	 * Downsamples a screenshot in two passes. The image is encoded as JPEG at quality 100 and
	 * re-encoded at 50 if that exceeds 1024 KB. A bounds-only decode then reads its size without
	 * allocating pixels. Example: a 3000 by 2000 image is landscape, so the limit is 1280. Since
	 * 3000/1280 is 2 with a remainder, be becomes 3, and the decoder rounds that down to the power
	 * of two 2.
	 */
	public static Bitmap scaleDownImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int ww = 1280;// 设置宽度为1280f
		// Portrait or square images get the narrower width limit.
		if (h >= w) {
			ww = 720;
		}
		int be = 1;// be=1表示不缩放
		// be is the ceiling of w/ww. Widths at or below the limit keep be at 1.
		if (w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = w / ww;
			if (w % ww != 0) {
				be = w / ww + 1;
			}
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes until the JPEG is below 101 KB by integer division, lowering quality by 5 on each
	 * pass. The first pass repeats quality 100, so a 300 KB start tries 100, 100, 95, 90 and so
	 * on. The bitmap is decoded from the final bytes, so it carries the JPEG loss.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 5;// 每次都减少5
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/*************************************** 获取图片处理结束 ****************************************/
	// 把Bitmap转换成byte[]
	public static byte[] bmpToByteArray(Bitmap bmp, final boolean needRecycle) {
		Log.i("bmpToByteArray", "正在运行中");
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Drawing onto a white RGB_565 canvas turns any transparent pixels white before JPEG
		// encoding, since JPEG has no alpha channel.
		Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(tmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height),
				paint);
		// When needRecycle is true, the caller's bitmap is recycled here and must not be used
		// afterwards. Every caller shown passes true for its thumbnail.
		if (needRecycle) {
			bmp.recycle();
			System.gc();// 回收内存
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		tmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		tmp.recycle();
		System.gc();
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 生成一个唯一标识一个请求的字符串
	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, such as "img" followed by the
		// millis. A null type yields the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 回调给Lua的结果状态码
	private final static int SUCCESS = 1;
	/**
	 * Together with SUCCESS above, these match the first field of the strings sent to Lua: 0 means
	 * in progress, 1 shared, 2 denied, 3 cancelled, and 4 failed or any other error.
	 */
	private final static int HAVING = 0;
	private final static int REFUSE = 2;
	private final static int CANCEL = 3;
	private final static int FAIL = 4;

	/**
	 * Created when the class is initialized and bound to that thread's looper. The entry points
	 * post to it from short-lived threads, so handleMessage does not run on the posting thread.
	 */
	private static Handler shareHandler = new WeChatShareHandler();

	/**
	 * Message codes handled by WeChatShareHandler; SDK_SHARE works out to 102.
	 */
	static final int SDK_LOGIN = 101;
	static final int SDK_SHARE = SDK_LOGIN + 1;

	/**
	 * Thumbnail edge length in pixels, used for both width and height.
	 */
	private static final int THUMB_SIZE = 120;

	/**
	 * Scene values passed as state. shareText, shareImage, shareMusic and shareVideo map only
	 * these three.
	 */
	public static final int SESSION = 1;
	public static final int TIMELINE = 2;
	public static final int FAVORITE = 3;

	/**
	 * Values for share_type, dispatched in WeChatShareHandler; any other value falls back to a
	 * webpage share.
	 */
	public static final int TEXT = 1;
	public static final int IMAGE = 2;
	public static final int MUSIC = 3;
	public static final int VIDEO = 4;
	public static final int WEBPAGE = 5;

}
