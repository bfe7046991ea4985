package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.board.BoardFragment;
import com.drarerex.ralsalio.dialog.MeetingInfoDialog;
import com.drarerex.ralsalio.eventbus.Back2MainActivityEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.filemgt.BackgroundConfigFragment;
import com.drarerex.ralsalio.filemgt.FileChooseFragment;
import com.drarerex.ralsalio.meetingV2.CreateMeetingFragmentV2;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;
import com.drarerex.ralsalio.thumbslist.ThumbsListFragment;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.VideoFragment;
import com.drarerex.ralsalio.view.SettingsDialog;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_en_phone.R;
import com.lorrito.datalayer.net.NetAddressInfo;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardScreenTest extends BoardScreenBase {

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void b1_boardScreenOpensByItsActionWithTheBoardAlone() {
        Intent intent = new Intent(BOARD_ACTION);
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals(320, Screen.screenWidth);
        assertEquals(1, (int) Global.getActiveClipManager().getClipCount());
        assertNotNull(clip());
        assertNotNull(fragment(BoardFragment.class).getBoardView());
        assertTrue(fragment(VideoFragment.class).isHidden());
        assertTrue(fragment(ThumbsListFragment.class).isHidden());
        assertNotNull(fragment(FileChooseFragment.class));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MeetingMenuFragment"));

        // Video pages hide the board tools; the menu's back button brings them back.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_VIDEO_FRAGMENT));
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar_container).getVisibility());
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.RETURN_BOARD));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar_container).getVisibility());

        // The display-mode switch mirrors the page bar.
        View more = activity.findViewById(R.id.file_choose_container);
        more.findViewById(R.id.switchDisplayModeButton).performClick();
        idle();
        assertEquals(1, Global.getDisplayMode());
        assertEquals(0, activity.findViewById(R.id.pages_new_button).getLeft());
        more.findViewById(R.id.switchDisplayModeButton).performClick();
        assertEquals(0, Global.getDisplayMode());

        EventBus.getDefault().post(new Back2MainActivityEvent());
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void b1_joinRequestConnectsToTheMeetingServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            NetAddressInfo address = new NetAddressInfo();
            address.setHost("127.0.0.1");
            address.setPort(server.getLocalPort());
            Global.netAddressInfo = address;
            Global.sessionToken = "identity-" + System.nanoTime();
            MeetingSessionManager.getInstance().setMeetingId("123456");
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, new JoinMeetingVideoState(false, false, false)));
            idle();
            server.setSoTimeout(10000);
            server.accept().close();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MeetingMenuFragment"));
        } finally {
            Global.getRemoteClipManager().disconnect();
            MeetingSessionManager.getInstance().setMeetingId(null);
            Global.netAddressInfo = null;
        }
    }

    @Test
    public void b9_pageBarAddsMovesCountsAndStopsAtHundred() {
        Button counter = activity.findViewById(R.id.pages_num_text_button);
        click(R.id.pages_new_button);
        assertEquals(2, (int) Global.getActiveClipManager().getClipCount());
        assertEquals(1, Global.getActiveClipManager().getActiveClipIndex());
        assertEquals("2/2", counter.getText().toString());
        assertFalse(activity.findViewById(R.id.pages_right_button).isEnabled());

        click(R.id.pages_left_button);
        assertEquals(0, Global.getActiveClipManager().getActiveClipIndex());
        assertEquals("1/2", counter.getText().toString());
        click(R.id.pages_right_button);
        assertEquals(1, Global.getActiveClipManager().getActiveClipIndex());

        ProgressBar progress = activity.findViewById(R.id.page_load_progress_bar);
        Global.getActiveClipManager().getClipAt(1).isPrepared = false;
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(2, progress.getMax());
        assertEquals(1, progress.getProgress());

        while (Global.getActiveClipManager().getClipCount() < 99) {
            Global.getActiveClipManager().addClipLimited(new Clip(Global.getActiveClipManager().getClipGroup()));
        }
        click(R.id.pages_new_button);
        assertEquals(100, (int) Global.getActiveClipManager().getClipCount());
        assertFalse(activity.findViewById(R.id.pages_new_button).isEnabled());
        click(R.id.pages_new_button);
        assertEquals(100, (int) Global.getActiveClipManager().getClipCount());

        click(R.id.pages_num_text_button);
        assertEquals(ThumbnailSpreadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private View thumb(int position) {
        RecyclerView list = activity.findViewById(R.id.thumbs_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(176, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 176, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void b10_thumbnailListJumpsDeletesOneAndDeletesAll() {
        click(R.id.pages_new_button);
        click(R.id.pages_new_button);
        click(R.id.btn_thumbs_list);
        assertFalse(fragment(ThumbsListFragment.class).isHidden());
        RecyclerView list = activity.findViewById(R.id.thumbs_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());

        thumb(0).findViewById(R.id.clip_image).performClick();
        idle();
        assertEquals(0, Global.getActiveClipManager().getActiveClipIndex());

        thumb(2).findViewById(R.id.delete_clip_button).performClick();
        idle();
        assertEquals(2, (int) Global.getActiveClipManager().getClipCount());
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.delete_all_clip_button).performClick();
        idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment dialog = manager.getFragments().get(manager.getFragments().size() - 1);
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(1, (int) Global.getActiveClipManager().getClipCount());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(clip());
    }

    private void openMore() {
        View selectFile = activity.findViewById(R.id.btnSelectFile);
        selectFile.findViewById(R.id.check_box).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_container).getVisibility());
    }

    private void clickItem(int id) {
        View item = activity.findViewById(R.id.pop_container).findViewById(id);
        assertNotNull("item " + id, item);
        item.performClick();
        idle();
    }

    @Test
    public void b13_backgroundPickerChangesThePageBackground() {
        openMore();
        clickItem(109);
        BackgroundConfigFragment config = fragment(BackgroundConfigFragment.class);
        assertNotNull(config);
        config.getView().findViewById(R.id.boardBgThumb3).performClick();
        idle();
        assertEquals(2, (int) clip().getBackgroundType());
        assertTrue(activity.findViewById(R.id.board_root).getBackground() instanceof GradientDrawable);
        config.getView().findViewById(R.id.boardBgThumb6).performClick();
        idle();
        assertEquals(5, (int) clip().getBackgroundType());
        config.getView().findViewById(R.id.changeBoardBgBackButton).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.detail_fragment).getVisibility());
        // A new page has the default lined background; the previous page keeps its colour.
        click(R.id.pages_new_button);
        assertTrue(activity.findViewById(R.id.board_root).getBackground() instanceof BitmapDrawable);
        click(R.id.pages_left_button);
        assertTrue(activity.findViewById(R.id.board_root).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void b14_moreMenuItemsReachTheirScreens() {
        openMore();
        clickItem(101);
        assertEquals(CreateMeetingFragmentV2.class.getName(), nextStarted().getComponent().getClassName());
        openMore();
        clickItem(102);
        assertEquals(SettingsLoginDialogV2ByPwd.class.getName(), nextStarted().getComponent().getClassName());
        openMore();
        clickItem(103);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fileBrowserOpenFragment"));
        openMore();
        clickItem(104);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("importPhotoDilaog"));
        openMore();
        clickItem(105);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fileBrowserSaveFragment"));
        openMore();
        clickItem(110);
        assertEquals(SettingsDialog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void b14_inAMeetingTheHostGetsInfoAndTheLockItem() {
        VPanelLoginSession.setUserId("host-1");
        SessionData self = new SessionData();
        self.sessionId = "host-1";
        self.role = 3;
        MeetingSessionManager.getInstance().sessions = new SessionData[]{self};
        MeetingSessionManager.getInstance().setMeetingId("123456");
        try {
            openMore();
            // Create and join are gone in a meeting; share, info and lock are shown.
            assertNull(activity.findViewById(R.id.pop_container).findViewById(101));
            assertNotNull(activity.findViewById(R.id.pop_container).findViewById(106));
            clickItem(107);
            assertEquals(MeetingInfoDialog.class.getName(), nextStarted().getComponent().getClassName());
            openMore();
            ImageView lockIcon = ((View) activity.findViewById(R.id.pop_container).findViewById(108).getParent()).findViewById(R.id.item_img);
            assertEquals(R.drawable.file_choose_lock_unpressed, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
            clickItem(108);
            lockIcon = ((View) activity.findViewById(R.id.pop_container).findViewById(108).getParent()).findViewById(R.id.item_img);
            assertEquals(R.drawable.file_choose_lock_pressed, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
        } finally {
            MeetingSessionManager.getInstance().setMeetingId(null);
            MeetingSessionManager.getInstance().sessions = null;
            VPanelLoginSession.setUserId("");
        }
    }
}
