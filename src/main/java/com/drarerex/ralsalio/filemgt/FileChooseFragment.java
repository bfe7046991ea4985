package com.drarerex.ralsalio.filemgt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ralsalio.filebroswer.FileBrowserFragment;
import com.drarerex.ralsalio.dialog.ImportPhotoDialog;
import com.drarerex.ralsalio.dialog.MeetingInfoDialog;
import com.drarerex.ralsalio.eventbus.MeetingLockStateEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.CreateMeetingFragmentV2;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.AbstractInteractorV3;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.drarerex.ralsalio.network.event.LoginStateChangedEvent;
import com.drarerex.ralsalio.network.event.MeetingInOutChangeEvent;
import com.drarerex.ralsalio.network.event.PermissionChangeEvent;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetUserExperienceInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LockMeetingInteractorImpl;
import com.drarerex.ralsalio.network.parameters.LockMeetingParameter;
import com.drarerex.ralsalio.network.repository.GetUserExperienceRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LockMeetingRepositoryImpl;
import com.drarerex.ralsalio.qrcode.QRCodeFragment2;
import com.drarerex.ralsalio.qrcode.ShareMeetingInfoUtil;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CheckBoxButton;
import com.drarerex.ralsalio.view.SettingsDialog;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Listens for taps on pager items, for pager swaps coming from detail pages and for raw touches.
 * It also positions its two bottom buttons on demand through layoutButtonsLeft and
 * layoutButtonsRight.
 */
public class FileChooseFragment extends Fragment implements View.OnTouchListener, FileChooseVpAdapter.OnPagerInnerItemClickedListener, FileChoosePagerSwapListener {
    public static final String TAG = "FileChooseFragmentTAG";
    public static final String SHOW_PAGE_KEY = "SHOW_PAGE";
    /**
     * 弹窗中可以跳转的页面：创建会议
     */
    public static final int PAGE_CREATE_MEETING = 101;
    /**
     * 弹窗中可以跳转的页面：加入会议
     */
    public static final int PAGE_JOIN_MEETING = 102;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera and
     * gallery results apart by them.
     */
    private static final int REQUEST_CODE_CAMERA = 103;
    private static final int REQUEST_CODE_GALLERY = 104;
    private View rootView;
    private CheckBoxButton selectFileButton;
    private Button switchDisplayModeButton;
    private FrameLayout popContainer;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private View detailFragmentContainer;
    /**
     * Filled in setupViewPager from a resource array. onItemClick matches a tapped id against
     * entries 0 through 10, and setupIndicators derives its dot count from the array length.
     */
    private int[] pagerItemIds;
    private FileBrowserFragment openFileBrowser;
    private FileBrowserFragment saveFileBrowser;
    /**
     * Capture target created by startCamera and read back in onActivityResult. It is written to
     * and restored from the saved-instance bundle, so the path survives recreation of the fragment
     * between the launch and the result.
     */
    private File cameraImageFile;
    private CheckBoxButton lockCheckBoxButton;
    /**
     * Tag of the detail fragment last shown by showBackgroundConfig or showQrCode, which
     * removeDetailFragment looks up. Because the field is static, every instance of this fragment
     * shares it.
     */
    public static String currentFragmentTag;
    /**
     * 是否为左排列
     */
    private LayoutMode layoutMode = LayoutMode.LEFT;

