package com.drarerex.ralsalio_phone.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.drarerex.ralsalio_phone.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 进度条
 */
public class LoadingUtil {

    /**
     * Shared by every method here. It always holds the dialog last picked by showLoading,
     * whichever activity that was.
     */
    private static LoadingDialog dialog;
    /**
     * The last element is the current activity. Every runOnUiThread call here posts to it.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();
    private static HashMap<Activity,LoadingDialog> dialogMap = new HashMap<>();

    private LoadingUtil(){
        //preventing initialization
    }

    /**
     * Pushing an activity again moves it to the top and drops its cached dialog, so the next
     * showLoading builds a fresh one.
     */
    public static void pushActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
        if(dialogMap.containsKey(activity)){
            dialogMap.remove(activity);
        }
        activityStack.addLast(activity);
    }


    public static void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
        if(dialogMap.containsKey(activity)){
            dialogMap.remove(activity);
        }
    }


    public static void popActivity() {
        if (!activityStack.isEmpty()) {
            // This must run before removeLast. dismissLoading posts to the last activity, so the
            // dialog is dismissed on the activity that is leaving.
            dismissLoading();
            Activity activity = activityStack.removeLast();
            if(dialogMap.containsKey(activity)){
                dialogMap.remove(activity);
            }
        }
    }



    /**
     * Does nothing when no activity is on the stack. The dialog is built from the given context,
     * not from the top activity.
     */
    public static void showLoading(Context context) {
        LogUtil.info("pj--loadingutil:showLoading():sActivitys="+activityStack.toString());
        if (activityStack.isEmpty()) {
            return;
        }
        Activity currentActiviy = activityStack.getLast();
        LoadingDialog loadingDialog = dialogMap.get(currentActiviy);
        LogUtil.info("pj--loadingUtil:showLoading():dialog="+loadingDialog);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            dialog = loadingDialog;
            dialogMap.put(currentActiviy,loadingDialog);
        } else {
            dialog = loadingDialog;
        }
        Dialog current = dialog;
        // An already showing dialog is left alone, so repeated calls post nothing more.
        if(current!=null&&current.isShowing()){
            return;
        }
        currentActiviy.runOnUiThread(showDialogTask);
    }


    /**
     * Reads the static dialog when it runs, not when it is posted. A later showLoading can change
     * which dialog appears.
     */
    private static Runnable showDialogTask = new Runnable() {
        @Override
        public void run() {
            try{
               if(dialog!=null){
                   LogUtil.debug("pj--loadingUtil:show dialog");
                   dialog.show();
               }
            }catch(Exception e){
                LogUtil.debug("pj--loadingUtil:ignore="+e);
            }
        }
    };


    /**
     * Only acts while the dialog is showing. It assumes the stack is not empty at that point.
     */
    public static void setDialogProgressVisible(final boolean visible){
        Dialog current = dialog;
        if(current!=null&&current.isShowing()){
            activityStack.getLast().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgressVisible(visible);
                }
            });

        }
    }

    public static void setDialogProgress(final int progress){
        Dialog current = dialog;
        if(current!=null && current.isShowing()){
            activityStack.getLast().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.updateProgress(progress);
                }
            });
        }
    }

    /**
     * The dialog field is kept after dismissing, so setDialogProgress and setDialogProgressVisible
     * still see it but skip it because it is not showing.
     */
    public static void dismissLoading(){
        if(dialog!=null&&!activityStack.isEmpty()){
            activityStack.getLast().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        dialog.dismiss();
                    }catch(Exception e ){
                    }
                    dialog.setProgressVisible(false);
                }
            });

        }
    }
}
