/*
 * Wraps the OpenInstall SDK for the Cocos2d-x activity and keeps the latest bind data and channel
 * it reports in static fields. init stores the activity and starts the SDK. getWakeUp and
 * SDKOnNewIntent pass an intent to the shared wake-up callback, and getInstall requests install
 * parameters asynchronously. Both callbacks overwrite a field only with a non-empty value. The
 * getters therefore return "-1" until a value arrives, and the latest value after that.
 */
package org.cocos2dx.extension;

import android.content.Intent;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class openinstallEX  {

    private static Cocos2dxActivity s_instance = null;
    private static int OPENINSTALLID = -4996;
    /**
     * "-1" means no data has been received yet.
     */
    private static String bindData = "-1";
    private static String channelData = "-1";

    /**
     * Shared by getWakeUp and SDKOnNewIntent, so both update the same fields.
     */
    static AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        public void onWakeUp(AppData appData) {
            //获取绑定数据和渠道
            if(appData.getData() != null && !appData.getData().isEmpty()){
                bindData = appData.getData();
            }
            if(appData.getChannel() != null && !appData.getChannel().isEmpty()){
                channelData = appData.getChannel();
            }
            Log.e("SDK","wakeUpAdapterbindData: "+bindData);
        }
    };

    public static void init(Cocos2dxActivity instance) {
        s_instance = instance;

        //初始化openinstall
        OpenInstall.init(s_instance);

    }

    /**
     * Needs init first, because it reads the launch intent of the stored activity.
     */
    public static void getWakeUp(){
        // 唤醒参数
        OpenInstall.getWakeUp(s_instance.getIntent(), wakeUpAdapter);

    }

    /**
     * The result arrives later through the callback, so getOpenInstallData may still return "-1"
     * right after this call.
     */
    public static void getInstall(){

        //安装参数，异步获取
        OpenInstall.getInstall(new AppInstallAdapter() {
            public void onInstall(AppData appData) {
                // 获取绑定数据和渠道
                if(appData.getData() != null && !appData.getData().isEmpty()){
                    bindData = appData.getData();
                    Log.e("SDK","getInstallbindData11111: "+bindData);
                }
                if(appData.getChannel() != null && !appData.getChannel().isEmpty()){
                    channelData = appData.getChannel();
                }
                Log.e("SDK","getInstallbindData: "+bindData);
            }
        });
    }


    public static void reportRegister(){
        OpenInstall.reportRegister();
    }

    public static void reportEffectPoint(String pointId, long pointValue){
        OpenInstall.reportEffectPoint(pointId,pointValue);
    }

    //openinstall调用接口，这里传intent
    public static void SDKOnNewIntent(Intent intent){
        // Checks an intent delivered after launch for wake-up parameters.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    public static String getOpenInstallData(){
        Log.e("SDK","bindData: "+bindData);
        return bindData;
    }

    public static String getInstallChannelData(){
        Log.e("SDK","channelData: "+channelData);
        return channelData;
    }

}
