/*
 * Text view that cycles through four loading messages, switching once per second on the main
 * thread while an RxJava interval is subscribed. The two-argument constructor loads the messages
 * from resources and starts the cycle at once. stopLoading disposes the interval and schedules a
 * check that runs 10 seconds later.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarerex.ralsalio.fragments.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class LoadingTextView extends AppCompatTextView {

    /**
     * Index into the four messages, stepping 1, 2, 3, 0 and repeating. The first tick shows
     * loadingText1, because the index starts at 0 and is incremented before use.
     */
    private int frameIndex;

    private String loadingInitText;

    private String loadingText1;

    private String loadingText2;

    private String loadingText3;

    /**
     * Subscription to the running interval, which stopLoading disposes to end the cycle.
     */
    private Disposable tickDisposable;

    public LoadingTextView(Context context) {
        super(context,null);
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadingInitText = context.getString(R.string.loading_state_init);
        loadingText1 = context.getString(R.string.loading_state_1);
        loadingText2 = context.getString(R.string.loading_state_2);
        loadingText3 = context.getString(R.string.loading_state_3);
        startLoading();
    }


    public void startLoading() {
        setVisibility(VISIBLE);
        // The interval emits on a computation scheduler, so observeOn moves each tick to the main
        // thread before setText runs.
        tickDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        frameIndex++;
                        // Wraps after the last message so the sequence repeats without end.
                        if (frameIndex == 4) {
                            frameIndex = 0;
                        }
                        if (frameIndex == 0) {
                            setText(loadingInitText);
                        } else if (frameIndex == 1) {
                            setText(loadingText1);
                        } else if (frameIndex == 2) {
                            setText(loadingText2);
                        } else if (frameIndex == 3) {
                            setText(loadingText3);
                        }
                    }
                });
    }

    public void stopLoading() {
        // The guard makes a call do nothing when no cycle was started or the cycle is already
        // disposed.
        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
            // One-shot timer that runs the check below on the main thread after 10 seconds.
            Observable.timer(10000,TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (tickDisposable != null && !tickDisposable.isDisposed()) {
                                tickDisposable.dispose();
                                setVisibility(INVISIBLE);
                            }
                        }
                    });

        }

    }

}
