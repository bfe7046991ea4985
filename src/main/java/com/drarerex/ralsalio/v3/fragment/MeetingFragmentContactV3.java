package com.drarerex.ralsalio.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.activity.AddContactV3Activity;
import com.drarerex.ralsalio.v3.activity.MeetingSelectContactActivity;
import com.drarerex.ralsalio.v3.activity.SearchContactActivity;
import com.drarerex.ralsalio.v3.adapter.MeetingAddressBookAdapter;
import com.drarerex.ralsalio.v3.addressBook.CustomAddressBook;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingContactPresenter;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.LoadingV3Progressbar;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @Description: 联系人界面
 */
public class MeetingFragmentContactV3 extends BaseFragment implements MeetingContactPresenter.OnMeetingContactCallback, MeetingAddressBookAdapter.OnRefreshNoteCallBack, View.OnClickListener {
    private CustomAddressBook addressBook;
    private MeetingAddressBookAdapter adapter;
    private LoadingV3Progressbar loadingProgressbar;
    private MeetingContactPresenter presenter;
    private List<AddressNamePinYinBean> contacts;
    private View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MeetingContactPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_meeting_contact_v3, container, false);
        }
        ViewParent viewParent = contentView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgressbar = view.findViewById(R.id.loading_v3_progressbar);
        CustomAppBar appBar = view.findViewById(R.id.customAppBar);
        view.findViewById(R.id.mViewStartSearch).setOnClickListener(this);
        view.findViewById(R.id.view_video_meeting).setOnClickListener(this);
        //添加联系人
        appBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(getContext(), AddContactV3Activity.class));
            }

            @Override
            public void onBack() {
            }
        });
        if (addressBook == null) {
            addressBook = view.findViewById(R.id.custom_address_book);
            adapter = new MeetingAddressBookAdapter(getActivity());
            adapter.setRefreshCallback(this);
            addressBook.setAdapter(adapter);
        }
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
        if (adapter != null) {
            adapter.cancelRequests();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mViewStartSearch) {
            //搜索本地联系人
            SearchContactActivity.setLocalContacts(contacts);
            Intent intent = new Intent(getContext(), SearchContactActivity.class);
            intent.putExtra(SearchContactActivity.SEARCH_TYPE_EXTRA, 0);
            startActivity(intent);
        } else if (id == R.id.view_video_meeting) {
            //选择联系人发起视频会议
            Intent intent = new Intent(getContext(), MeetingSelectContactActivity.class);
            if (contacts != null) {
                intent.putParcelableArrayListExtra(MeetingSelectContactActivity.CONTACT_LIST_EXTRA, new ArrayList<>(contacts));
            }
            startActivity(intent);
        }
    }

    private void loadContacts() {
        if (loadingProgressbar != null) {
            loadingProgressbar.setVisibility(View.VISIBLE);
        }
        presenter.loadContacts();
    }

    @Override
    void refreshData(RefreshDataEvent.FragmentType fragmentType) {
        if (fragmentType == RefreshDataEvent.FragmentType.CONTACT || fragmentType == RefreshDataEvent.FragmentType.ADD_CONTACT) {
            loadContacts();
        }
    }

    @Override
    public void onContactsLoaded(List<AddressNamePinYinBean> contacts) {
        this.contacts = contacts;
        if (addressBook == null) {
            return;
        }
        loadingProgressbar.setVisibility(View.GONE);
        // 索引栏会原地排序该列表，需先于adapter设置
        addressBook.setData(contacts);
        adapter.setItems(contacts);
    }

    @Override
    public void onNoteRefreshed() {
        loadContacts();
    }
}
