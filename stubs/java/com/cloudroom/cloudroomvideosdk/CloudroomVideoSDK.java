// Stand-in for the Cloudroom video SDK entry point, which no registry serves: keeps the init context and server address, logs to logcat.
package com.cloudroom.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.cloudroom.cloudroomvideosdk.model.SdkInitDat;

public class CloudroomVideoSDK {
    private static final String TAG = "CloudroomVideoSDK";
    private static final String VERSION = "stand-in-1.0";
    private static final CloudroomVideoSDK instance = new CloudroomVideoSDK();

    private Context context;
    private String serverAddr;

    public static CloudroomVideoSDK getInstance() {
        return instance;
    }

    public String GetCloudroomVideoSDKVer() {
        return VERSION;
    }

    public synchronized CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat initDat) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public synchronized void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    synchronized String getServerAddr() {
        return serverAddr;
    }

    synchronized Context getContext() {
        return context;
    }

    public void writeLog(SDK_LOG_LEVEL_DEF level, String text) {
        switch (level) {
            case SDKLEVEL_DEBUG:
                Log.d(TAG, text);
                break;
            case SDKLEVEL_INFO:
                Log.i(TAG, text);
                break;
            case SDKLEVEL_WARN:
                Log.w(TAG, text);
                break;
            default:
                Log.e(TAG, text);
                break;
        }
    }
}
