/*
 * A capped-height panel that lists the chosen participants with a count line above. A caller
 * passes the list in, and the panel shows it through the adapter or hides itself when the list is
 * null or empty. The search-mode flag is handed to the adapter along with the list. The adapter's
 * note-refresh event is forwarded to one optional callback. onMeasure limits the panel's height no
 * matter how much space the parent offers.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.adapter.AddPhoneContactAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddPhoneContactAdapterBean;
import com.drarerex.ralsalio.v3.addressBook.decoration.DividerItemDecoration;
import com.drarerex.ralsalio_phone.utils.DensityUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CustomSelectedParticipantView extends FrameLayout {
    private RecyclerView participantList;
    private TextView summaryText;
    /**
     * Read only when setSelectedParticipants runs. Call setSearchSelected before passing the list,
     * because changing the flag alone does not redraw the rows.
     */
    private boolean searchSelected;
    private AddPhoneContactAdapter adapter;
    /**
     * Keeps the caller's list reference rather than a copy.
     */
    private List<AddPhoneContactAdapterBean> selectedContacts;
    private OnRefreshParticipantCallBack refreshCallback;

    public CustomSelectedParticipantView(Context context) {
        this(context, null);
    }

    public CustomSelectedParticipantView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSelectedParticipantView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot set to true, the returned view is this panel, so the lookups below
        // search the inflated children.
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.custom_selected_participant_view, this, true);
        participantList = customView.findViewById(R.id.rv_selected_participant);
        summaryText = customView.findViewById(R.id.tv_had_add);
        adapter = new AddPhoneContactAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        participantList.setLayoutManager(linearLayoutManager);
        participantList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        participantList.setAdapter(adapter);

        // Only note refreshes are forwarded. Selection changes reported by the adapter are ignored
        // here.
        adapter.setRefreshCallBack(new AddPhoneContactAdapter.OnRefreshNoteCallBack() {
            @Override
            public void onNotesRefreshed() {
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
            }

            @Override
            public void onNoteSelectionChanged(boolean b, String userName) {

            }
        });
    }

    public boolean isSearchSelected() {
        return searchSelected;
    }

    public void setSelectedParticipants(List<AddPhoneContactAdapterBean> selectedParticipants) {
        this.selectedContacts = selectedParticipants;
        // The adapter is not updated in this branch. It keeps its previous rows while the panel is
        // hidden.
        if (selectedParticipants == null || selectedParticipants.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The count placeholder in the string resource is filled with the list size.
            summaryText.setText(String.format(getContext().getResources().getString(R.string.string_add_phone_contacts_search), selectedContacts.size()));
            adapter.setBeansWithMode(selectedParticipants, searchSelected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with an AT_MOST limit of 287.5 dp, so the panel can be
        // shorter but never taller. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(getContext(), 287.5f), MeasureSpec.AT_MOST));
    }

    public void setOnRefreshParticipantCallBack(OnRefreshParticipantCallBack refreshParticipantCallBack) {
        refreshCallback = refreshParticipantCallBack;
    }

    public void setSearchSelected(boolean searchSelected) {
        this.searchSelected = searchSelected;
    }

    public interface OnRefreshParticipantCallBack {
        void onRefresh();
    }
}
