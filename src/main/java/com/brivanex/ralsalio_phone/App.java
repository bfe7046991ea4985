/*
 * Starts the app process: onCreate stores the display size, hands the application context to
 * static holders used by other modules, installs CrashHandler and Logger4Board's log directory,
 * then initializes GreenDaoManager, Bugly, Logger, Stetho, RingUtil, the Cloudroom video SDK and
 * JPush, and finally starts CleanService. A lifecycle callback launches any invite LiveReceiver
 * has left pending whenever an activity starts. MultiDex is installed in attachBaseContext, before
 * any of this runs.
 */
package com.brivanex.ralsalio_phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoSDK;
import com.cloudroom.cloudroomvideosdk.model.SdkInitDat;
import com.ralsalio.filebroswer.CloudGlobal;
import com.facebook.stetho.Stetho;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.model.RemoteClipManagerImpl2;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.network.NetworkApp;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.v3.push.LiveReceiver;
import com.drarerex.ralsalio_phone.CommonGlobal;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.utils.ChannelUtil;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.RingUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class App extends Application {
    /**
     * Application context published in onCreate; it stays null until then, and in a LeakCanary
     * analyzer process it is never set because onCreate returns first.
     */
    private static Context context;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        // Runs on every activity start, so a pending invite recorded by LiveReceiver is launched
        // as soon as any activity of the app starts; the application context is passed, not the
        // activity.
        @Override
        public void onActivityStarted(Activity activity) {
            if (LiveReceiver.hasPendingInviteFlag()) {
                LiveReceiver.launchPendingInvite(App.getAppContext());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public static Context getAppContext() {
        return context;
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, trimmed, or null if reading fails;
     * String.trim also strips the trailing NUL byte of the kernel's argument list.
     */
    private String readProcessCmdline(int pid) {
        BufferedReader reader = null;
        String result = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            result = reader.readLine();
            if (!TextUtils.isEmpty(result)) result = result.trim();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initCloudroomVideoSDK() {
        String ver = CloudroomVideoSDK.getInstance().GetCloudroomVideoSDKVer();
        ver =  "CloudroomVideoSDKVer:"+ver;
        SdkInitDat initDat = new SdkInitDat();
        // From Android 10 (Q) the SDK data goes to the app-specific Documents directory; older
        // versions use a cloudRoom subfolder of the external cache directory.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q ){
            initDat.sdkDatSavePath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }else{
            initDat.sdkDatSavePath = getExternalCacheDir().getAbsolutePath() + "/cloudRoom";
        }
        String logTxt = "initCloudroomVideoSDK: initDat.sdkDatSavePath = " + initDat.sdkDatSavePath;
        // The server address is set before init, which receives the save path chosen above.
        CloudroomVideoSDK.getInstance().setServerAddr("media.example:2726");
        CloudroomVideoSDK.getInstance().init(getApplicationContext(), initDat);
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * 判断是平板还是手机
     */
    public static boolean isLargeScreen(Context context){
        // Keeps only the size bits of screenLayout; SIZE_LARGE (3) and SIZE_XLARGE (4) count as
        // large, while NORMAL (2), SMALL (1) and UNDEFINED (0) do not.
        int screenLayout = context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenLayout>= Configuration.SCREENLAYOUT_SIZE_LARGE){
            return true;//平板
        }else{
            return false;//手机
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded by the
        // rest of startup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The screen size must be known before utility/Global loads: its default clip group
        // copies it once.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Screen.screenWidth = displayMetrics.widthPixels;
        Screen.screenHeight = displayMetrics.heightPixels;
        SpUtil.putLong3(getApplicationContext(),"check_update_duration_key",-1L);
        HostUtil.debug=true;
        CloudGlobal.ralsalioBaseUrl="https://cloud.example/";

        QbSdk.initX5Environment(this, null);
        // The X5 init and the preference write above still run in the analyzer process; everything
        // below, including the static context, does not.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        // Set before GreenDaoManager below, which is handed this value.
        App.context = getApplicationContext();
        CommonGlobal.appContext=this;
        NetworkApp.context=this;
        FragmentGlobal.appContext = FragmentGlobal.context = this;
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Installed early so exceptions thrown by the remaining SDK setup reach the crash log.
        CrashHandler.getInstance().init(this);
        Logger4Board.getInstance().initLogDir(this);

        //初始化云端
        CloudGlobal.appContext=this;
        GreenDaoManager.getInstance(App.context);
        RemoteClipManagerImpl2.initAppContext(this);
        Global.setContext(this);

        //bugly程序崩溃收集
        BuglyStrategy strategy = new BuglyStrategy();
        String channel = ChannelUtil.getInstance().getChannel(this);
        // A null or empty channel leaves the strategy's channel unset.
        if (!TextUtils.isEmpty(channel)){
            strategy.setAppChannel(channel);
        }
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        //Logger输出日志
        Logger.addLogAdapter(new AndroidLogAdapter());
        // debug is forced true above, so Stetho is initialized on every launch.
        if(HostUtil.debug) {
            Stetho.initializeWithDefaults(this);
        }
        //铃声初始化
        RingUtil.getInstance().init(this);
        //云视窗初始化
        initCloudroomVideoSDK();
        initJPush();
        // Started last; the cleanup runs on the service's worker thread, off the main thread.
        startService(new Intent(this, CleanService.class));

    }
}