    /**
     * Returns true when a picture may be added. With no active clip it creates one, registers it,
     * makes it active, posts NEW_CLIP and then CHANGE_ACTIVE_CLIP, and returns true. With an
     * existing clip it returns false and shows a toast once the clip holds 3 or more elements. For
     * example, a clip with 2 elements passes and one with 3 is refused. A null element list counts
     * as room.
     */
    private boolean checkClipCapacity() {
        Clip currentClip = Global.getActiveClipManager().getActiveClip();
        if (currentClip == null) {
            currentClip = new Clip(Global.getActiveClipManager().getClipGroup());
            Global.getActiveClipManager().addClipLimited(currentClip);
            Global.getActiveClipManager().setActiveClipId(currentClip.getId());
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            // The remote cast and calls happen only when a meeting id exists, so the new clip and
            // the switch to it reach the other participants.
            if (MeetingSessionManager.getInstance().getMeetingId() != null) {
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(currentClip);
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(currentClip.getId());
            }
        } else {
            //判断当前页是否已经有了3张图片,每页目前只允许有3张图片
            if (currentClip.getElements() != null && currentClip.getElements().size() >= 3) {
                ToastUtil.show(getContext(), getString(R.string.current_page_has_3_picture));
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when no fragment carries currentFragmentTag, including when the tag is still
     * null. It only removes the fragment; hiding detailFragmentContainer is left to the callers.
     */
    private void removeDetailFragment() {
        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(currentFragmentTag);

        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Creates a timestamped JPEG path under the cache Download folder and hands the camera app
     * that path as its output. The result comes back through onActivityResult with
     * REQUEST_CODE_CAMERA.
     */
    private void startCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象，用于存储拍照后的图片
        File downloads = new File(StorageUtil.getCachePath(getContext()) + "/Download/");
        // Creates the folder tree on first use, so the camera app has a directory to write into.
        if (!downloads.exists()) {
            downloads.mkdirs();
        }
        // File names follow yyyy_MM_dd_HH_mm_ss.jpg, which is precise to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        cameraImageFile = new File(downloads, formatter.format(new Date()) + ".jpg");
        cameraIntent.putExtra("orientation", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 第二个参数为 清单文件中配置的 authorities
            Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", cameraImageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    private void hideMeetingInfoDialog() {
        DialogFragment meetingInfoDialog = (DialogFragment) getFragmentManager().findFragmentByTag(MeetingInfoDialog.class.getSimpleName());
        if (meetingInfoDialog == null) {
            LogUtil.printVerbose(TAG, ".FileChooseFragment.hideMeetingInfoDialog meetingInfoDialog == null return");
            return;
        }
        meetingInfoDialog.dismissAllowingStateLoss();
    }

    /**
     * Shrinks the panel toward its corner over 200 ms and sets it to GONE only when the animation
     * ends. Until then isPopContainerVisible still reports true. The detail fragment is removed at
     * once rather than after the animation.
     */
    private void hidePopContainer() {
        Animation hideAnimation;
        if (layoutMode == LayoutMode.LEFT) {
            // The pivot arguments place the scale origin at relative (0, 1), the bottom-left
            // corner of the panel. The RIGHT branch uses (1, 1), the bottom-right corner.
            hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            hideAnimation.setDuration(200);
        } else {
            hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            hideAnimation.setDuration(200);
        }
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popContainer.startAnimation(hideAnimation);
        removeDetailFragment();
    }

    /**
     * 处理通过arguments传进来的数据页
     */
    private void handleShowPageArgument() {
        // Bundle.getInt returns 0 for a missing key. That matches neither page constant, so such a
        // bundle falls through to the default branch and nothing opens.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        int page = arguments.getInt(SHOW_PAGE_KEY);
        switch (page) {
            case PAGE_CREATE_MEETING: {
                startCreateMeeting();
                break;
            }
            case PAGE_JOIN_MEETING: {
                startJoinMeeting();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Must run before setupViewPager and initButtons, which dereference these fields.
     */
    private void bindViews(View view) {
        popContainer = (FrameLayout) view.findViewById(R.id.pop_container);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_ll);
        detailFragmentContainer = view.findViewById(R.id.detail_fragment);
        lockCheckBoxButton = (CheckBoxButton) view.findViewById(R.id.check_box_btn_lock);
    }

    private void setupViewPager() {
        // The adapter gets this fragment and a callback that shows or hides the indicator row.
        // Item taps come back through setItemClickListener to onItemClick.
        FileChooseVpAdapter fileChooseVpAdapter = new FileChooseVpAdapter(this, new OnIndicatorVisibleChangedLisener() {
            @Override
            public void setIndicatorVisible(boolean isVisible) {
                indicatorLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
        fileChooseVpAdapter.setItemClickListener(this);
        viewPager.setAdapter(fileChooseVpAdapter);
        // onItemClick indexes this array up to 10, so the resource needs at least 11 entries.
        pagerItemIds = getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_ids);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The indicator row holds dots at even child positions with Space views between
                // them, so page p's dot is child 2p. For example, 3 dots give 5 children, and
                // selecting page 1 highlights child 2. With fewer than 2 children the row is made
                // visible; with exactly 2 it is made invisible.
                int childCount = indicatorLayout.getChildCount();
                if (childCount < 2) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                } else if (childCount == 2) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    for (int i = 0; i < childCount; i += 2) {
                        indicatorLayout.getChildAt(i).setBackgroundResource(i == position * 2 ? R.drawable.port_curr_filechoosefra : R.drawable.port_filechoosefrag);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds dots only when there are more than 9 ids, with count = length / 9 + 1. For example,
     * 11 ids give 2 dots and 18 ids give 3. A 7 dp Space follows every dot except the last, which
     * produces the 2 * count - 1 children that onPageSelected steps through by twos. Dot 0 starts
     * highlighted.
     */
    private void setupIndicators() {
        if (pagerItemIds.length <= 9) {
            return;
        }
        int count = pagerItemIds.length / 9 + 1;
        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            indicator.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dipToPx(getContext(), 5), ScreenUtil.dipToPx(getContext(), 5)));
            indicator.setBackgroundResource(i == 0 ? R.drawable.port_curr_filechoosefra : R.drawable.port_filechoosefrag);
            indicatorLayout.addView(indicator);
            if (i != count - 1) {
                Space space = new Space(getContext());
                space.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dipToPx(getContext(), 7), ScreenUtil.dipToPx(getContext(), 5)));
                indicatorLayout.addView(space);
            }
        }
    }

    /**
     * Only acts inside a meeting. It sends a one-element add list together with an empty delete
     * list through the remote clip manager.
     */
    private void addElementToRemoteClip(Clip currentClip, Element element) {
        // 加入远程会议
        if (MeetingSessionManager.getInstance().getMeetingId() != null) {
            List<Element> elements = new ArrayList<>();
            elements.add(element);
            ArrayList<String> mediasToDelete = new ArrayList<>();
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveElements(currentClip, elements, mediasToDelete);
        }
    }

    /**
     * 打开文件浏览器
     */
    private void openFileBrowserForOpen() {
        // Type key 0 opens the browser in open mode; openFileBrowserForSave uses 1. The instance
        // is kept in a field.
        Bundle bundle = new Bundle();
        bundle.putInt("file_browser_type_key", 0);
        openFileBrowser = FileBrowserFragment.newInstance(bundle);
        openFileBrowser.show(getFragmentManager(), "fileBrowserOpenFragment");
    }

    /**
     * 跳转至创建会议页面
     */
    private void startCreateMeeting() {
        // Launches the create-meeting screen and then collapses the panel with the hide animation.
        startActivity(new Intent(getActivity(), CreateMeetingFragmentV2.class));
        hidePopContainer();
    }

    /**
     * 跳转至加入会议页面
     */
    private void startJoinMeeting() {
        // A logged-out user gets the password login dialog instead of the join screen. The panel
        // is hidden in both cases.
        if (!VPanelLoginSession.isLoggedIn()) {
            SettingsLoginDialogV2ByPwd.launch(getContext());
        } else {
            startActivity(new Intent(getActivity(), JoiningMeetingActivityV2.class));
        }
        hidePopContainer();
    }

    private void popMeetingInfoDialog() {
        LogUtil.printVerbose(TAG, ".FileChooseFragment.popMeetingInfoDialog");
        // The meeting info screen opens only while in a meeting; otherwise the call just logs.
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            startActivity(new Intent(getContext(), MeetingInfoDialog.class));
        } else {
            LogUtil.printVerbose(TAG, "不在会议中,无会议信息");
        }
    }

    private void openSettings() {
        startActivity(new Intent(getContext(), SettingsDialog.class));
        // Hides the panel at once, without the animation and without removing a detail fragment.
        popContainer.setVisibility(View.GONE);
    }

    /**
     * Behind a login check, fetches the user experience on the IO executor and receives the result
     * on the UI executor. On success the result is stored in Global and the flow continues into
     * startJoinMeeting. Every error shows a toast and clears the stored value.
     */
    private void requestUserExperience() {
        if (!VPanelLoginSession.isLoggedIn()) {
            SettingsLoginDialogV2ByPwd.launch(getContext());
            hidePopContainer();
            return;
        }
        GetUserExperienceInteractorImpl getUserExperienceInteractor = new GetUserExperienceInteractorImpl(
                new IOExecutor(), new UIExecutor(), new GetUserExperienceRepositoryImpl());
        getUserExperienceInteractor.execute(null, new VPanelObserver<UserExperienceBean>() {
            @Override
            public void onError(VPanelThrowable t) {
                ToastUtil.show(getContext(), t.getErrorMessage(getContext()));
                Global.setUserExperience(null);
                ErrorCode errorCode = t.getErrorCode();
                // With no error code, the toast is the only reaction.
                if (errorCode == null) {
                    return;
                }
                // An expired or invalid access token clears the login session and reopens the
                // login dialog. Any other code leaves the user on the panel.
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT ||
                        errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    VPanelLoginSession.reset();
                    SettingsLoginDialogV2ByPwd.launch(getContext());
                    hidePopContainer();
                }
            }

            @Override
            public void onNext(UserExperienceBean t) {
                LogUtil.info("dev--requestGetUserExperience成功：userExperienceBean=" + t);
                Global.setUserExperience(t);
                startJoinMeeting();
            }
        });
    }

    private void requestCameraPermissionAndCapture() {
        // If the camera permission is missing, it is requested through RxPermissions. The camera
        // starts only once the request is granted; a refusal shows a toast.
        boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? true : false;
        if (!hasPermission) {
            RxPermissions permissions = new RxPermissions(getActivity());
            permissions.request(android.Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        startCamera();
                    } else {
                        Toast.makeText(getContext(), "需要获得照相权限", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            startCamera();
        }
    }

    /**
     * 打开文件浏览器
     */
    private void openFileBrowserForSave() {
        // Type key 1 selects save mode, as opposed to 0 for opening.
        Bundle bundle = new Bundle();
        bundle.putInt("file_browser_type_key", 1);
        saveFileBrowser = FileBrowserFragment.newInstance(bundle);
        saveFileBrowser.show(getFragmentManager(), "fileBrowserSaveFragment");
    }

    /**
     * Relies on bindViews having set lockCheckBoxButton. The two bottom buttons are looked up here
     * instead.
     */
    private void initButtons(View view) {
        ButtonClickListener buttonClickListener = new ButtonClickListener();

        selectFileButton = (CheckBoxButton) view.findViewById(R.id.btnSelectFile);
        switchDisplayModeButton = (Button) view.findViewById(R.id.switchDisplayModeButton);

        // The lock button flips its own checked state. Checked means locked, so changePermission
        // receives the inverse: checking it passes false.
        lockCheckBoxButton.setCanSwitchCheckState(true);
        lockCheckBoxButton.setOnBtnClickListener(new CheckBoxButton.OnBtnClickListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void onCheckedChanged(View btn, boolean checked) {
                ((RemoteClipManager) Global.getActiveClipManager()).changePermission(!checked);
            }
        });


        selectFileButton.setOnBtnClickListener(new CheckBoxButton.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel. Before showing it, other pop-ups are told to close. This
                // fragment also receives that event synchronously when posted on the main thread,
                // but its own panel is not yet visible then, so its handler leaves it alone.
                if (popContainer.getVisibility() == View.VISIBLE) {
                    hidePopContainer();
                } else {
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                    showPopContainer();
                }
            }

            @Override
            public void onCheckedChanged(View btn, boolean checked) {

            }
        });
        // Both buttons also get the plain click listener, but only the display-mode button acts on
        // it.
        selectFileButton.setOnClickListener(buttonClickListener);
        switchDisplayModeButton.setOnClickListener(buttonClickListener);
    }


    /**
     * Reloads the adapter data first, so the items reflect the current login, meeting and role
     * state. It always reopens on the pager, with any detail page hidden, and grows out of the
     * same corner that hidePopContainer shrinks into.
     */
    private void showPopContainer() {
        ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
        popContainer.setVisibility(View.VISIBLE);
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (detailFragmentContainer.getVisibility() == View.VISIBLE) {
            detailFragmentContainer.setVisibility(View.GONE);
        }
        Animation showAnimation;
        if (layoutMode == LayoutMode.LEFT) {
            showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            showAnimation.setDuration(200);
        } else {
            showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            showAnimation.setDuration(200);
        }
        popContainer.startAnimation(showAnimation);
    }


    private void showBackgroundConfig() {
        // A back tap inside the detail page hides the container and removes the fragment that
        // currentFragmentTag points at.
        BackgroundConfigFragment backgroundConfigFragment = new BackgroundConfigFragment();
        backgroundConfigFragment.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                detailFragmentContainer.setVisibility(View.GONE);
                removeDetailFragment();
            }
        });

        FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        // replace drops any earlier detail fragment in the container. The tag is recorded so
        // removeDetailFragment can find this one later.
        transaction.replace(R.id.detail_fragment, backgroundConfigFragment, BackgroundConfigFragment.class.getSimpleName());
        transaction.show(backgroundConfigFragment).commit();
        currentFragmentTag = BackgroundConfigFragment.class.getSimpleName();
        detailFragmentContainer.setVisibility(View.VISIBLE);
    }

    private void showQrCode() {
        // Follows the same pattern as showBackgroundConfig: replace the detail content, record the
        // tag, then show the container.
        QRCodeFragment2 qrCodeFragment = new QRCodeFragment2();
        qrCodeFragment.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                detailFragmentContainer.setVisibility(View.GONE);
                removeDetailFragment();
            }
        });
        getFragmentManager().beginTransaction()
                .replace(R.id.detail_fragment, qrCodeFragment, QRCodeFragment2.class.getSimpleName()).commit();
        currentFragmentTag = QRCodeFragment2.class.getSimpleName();
        detailFragmentContainer.setVisibility(View.VISIBLE);
    }

    private void shareMeetingInfo() {
        ShareMeetingInfoUtil.getInstance().share(getContext());
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onItemClick(int index) {
        if (index == pagerItemIds[0]) {
            startCreateMeeting();
        } else if (index == pagerItemIds[1]) {
            requestUserExperience();
        } else if (index == pagerItemIds[2]) {
            openFileBrowserForOpen();
            popContainer.setVisibility(View.GONE);
        } else if (index == pagerItemIds[3]) {
            //先关闭popwindow
            popContainer.setVisibility(View.GONE);
            // Both the album and the camera choices are gated by checkClipCapacity, which may
            // create and activate a new clip before returning true.
            ImportPhotoDialog imageDialog = new ImportPhotoDialog();
            imageDialog.setOnImportPhotoClickListener(new ImportPhotoDialog.OnImportPhotoClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onAlbumClick() {
                    if (checkClipCapacity()) {
                        // Opens a generic image picker; the crop and scale extras are simply
                        // passed along. The chosen URI comes back under REQUEST_CODE_GALLERY.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra("crop", true);
                        intent.putExtra("scale", true);
                        startActivityForResult(intent, REQUEST_CODE_GALLERY);
                    }
                }

                @Override
                public void onCameraClick() {
                    if (!checkClipCapacity()) {
                        return;
                    }
                    requestCameraPermissionAndCapture();
                }
            });
            imageDialog.show(getFragmentManager(), "importPhotoDilaog");
        } else if (index == pagerItemIds[4]) {
            openFileBrowserForSave();
            popContainer.setVisibility(View.GONE);
        } else if (index == pagerItemIds[5]) {
            shareMeetingInfo();
        } else if (index == pagerItemIds[6]) {
            popMeetingInfoDialog();
            popContainer.setVisibility(View.GONE);
        } else if (index == pagerItemIds[7]) {
            // The adapter shows the new lock state before the request completes; onError restores
            // the previous state.
            final boolean curLockState = ((FileChooseVpAdapter) viewPager.getAdapter()).isItemChecked(5);
            AbstractInteractorV3<String, Boolean, LockMeetingParameter> interactor = new LockMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new LockMeetingRepositoryImpl());
            LockMeetingParameter parameter = new LockMeetingParameter();
            parameter.setLocked(!curLockState);
            ((FileChooseVpAdapter) viewPager.getAdapter()).setMeetingLockState(!curLockState);
            interactor.execute(parameter, new VPanelObserver<Boolean>() {
                @Override
                public void onError(VPanelThrowable t) {
                    t.printStackTrace();
                    ((FileChooseVpAdapter) viewPager.getAdapter()).setMeetingLockState(curLockState);
                }

                @Override
                public void onNext(Boolean aBoolean) {
                }
            });
        } else if (index == pagerItemIds[8]) {
            // Each of these three branches keeps the panel open; the background and QR choices
            // swap a detail page in over the pager.
            showBackgroundConfig();
        } else if (index == pagerItemIds[9]) {
            openSettings();
        } else if (index == pagerItemIds[10]) {
            showQrCode();
        }
    }

    /**
     * Also returns true while the hide animation is still running, because GONE is set only when
     * that animation ends.
     */
    public boolean isPopContainerVisible() {
        return popContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the select button flush at the bottom-left and the display-mode button 12 px to its
     * right. For example, a 100 px select button puts the second button's left edge at 112.
     * Setting the left margins as well keeps these positions in the next layout pass. It does
     * nothing before the fragment has a view.
     */
    public void layoutButtonsLeft() {
        View view = getView();
        if (view == null) {
            return;
        }
        selectFileButton.layout(0, view.getHeight() - selectFileButton.getHeight(), selectFileButton.getWidth(), view.getHeight());
        switchDisplayModeButton.layout(selectFileButton.getWidth() + 12, view.getHeight() - switchDisplayModeButton.getHeight(),
                selectFileButton.getWidth() + 12 + switchDisplayModeButton.getWidth(), view.getHeight());
        ((ViewGroup.MarginLayoutParams) selectFileButton.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) switchDisplayModeButton.getLayoutParams()).leftMargin = selectFileButton.getWidth() + 12;
        layoutMode = LayoutMode.LEFT;
    }

    /**
     * Subscribers can run before onViewCreated, because registration happens in onCreate; hence
     * the null check on viewPager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginStateChangedEvent(LoginStateChangedEvent event) {
        LogUtil.printVerbose(TAG, "handleLoginStateChangedEvent");
        if (viewPager == null) {
            return;
        }
        ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMeetingInOutChangeEvent(MeetingInOutChangeEvent event) {
        LogUtil.printVerbose(TAG, "handleMeetingInOutChangeEvent");
        if (viewPager == null) {
            return;
        }
        ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMeetingLockStateEvent(MeetingLockStateEvent event) {
        LogUtil.printVerbose(TAG, ".FileChooseFragment.handleMeetingLockStateEvent: 会议锁定状态变更");
        if (viewPager == null) {
            return;
        }
        ((FileChooseVpAdapter) viewPager.getAdapter()).checkItem(5, MeetingSessionManager.getInstance().locked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePermissionChangeEvent(PermissionChangeEvent event) {
        LogUtil.printVerbose(TAG, "handlePermissionChangeEvent");
        if (viewPager == null) {
            return;
        }
        ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
    }

    /**
     * Mirrors layoutButtonsLeft. For example, with a 1080 px wide view and 100 px wide buttons,
     * the select button spans 980 to 1080 and the display-mode button spans 868 to 968.
     */
    public void layoutButtonsRight() {
        View view = getView();
        if (view == null) {
            return;
        }
        selectFileButton.layout(view.getWidth() - selectFileButton.getWidth(), view.getHeight() - selectFileButton.getHeight(),
                view.getWidth(), view.getHeight());
        switchDisplayModeButton.layout(selectFileButton.getLeft() - switchDisplayModeButton.getWidth() - 12, view.getHeight() - switchDisplayModeButton.getHeight(),
                selectFileButton.getLeft() - 12, view.getHeight());
        ((ViewGroup.MarginLayoutParams) selectFileButton.getLayoutParams()).leftMargin = view.getWidth() - selectFileButton.getWidth();
        ((ViewGroup.MarginLayoutParams) switchDisplayModeButton.getLayoutParams()).leftMargin = view.getWidth() - selectFileButton.getWidth() - switchDisplayModeButton.getWidth() - 12;
        layoutMode = LayoutMode.RIGHT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled capture leaves cameraImageFile
        // on disk.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // Before a captured photo is used, the local microphone and video are closed if
                // they are open.
                if (JoinMeetingVideoState.isMicOpen()) {
                    CloudRoomController.getInstance().closeMic(VPanelLoginSession.getUserId());
                }
                if (JoinMeetingVideoState.isVideoOpen()) {
                    CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());
                }

                // The camera path checks board permission whether or not a meeting is active, and
                // deletes the capture when it is closed. The gallery path below checks only inside
                // a meeting.
                if (!Global.boardPermission.isPermissionOpen()) {
                    cameraImageFile.delete();
                    ToastUtil.show(getContext(), getResources().getString(R.string.vboard_lock_msg_hint));
                    return;
                }

                final Clip currentClip = Global.getActiveClipManager().getActiveClip();
                // With no active clip, nothing is added and the capture stays on disk.
                if (currentClip != null) {
                    Timer timer = new Timer();
                    // The TimerTask runs on the Timer's background thread after 700 ms, so the
                    // main-thread subscribers of ADD_ELEMENT get the event through EventBus
                    // delivery.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            String savePath = StorageUtil.getCachePath(getContext()) + File.separator + formatter.format(new Date()) + ".jpg";
                            // If decodeFile returns null, compress throws inside savePicture,
                            // which catches it and returns false. The original capture is deleted
                            // either way.
                            Bitmap bitmap = BitmapFactory.decodeFile(cameraImageFile.getAbsolutePath());
                            boolean saved = savePicture(bitmap, savePath);
                            cameraImageFile.delete();
                            if (!saved) {
                                return;
                            }
                            // The element is sized to the screen, and the last element in the list
                            // is taken as the one just added.
                            currentClip.addElement(savePath, Screen.screenWidth, Screen.screenHeight);
                            List<Element> elements = currentClip.getElements();
                            if (elements.size() == 0) {
                                return;
                            }
                            Element lastElement = elements.get(elements.size() - 1);
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ADD_ELEMENT, lastElement));
                            addElementToRemoteClip(currentClip, lastElement);
                        }
                    }, 700);
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                final Bitmap bitmap;
                ContentResolver resolver = getContext().getContentResolver();
                Uri originalUri = data.getData();
                // Inside a meeting, board permission must be open; otherwise the import stops with
                // a toast and any leftover camera capture is deleted.
                if (MeetingSessionManager.getInstance().isInMeeting() && !Global.boardPermission.isPermissionOpen()) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.vboard_lock_hint));
                    if (cameraImageFile != null) {
                        cameraImageFile.delete();
                    }
                    return;
                }
                final Clip currentClip = Global.getActiveClipManager().getActiveClip();
                if (currentClip != null) {
                    try {
                        // The picked image is decoded here, before the timer starts. An
                        // IOException only logs, and nothing is added.
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                                String savePath = StorageUtil.getCachePath(getContext()) + File.separator + formatter.format(new Date()) + ".jpg";
                                // savePicture recycles the bitmap, so the bitmap captured by this
                                // task must not be used after this call.
                                if (!savePicture(bitmap, savePath)) {
                                    return;
                                }
                                currentClip.addElement(savePath, Screen.screenWidth, Screen.screenHeight);
                                List<Element> elements = currentClip.getElements();
                                if (elements.size() == 0) {
                                    return;
                                }
                                Element lastElement = elements.get(elements.size() - 1);
                                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ADD_ELEMENT, lastElement));
                                addElementToRemoteClip(currentClip, lastElement);
                            }
                        }, 700);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path written by onSaveInstanceState, so a result arriving after
        // recreation still finds the file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null) {
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));
        }
        // Registration spans onCreate to onDestroy and matches the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so getRootView can hand it out.
        rootView = inflater.inflate(R.layout.file_choose_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            // The key matches the one that onCreate reads back.
            outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        // EventBus delivers these events on the main thread, so each case can touch views
        // directly.
        switch (event.getType()) {
            case HIDE_ALL_POP_UP_MENU: {
                if (isPopContainerVisible()) {
                    hidePopContainer();
                }
                break;
            }
            case SHOW_SAVE_FILE_FRAGMENT: {
                openFileBrowserForSave();
                break;
            }
            // Refreshes the adapter. Outside a meeting it returns without touching the lock
            // button. Inside one, only role 3 sees the lock button, and then the case falls
            // through to PERMISSION_CHANGE.
            case ROLE_CHANGED: {
                LogUtil.info("dev--fileChosseFragment:ROLE_CHANGED");
                if (viewPager == null) {
                    break;
                }
                ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
                if (!MeetingSessionManager.getInstance().isInMeeting()) {
                    return;
                }
                SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
                if (selfSession != null && selfSession.role == 3) {
                    lockCheckBoxButton.setVisibility(View.VISIBLE);
                } else {
                    lockCheckBoxButton.setVisibility(View.INVISIBLE);
                }
                // falls through to also refresh the lock button's checked state
            }
            case PERMISSION_CHANGE: {
                if (lockCheckBoxButton == null) {
                    break;
                }
                // The button shows the lock state, so an open permission makes it unchecked and a
                // closed one makes it checked.
                boolean permissionOpened = Global.boardPermission.getLastOpen();
                LogUtil.info("dev--fileChosseFragment:PERMISSION_CHANGE:permissionOpened="+permissionOpened);
                lockCheckBoxButton.applyCheckedState(!permissionOpened);
                break;
            }
            case END_MEETING_REFRESH_LEFT_FRAGMENT: {
                ((FileChooseVpAdapter) viewPager.getAdapter()).refreshData();
                hideMeetingInfoDialog();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Order matters: bindViews fills the fields used later, setupViewPager loads pagerItemIds
        // for setupIndicators, and initButtons needs lockCheckBoxButton.
        bindViews(view);
        setupViewPager();
        setupIndicators();
        initButtons(view);
        handleShowPageArgument();
    }

    /** Returns whether the JPEG was written; a failed one leaves no file at savePath. */
    public boolean savePicture(Bitmap bitmap, String savePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
            bitmap.recycle();
            if (!saved) {
                new File(savePath).delete();
            }
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            new File(savePath).delete();
            return false;
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, whereas GONE would let the neighbouring
     * views move.
     */
    public void setLockButtonVisible(boolean isVisible) {
        if (isVisible) {
            lockCheckBoxButton.setVisibility(View.VISIBLE);
        } else {
            lockCheckBoxButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPagerSwap(ViewPagerIndex pagerIndex, String data) {
        switch (pagerIndex) {
            case CREATE_MEETING: {
                startCreateMeeting();
                break;
            }
            case JOIN_MEETING: {
                startJoinMeeting();
                break;
            }
            case MORE_PANEL: {
                detailFragmentContainer.setVisibility(View.GONE);
                removeDetailFragment();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Which bottom corner the buttons occupy, and so the pivot corner of the panel animations.
     */
    private enum LayoutMode {
        LEFT,
        RIGHT
    }

    /**
     * The adapter calls this to show or hide the page-dot row.
     */
    interface OnIndicatorVisibleChangedLisener {
        void setIndicatorVisible(boolean isVisible);
    }

    /**
     * Ignores clicks once the fragment has no view. A display-mode click only posts
     * SWITCH_DISPLAY_MODE for another subscriber to handle.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btnSelectFile) {
            } else if (id == R.id.switchDisplayModeButton) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SWITCH_DISPLAY_MODE));
            }
        }
    }
}
