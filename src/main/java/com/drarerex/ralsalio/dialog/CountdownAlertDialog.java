/*
 * Shows an alert that cannot be cancelled, whose single button carries a countdown in seconds. The
 * constructor stores the texts and shows the dialog at once. startCountdown must then be called to
 * start a once-per-second timer on the main thread that lowers the count, refreshes the button
 * label and dismisses the dialog at zero. Tapping the button dismisses early, and the dismiss
 * listener disposes the timer in both cases.
 */
package com.drarerex.ralsalio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class CountdownAlertDialog {
    private Context context;
    private AlertDialog dialog;
    private Disposable timer;
    private String title;
    private String message;
    private String buttonText;

    /**
     * The constructor overwrites this value; it is set back to 15 only when a tick finds the
     * dialog no longer showing.
     */
    private int countdown = 15;

    private void showDialog() {
        AlertDialog.Builder dialogBuild = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(buttonText + "(" + countdown + "s)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Stops the timer whether the dialog closed by a tap or by the countdown,
                        // so later ticks do not touch a closed dialog.
                        if (timer != null && !timer.isDisposed()) {
                            LogUtil.error("dev--倒计时对话框消失清理无用对象");
                            timer.dispose();
                        }
                    }
                });

        if (!TextUtils.isEmpty(title)) {
            dialogBuild.setTitle(title);
        }
        dialogBuild.setCancelable(false);

        dialog = dialogBuild
                .show();
    }

    public void startCountdown() {
        // observeOn puts both the predicate and the label update on the main thread, where the
        // dialog may be touched.
        timer = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        // Example with a count of 3: the first tick lowers it to 2 and relabels,
                        // the second to 1, and the third reaches 0, dismisses and ends the stream
                        // without relabelling.
                        if (dialog != null && dialog.isShowing()) {
                            countdown--;
                            if (countdown <= 0) {
                                dialog.dismiss();
                                return false;
                            } else {
                                LogUtil.error("dev--倒计时条件是否成立：time=" + countdown);
                                return true;
                            }
                        } else {
                            countdown = 15;
                            return false;
                        }
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String btnText = buttonText + "(" + countdown + "s)";
                        // Relies on show() having already created the positive button.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(btnText);
                    }
                });
    }

    public CountdownAlertDialog(Context context, int countdown, String message, String buttonText) {
        this(context, countdown, null, message, buttonText);
    }

    public CountdownAlertDialog(Context context, int countdown, String title, String message, String buttonText) {
        this.context = context;
        this.message = message;
        this.countdown = countdown;
        this.title = title;
        this.buttonText = buttonText;
        showDialog();
    }
}
