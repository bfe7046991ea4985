/*
 * Static logging helpers that route messages at four levels into the Cloudroom video SDK's log
 * through its shared instance, joining tag and text into one string.
 */
package com.drarerex.ralsalio.yyy;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoSDK;
import com.cloudroom.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;

public class CRLog {
    /**
     * info级别的日志输出
     */
    public static void info(String tag,String info){
        writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_INFO,tag,info);
    }

    /**
     * debug级别的日志输出
     */
    public static void debug(String tag,String info){
        writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG,tag,info);
    }

    /**
     * warn级别的日志输出
     */
    public static void warn(String tag,String info){
        writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_WARN,tag,info);
    }

    /**
     * error级别的日志输出
     */
    public static void error(String tag,String info){
        writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_ERR,tag,info);
    }


    /**
     * 输出日志
     * @param log_level_def SDK日志输出级别,参见SDK_LOG_LEVEL_DEF定义
     * @param tag           输出内容的标题
     * @param info          内容
     */
    private static void writeLog(final SDK_LOG_LEVEL_DEF log_level_def, final String tag, final String info) {
        // The message is tag, a colon, then info, so info("Net", "ok") logs "Net:ok"; a null tag
        // or info appears as the text "null" through string concatenation.
        CloudroomVideoSDK.getInstance().writeLog( log_level_def, tag + ":" + info );
    }
}
