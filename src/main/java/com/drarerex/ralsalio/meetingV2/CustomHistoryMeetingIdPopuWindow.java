/*
 * Shows recently used meeting ids in a drop-down PopupWindow under an anchor view and reports the
 * id the user taps. show builds or reuses the static window and content view, sets the callback,
 * reloads up to ten ids from the GreenDao table with the newest first, and displays them. Tapping
 * a row calls onMeetingIdSelected and dismisses the window; the dismissal calls onDismiss and
 * clears the static references. A clear-all label deletes every stored id and reloads the list.
 */
package com.drarerex.ralsalio.meetingV2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anye.greendao.gen.HistoryMeetingIdDao;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.HistoryMeetingId;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Content of one process-wide PopupWindow that lists the ten most recent meeting ids from the
 * local database. The window and this view are static. They are built by a show when none is held
 * for the same context, and are released when the window is dismissed.
 */
public class CustomHistoryMeetingIdPopuWindow extends FrameLayout {
    /**
     * Set and cleared together with instance: show assigns both, and the dismiss listener nulls
     * both.
     */
    private static PopupWindow popupWindow;
    private static CustomHistoryMeetingIdPopuWindow instance;
    private List<HistoryMeetingId> historyList;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private TextView clearAllView;
    private Context context;
    private HistoryMeetingIdAdapter adapter;
    private SelectMeetingIdCallBack callBack;


    public void setCallBack(SelectMeetingIdCallBack callBack) {
        this.callBack = callBack;
    }

    public static void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    public CustomHistoryMeetingIdPopuWindow(Context context) {
        this(context, null);
    }

    public CustomHistoryMeetingIdPopuWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; views are inflated before the list and the listeners use them.
     */
    public CustomHistoryMeetingIdPopuWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        setupList();
        bindListeners();
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no rows; refreshHistory fills it each time show runs.
        adapter = new HistoryMeetingIdAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        // A selection forwards the id, then dismisses the shared window, which in turn fires the
        // onDismiss callback registered in show.
        this.adapter.setListener((meetingId, position) -> {
            if (callBack != null) {
                callBack.onMeetingIdSelected(meetingId);
            }
            popupWindow.dismiss();
        });
        this.clearAllView.setOnClickListener(v -> {
            // Deletes every stored id, not only the ten shown, then reloads so the empty-state
            // label appears.
            GreenDaoManager.getInstance(context).getDaoSession().getHistoryMeetingIdDao().deleteAll();
            refreshHistory();
        });
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_history_meeting_id_popupwindow, this);
        recyclerView = rootView.findViewById(R.id.rc_meeting_id_list);
        noDataView = rootView.findViewById(R.id.tv_no_data);
        clearAllView = rootView.findViewById(R.id.tv_clear_all);
    }


    public static boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }


    /**
     * 最新的打开会议记录查询显示出来
     */
    private void refreshHistory() {
        // Takes the newest ten rows by Timestamp; with twelve stored ids, the two oldest are left
        // out.
        historyList = GreenDaoManager.getInstance(context).getDaoSession().getHistoryMeetingIdDao().queryBuilder().orderDesc(HistoryMeetingIdDao.Properties.Timestamp).limit(10).list();
        adapter.replaceItems(historyList);
        if (null == historyList || historyList.isEmpty()) {
            noDataView.setVisibility(VISIBLE);
        } else {
            noDataView.setVisibility(GONE);
            // The newest entry is first, so scrolling to position 0 shows it even if the list had
            // been scrolled before.
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    public static void show(Context context, View anchorView, SelectMeetingIdCallBack selectMeetingIdCallBack) {
        // A new window and content view are built when none exists or the caller's context differs
        // from the one the content was inflated with; otherwise the existing pair is reused and
        // only refreshed.
        if (null == popupWindow || instance.context != context) {
            dismissPopup();
            // Height is 60.1% of Screen.screenHeight, truncated; a screen height of 1920 gives
            // 1153 pixels. Width matches the anchor.
            int height = (int) (Screen.screenHeight * 0.601f);
            popupWindow = new PopupWindow(anchorView.getWidth(), height);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final CustomHistoryMeetingIdPopuWindow content = new CustomHistoryMeetingIdPopuWindow(context);
            final PopupWindow window = popupWindow;
            instance = content;
            instance.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (content.callBack != null) {
                        content.callBack.onDismiss();
                    }
                    // Identity check: the listener of a window that has since been replaced clears
                    // nothing, so it cannot null out a newer window and its content.
                    if (popupWindow == window) {
                        popupWindow = null;
                        instance = null;
                    }
                }
            });
        }
        // The callback is replaced on every show, so only the latest caller is told about a
        // selection.
        instance.callBack = selectMeetingIdCallBack;
        instance.refreshHistory();
        popupWindow.setContentView(instance);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.BOTTOM);

    }


    public interface SelectMeetingIdCallBack {
        void onMeetingIdSelected(String meetingId);

        void onDismiss();
    }


}
