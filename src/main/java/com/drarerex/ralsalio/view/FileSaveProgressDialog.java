/*
 * Shows a progress dialog for a file save that the user cannot dismiss, driven by EventBus.
 * SaveFileProgressEvent updates the bar, SaveFileResultEvent records whether the save completed
 * and dismisses, and the cancel button posts StopSaveFileEvent. It subscribes in onAttach and
 * unsubscribes in onDetach, so it receives events only while attached to a host.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.eventbus.SaveFileProgressEvent;
import com.drarerex.ralsalio.eventbus.StopSaveFileEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.event.SaveFileResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class FileSaveProgressDialog extends DialogFragment {

    private ProgressBar progressBar;
    /**
     * Set from the last result event; true only when that event reported completion.
     */
    private boolean saveSucceeded;
    private View rootView;

    private void bindProgressBar() {
        progressBar = rootView.findViewById(R.id.pb_save_file);
        // Cancel asks SaveFileService to stop; its result event then closes this dialog.
        rootView.findViewById(R.id.btn_save_file_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StopSaveFileEvent());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.save_file_progress_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.save_file_dialog, container, false);
        this.bindProgressBar();
        this.configureDialog();
        // getDialog is available here because a shown DialogFragment creates its dialog before
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it; only a result event does.
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFileProgressEvent(SaveFileProgressEvent event) {
        // The max is set before the progress so the new value is not clamped: with max 100,
        // setting progress 150 of a total 300 first would clamp it to 100.
        progressBar.setMax(event.getTotal());
        progressBar.setProgress(event.getProgress());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFileResultEvent(SaveFileResultEvent event) {
        // A result that did not complete, such as one following a stop request, also dismisses.
        if (event.isCompleted()) {
            this.saveSucceeded = true;
        } else {
            this.saveSucceeded = false;
        }
        this.dismiss();
    }

    private void configureDialog() {
    }
}
