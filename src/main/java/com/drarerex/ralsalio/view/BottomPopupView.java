/*
 * Slides a row of invite actions (share link, copy link, send SMS) up from below the screen and
 * back down, and passes taps on those actions to a single listener. The constructor inflates the
 * row and hides any action that no installed app can handle. It then parks the view one screen
 * height below its place. show, hide and toggle drive two lazily built, reused translation
 * animators, and each cancels the other before starting its own. The shown flag records which of
 * the two was requested last.
 */
package com.drarerex.ralsalio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;

import org.jetbrains.annotations.Nullable;

public class BottomPopupView extends LinearLayout implements View.OnClickListener {

    /**
     * Length in milliseconds of both the show slide and the hide slide.
     */
    public static final long ANIMATION_DURATION = 600L;
    private OnBottomPopupViewClickListener clickListener;
    /**
     * Set when show or hide is called, not when the animation ends, so toggle follows the last
     * request even while a slide is still running.
     */
    private boolean shown = false;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    public BottomPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.invite_list, this);

        View tvShareLink = findViewById(R.id.tv_share_link);
        View tvCopyLink = findViewById(R.id.tv_copy_link);
        View tvSendSms = findViewById(R.id.tv_send_sms);
        View viewLine = findViewById(R.id.viewLine);
        View viewLine2 = findViewById(R.id.viewLine2);

        // 设置分享链接，复制链接，短信三个按钮是否显示
        Uri smsToUri = Uri.parse("smsto:");
        // The SMS action is kept only if some activity resolves an ACTION_SENDTO intent on the
        // smsto: scheme; otherwise it and its divider are hidden. The share action is kept only if
        // something resolves ACTION_SEND with text/plain; otherwise it and viewLine2 are hidden.
        // Copy link is never hidden here.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        if (sendIntent.resolveActivity(getContext().getPackageManager()) == null) {
            tvSendSms.setVisibility(GONE);
            viewLine.setVisibility(GONE);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (shareIntent.resolveActivity(getContext().getPackageManager()) == null) {
            viewLine2.setVisibility(GONE);
            tvShareLink.setVisibility(GONE);
        }

        tvShareLink.setOnClickListener(this);
        tvCopyLink.setOnClickListener(this);
        tvSendSms.setOnClickListener(this);

        // Starts one screen height below its layout position, so the first show slides it in from
        // off screen.
        setTranslationY(Screen.screenHeight);
    }

    /**
     * Built on first use and then reused, so Screen.screenHeight is read only once here; later
     * changes to it do not affect this animator.
     */
    private ObjectAnimator getHideObjectAnimator() {
        if (null != hideAnimator) return hideAnimator;
        hideAnimator = ObjectAnimator.ofFloat(this,
                View.TRANSLATION_Y, 0, Screen.screenHeight);
        hideAnimator.setDuration(ANIMATION_DURATION);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view becomes invisible only when the slide finishes. Animator.cancel also
                // delivers onAnimationEnd, so cancelling a running hide reaches this line too.
                setVisibility(INVISIBLE);
            }
        });

        return hideAnimator;
    }

    private ObjectAnimator getShowObjectAnimator() {
        if (null != showAnimator) return showAnimator;
        // The start and end values are fixed. Starting this in the middle of a hide therefore
        // jumps the view back to the full off-screen offset before it slides in.
        showAnimator = ObjectAnimator.ofFloat(this,
                View.TRANSLATION_Y, Screen.screenHeight, 0);
        showAnimator.setDuration(ANIMATION_DURATION);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        return showAnimator;
    }


    public void hide() {
        shown = false;
        ObjectAnimator showAnimator = getShowObjectAnimator();
        ObjectAnimator hideAnimator = getHideObjectAnimator();
        showAnimator.cancel();
        hideAnimator.start();
    }

    /**
     * Returns true when this call started showing the popup and false when it started hiding it.
     */
    public boolean toggle() {
        boolean toShow = false;
        if (shown) {
            hide();
        } else {
            toShow = true;
            show();
        }
        return toShow;
    }

    public void show() {
        shown = true;
        ObjectAnimator showAnimator = getShowObjectAnimator();
        ObjectAnimator hideAnimator = getHideObjectAnimator();
        // The hide is cancelled before the show starts. The cancel's end callback sets INVISIBLE,
        // and the show's start callback, which runs inside start, must come after it so the view
        // ends up VISIBLE.
        hideAnimator.cancel();
        showAnimator.start();
    }

    @Override
    public void onClick(View v) {

        // Each tap is matched by view id and is dropped when no listener has been set.
        if (v.getId() == R.id.tv_share_link) {
            if (null != clickListener) {
                clickListener.onShareLinkClick();
            }
        } else if (v.getId() == R.id.tv_copy_link) {
            if (null != clickListener) {
                clickListener.onCopyLinkClick();
            }
        } else if (v.getId() == R.id.tv_send_sms) {
            if (null != clickListener) {
                clickListener.onSmsClick();
            }

        }
    }

    public void setOnBottomPopupViewClickListener(
            OnBottomPopupViewClickListener onBottomPopupViewClickListener) {
        clickListener = onBottomPopupViewClickListener;
    }

    public interface OnBottomPopupViewClickListener {
        void onShareLinkClick();

        void onCopyLinkClick();

        void onSmsClick();
    }
}
