/*
 * Bridges Lua scripts in a Cocos2d-x game to a rewarded-video ad SDK. Lua first hands over the
 * activity through init, then calls loadAD, which sets up the SDK once, requests an ad and plays
 * it as soon as it has loaded. Results go back to one Lua callback handle as strings: "2" just
 * before the video is shown, "1" on a verified reward, "3" when the ad closes and "0" on a
 * failure. The handle is released after "0" or "3". All state is static, so one ad flow at a time
 * shares the activity, the ad object and the handle, and toasts and the show step are routed as
 * messages through one static Handler.
 */
package org.cocos2dx.extension;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class OpenAdSdkExtension {
    private static final String TAG = "openadsdk";


    /**
     * Set by init and used by every other method, so init must run before loadAD, playVideoAd or
     * any toast.
     */
    static Cocos2dxActivity nAppActivity = null;

    //上下文
    public static void init(Cocos2dxActivity context) {
        nAppActivity = context;
    }

    //sdk是否已初始化
    private static boolean sInit = false;

    /**
     * Ad loader created in initSDK; it is null until the first loadAD and is reused by later
     * requests.
     */
    private static TTAdNative mTTAdNative;

    //初始化
    public static void initSDK(String appkey) {
        // Runs once, guarded by sInit in loadAD, so the appkey passed to later loadAD calls is
        // ignored. The package name is passed as the app name.
        TTAdSdk.init(nAppActivity, new TTAdConfig.Builder()
                .appId(appkey)
                .appName(nAppActivity.getPackageName())
                .useTextureView(true) //使用TextureView控件播放视频
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build());

        TTAdManager ttAdManager = TTAdSdk.getAdManager();

        mTTAdNative = ttAdManager.createAdNative(nAppActivity.getApplicationContext());

        //申请部分权限，如read_phone_state
        ttAdManager.requestPermissionIfNecessary(nAppActivity);

    }

    //userid    默认开发者区分用户(用户id防作弊等)
    static private String userId = "";
    //广告的id    根据广告的id去加载对应的广告
    static private String codeId = "";
    //激励视频
    static TTRewardVideoAd mttRewardVideoAd;
    //下载所需的状态值，判断是否需要显示开始下载的toast
    static boolean mHasShowDownloadActive = false;

    /**
     * playVideoAd requires both this flag and a non-null mttRewardVideoAd; within this class it is
     * only ever set to true.
     */
    static boolean mHasLoadVideoAd = false;


    //广告加载 留给lua调用的方法
    //参数  应用id  广告id  开发者定义用户id  播放方向  观看后回调lua函数
    public static void loadAD(String appkey, final String codeid, final String userid, int orientation, int luaCallbackFunction) {

        Log.d(TAG, "loadAD");

        // sInit is set only after initSDK returns, so if initSDK throws, it stays false and the
        // next loadAD tries the setup again.
        if (!sInit) {
            initSDK(appkey);
            sInit = true;
        }

        userId = userid;
        codeId = codeid;


        // Each call overwrites the stored Lua handle, so a pending callback from an earlier
        // request reports to the newest handle.
        TTluaFunc = luaCallbackFunction;


        Log.d(TAG, "loadAd   codeId=" + codeId + "    orientation=" + orientation);

        // The request uses a 1080x1920 accepted image size, the caller's user id and orientation,
        // and a fixed media-extra string.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userId)//用户id,必传参数
                .setMediaExtra("MediaExtra")//附加参数，可选
                .setOrientation(orientation)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load failure, the SDK message is shown as a toast, then Lua gets "0" and
                // the handle is released.
                showToast(message);

                // Lua functions are called on the Cocos2d-x GL thread, so every result is posted
                // there through runOnGLThread.
                nAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "0");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(TTluaFunc);
                    }
                });

            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有更流程的播放体验。
            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "VideoCached");
                showToast("\u89c6\u9891\u5df2\u7f13\u5b58\u5230\u672c\u5730");
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "VideoAdLoad");
                showToast("\u89c6\u9891\u52a0\u8f7d\u6210\u529f");

                // The ad is stored before showVideoAd, so playVideoAd, reached later through the
                // handler, finds it non-null.
                mttRewardVideoAd = ad;
                mHasLoadVideoAd = true;
                // showVideoAd only queues the show; the listeners below are attached in this same
                // callback after that request is queued.
                showVideoAd();

                {
                    // Only close, video error and reward verification reach Lua; show, bar click,
                    // completion and skip are just logged.
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "AdShow");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG, "AdVideoBarClick");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "TTAdClose");
                            //发送关闭广告消息
                            nAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Closing ends the flow: "3" is sent and the handle released,
                                    // so this Lua function receives nothing further.
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "3");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(TTluaFunc);
                                }
                            });

                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG, "VideoComplete");
                        }

                        @Override
                        public void onVideoError() {
                            Log.e(TAG, "VideoError");
                            //发送播放视频错误
                            nAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A playback error reports "0" and releases the handle, the
                                    // same way a load error does.
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "0");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(TTluaFunc);
                                }
                            });
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            Log.d(TAG, "onRewardVerify    verify:" + rewardVerify + " amount:" + rewardAmount +
                                    " name:" + rewardName);
                            //发送激励视频成功的消息
                            nAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a verified reward sends "1". The callback is not
                                    // released here, so the later onAdClose can still send "3".
                                    if (rewardVerify) {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "1");
                                    }

                                }
                            });


                        }


                        @Override
                        public void onSkippedVideo() {
                            Log.d(TAG, "SkippedVideo");
                        }
                    });
                    // When the ad leads to an app download, only the first active-progress event
                    // shows a toast, and onIdle clears the flag so the next download shows it
                    // again.
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            mHasShowDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                                showToast("\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6682\u505c");
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u7ee7\u7eed");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            showToast("\u4e0b\u8f7d\u5b8c\u6210");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            showToast("\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6253\u5f00");
                        }
                    });
                }
            }


        });


    }

    //播放广告
    public static void showVideoAd() {

        // The message is sent from a fresh thread, and the handler processes it on its own looper
        // thread, which is where playVideoAd runs.
        Runnable task = new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = HANDLER_SHOW_AD;

                handler.sendMessage(msg);
            }
        };

        Thread newThread = new Thread(task);

        newThread.start();

    }

    public static void playVideoAd() {
        // The ad plays only if it has loaded and has not been shown yet; otherwise a toast is
        // shown and Lua gets "0" with the handle released.
        if (mttRewardVideoAd != null && mHasLoadVideoAd) {
            nAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // "2" is queued to the GL thread before the show call, so Lua may receive it
                    // after showRewardVideoAd has already started.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "2");
                }
            });

            //在获取到广告后展示
            //该方法直接展示广告,如果不是全屏视频广告，无法正确展示
            mttRewardVideoAd.showRewardVideoAd(nAppActivity);

            // Clearing the reference lets each loaded ad play once; a second playVideoAd without a
            // new load takes the else branch.
            mttRewardVideoAd = null;
        } else {
            showToast("\u5148\u52a0\u8f7d\u5e7f\u544a");
            nAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TTluaFunc, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(TTluaFunc);
                }
            });
        }
    }


    /**
     * Handle of the Lua callback, with -100 before any loadAD. Each Lua-bound Runnable reads it
     * when it runs, not when it was queued.
     */
    static int TTluaFunc = -100;


    //下列代码演示了如何使用Handler(消息处理机制)更新主线程中UI线程的内容
    private static final int HANDLER_HINT_MSG = 1;
    private static final int HANDLER_SHOW_AD = 2;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that loads the
     * class, and both message kinds are handled on that thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_HINT_MSG:
                    String hintmsg = (String) msg.obj;
                    hintMsg(hintmsg);
                    break;
                case HANDLER_SHOW_AD:

                    playVideoAd();

                    break;
            }

        }
    };

    /**
     * SDK callbacks can arrive on any thread, so toast requests go through the handler and
     * Toast.makeText runs on the handler's thread.
     */
    static void showToast(final String hint) {
        Runnable task = new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = HANDLER_HINT_MSG;
                msg.obj = hint;

                handler.sendMessage(msg);
            }
        };

        Thread newThread = new Thread(task);

        newThread.start();
    }

    private static void hintMsg(String hint) {

        Toast.makeText(nAppActivity, hint, Toast.LENGTH_SHORT).show();

    }

}
