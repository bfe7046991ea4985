/*
 * Searches contacts in four modes chosen by an int intent extra. Request mode sends a remote
 * lookup through SearchContactPresenter when the search button is pressed. The other modes filter,
 * as the user types, lists handed in beforehand through the static setters setLocalContacts and
 * setPhoneContacts. onCreate must run readSearchType before initViews and initData, since both
 * branch on the mode, and bindListeners last, since the text watcher reads the adapter that
 * initData builds. Matches go into the static searchResults list or into filteredPhoneContacts for
 * the adapters to show. onDestroy nulls the static input lists, and leaving an add-phone-contact
 * search reports the selected user names back to AddPhoneContactV3Activity.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.adapter.AddContactWithVpanelAdapter;
import com.drarerex.ralsalio.v3.adapter.AddPhoneContactAdapter;
import com.drarerex.ralsalio.v3.adapter.SearchContactAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddPhoneContactAdapterBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.addressBook.decoration.DividerItemDecoration;
import com.drarerex.ralsalio.v3.presenter.SearchContactPresenter;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//搜索联系人界面
public class SearchContactActivity extends BaseActivity
        implements View.OnClickListener,
        SearchContactPresenter.OnMeetingSearchContactCallback,
        SearchContactAdapter.OnAddContactCallBack,
        AddContactWithVpanelAdapter.OnAddContactCallBack {
    private EditText searchEditText;

    /**
     * Static, so it is shared by every instance of this screen; the text watcher refills it in the
     * intent and local modes, and onDestroy clears it.
     */
    private static List<AddressNamePinYinBean> searchResults = new ArrayList<>();
    private RecyclerView resultRecyclerView;
    private TextView searchButton;
    private ImageView backButton;
    /**
     * Defaults to INTENT_CONTACT; readSearchType overwrites it from the intent extra before
     * initViews and initData read it.
     */
    private SearchType searchType = SearchType.INTENT_CONTACT;
    private SearchContactPresenter presenter;
    /**
     * Set only through setLocalContacts before this screen opens; the text watcher filters it in
     * INTENT_CONTACT and LOCAL_CONTACT modes.
     */
    private static List<AddressNamePinYinBean> localContacts;
    private TextView noDataText;
    /**
     * Set through setPhoneContacts; each bean's selected flag drives both the already-added list
     * in initData and the result list returned on back.
     */
    private static List<AddPhoneContactAdapterBean> phoneContacts;
    /**
     * Holds whichever adapter initData picked; stays null in ADD_PHONE_CONTACT mode when
     * phoneContacts is null or empty.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Phone contacts matching the current text in ADD_PHONE_CONTACT mode; emptied and rebuilt on
     * every text change.
     */
    private List<AddPhoneContactAdapterBean> filteredPhoneContacts = new ArrayList<>();
    private TextView searchHadAddText;
    private LinearLayout phoneContactHadAddLayout;
    private static boolean usingPhoneContacts;

    public static final String SEARCH_TYPE_EXTRA = "search_type";

    /**
     * Hands control back to AddPhoneContactV3Activity with result code 10027 and no extras, then
     * closes this screen; it runs when a result row reports a selection change.
     */
    private void returnToAddPhoneContact() {
        Intent it = new Intent(SearchContactActivity.this, AddPhoneContactV3Activity.class);
        setResult(10027, it);
        finish();
    }

    /**
     * Builds the adapter for the current mode and attaches it to the result list; in
     * ADD_PHONE_CONTACT mode it first fills phoneContactHadAddLayout with one inflated row per
     * selected phone contact.
     */
    private void initData() {
        presenter = new SearchContactPresenter(this);

        String logText = "initData: searchType = " + searchType;
        // Intent and request modes share SearchContactAdapter, which is told the mode and starts
        // with searchResults.
        if (searchType == SearchType.INTENT_CONTACT || searchType == SearchType.REQUST_CONTACT) {
            SearchContactAdapter tempAdapter = new SearchContactAdapter(this, searchType);
            tempAdapter.setContacts(searchResults);
            tempAdapter.setAddContactCallBack(this);
            adapter = tempAdapter;
        } else if (searchType == SearchType.ADD_PHONE_CONTACT) {
            // With no phone contacts the already-added header and list are hidden and no adapter
            // is created.
            if (phoneContacts == null || phoneContacts.size() == 0) {
                searchHadAddText.setVisibility(View.GONE);
                phoneContactHadAddLayout.setVisibility(View.GONE);
            } else {
                phoneContactHadAddLayout.removeAllViews();
                int phoneContactNum = 0;
                int lastSelectedIndex = -1;
                // The first pass finds the last selected index, so only that row loses its
                // divider; with selections at indexes 1 and 4, row 4 is bound with isLastData
                // true.
                for (int j = 0; j < phoneContacts.size(); j++) {
                    if (phoneContacts.get(j).isSelected()) {
                        lastSelectedIndex = j;
                    }
                }
                for (int i = 0; i < phoneContacts.size(); i++) {
                    AddPhoneContactAdapterBean contactAdapterBean = phoneContacts.get(i);
                    if (contactAdapterBean.isSelected()) {
                        View view = LayoutInflater.from(this).inflate(R.layout.adapter_add_phone_contact_item, null);
                        bindPhoneContactItem(i == lastSelectedIndex, view, contactAdapterBean);
                        phoneContactHadAddLayout.addView(view);
                        phoneContactNum++;
                    }
                }
                // The header count is the number of selected beans, e.g. three selected rows put 3
                // into the format string; with none selected the visibility calls are skipped.
                if (phoneContactNum > 0) {
                    searchHadAddText.setVisibility(View.VISIBLE);
                    phoneContactHadAddLayout.setVisibility(View.VISIBLE);
                    searchHadAddText.setText(String.format(getString(R.string.string_add_phone_contacts_search), phoneContactNum));
                }

                AddPhoneContactAdapter tempAdapter2;
                tempAdapter2 = new AddPhoneContactAdapter(this);
                // Any selection change in a result row ends the search and returns through
                // returnToAddPhoneContact.
                tempAdapter2.setRefreshCallBack(new AddPhoneContactAdapter.OnRefreshNoteCallBack() {
                    @Override
                    public void onNoteSelectionChanged(boolean isNoteChanged, String userName) {
                        returnToAddPhoneContact();
                    }

                    @Override
                    public void onNotesRefreshed() {

                    }
                });
                // No beans are passed before the first search, and selection is turned off; rows
                // come later from setUnselectedBeans calls in the text watcher.
                tempAdapter2.setUnselectedBeans(null);
                tempAdapter2.setSelectable(false);
                adapter = tempAdapter2;
            }
        } else {
            // Only LOCAL_CONTACT reaches this branch; the adapter shows searchResults and reports
            // add clicks to onAddClicked.
            AddContactWithVpanelAdapter addContactWithVpanelAdapter = new AddContactWithVpanelAdapter();
            addContactWithVpanelAdapter.setContacts(searchResults);
            addContactWithVpanelAdapter.setCallBack(this);
            adapter = addContactWithVpanelAdapter;
        }

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        resultRecyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext(), 1));
        resultRecyclerView.setAdapter(adapter);
    }

    private void bindListeners() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When there is nothing to filter locally (request mode, no local list, or no
                // adapter) and no phone contacts either, typing only enables and recolours the
                // search button for non-empty trimmed text, and the lookup waits for a button
                // press.
                if ((searchType == SearchType.REQUST_CONTACT || localContacts == null || localContacts.isEmpty() || adapter == null) && (phoneContacts == null || phoneContacts.isEmpty())) {
                    String searchContent = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        searchButton.setEnabled(false);
                        searchButton.setTextColor(getResources().getColor(R.color.color_666666));
                    } else {
                        searchButton.setEnabled(true);
                        searchButton.setTextColor(getResources().getColor(R.color.color_ff9300));
                    }
                    return;
                }
                // Unlike the button path this text is not trimmed, so leading or trailing spaces
                // take part in the match.
                String name = editable.toString();
                LogUtil.error("pj--searchContent():name=" + name);
                // Only the list that belongs to the current mode is cleared.
                if (searchType == SearchType.ADD_PHONE_CONTACT) {
                    filteredPhoneContacts.clear();
                } else {
                    searchResults.clear();
                }
                // Empty text leaves the list empty and hides the no-data message instead of
                // showing every contact.
                if (TextUtils.isEmpty(name)) {
                    noDataText.setVisibility(View.GONE);
                    if (adapter instanceof AddPhoneContactAdapter) {
                        ((AddPhoneContactAdapter) adapter).setUnselectedBeans(filteredPhoneContacts);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }

                if (searchType == SearchType.ADD_PHONE_CONTACT) {
                    // A phone contact matches when the text occurs, case-sensitively, in its user
                    // name, display name, memo name or phone number text; containsText counts null
                    // or empty fields as no match.
                    for (AddPhoneContactAdapterBean contactAdapterBean : phoneContacts) {
                        AddressNamePinYinBean contact = contactAdapterBean.getAddressBean();
                        if (containsText(contact.getUserName(), name) ||
                                containsText(contact.getDisplayName(), name) ||
                                containsText(contact.getMemoName(), name) || containsText(contact.getPhoneNumber() + "", name)) {
                            filteredPhoneContacts.add(contactAdapterBean);
                        }
                    }
                    if (filteredPhoneContacts.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                    }
                    if (adapter instanceof AddPhoneContactAdapter) {
                        ((AddPhoneContactAdapter) adapter).setUnselectedBeans(filteredPhoneContacts);
                    }
                } else {
                    // INTENT_CONTACT matches on index text only, while LOCAL_CONTACT checks
                    // pinyin, display name, memo name and user name; typing "li" in local mode
                    // keeps a contact whose pinyin contains li even if no name field does.
                    for (AddressNamePinYinBean contact : localContacts) {
                        if (searchType == SearchType.INTENT_CONTACT
                                && contact.getIndexText().contains(name)) {
                            searchResults.add(contact);
                        } else if (searchType == SearchType.LOCAL_CONTACT
                                && (containsText(contact.getPinyin(), name)
                                || containsText(contact.getDisplayName(), name)
                                || containsText(contact.getMemoName(), name)
                                || containsText(contact.getUserName(), name))) {
                            searchResults.add(contact);
                        }
                    }

                    if (searchResults.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Fills one row of the already-added list: hides the delete and checkbox views and shows the
     * name by memo, then display, then user name.
     */
    private void bindPhoneContactItem(boolean isLastData, View convertView, AddPhoneContactAdapterBean contactAdapterBean) {
        TextView tv_name = convertView.findViewById(R.id.tv_meeting_id);
        View tv_del = convertView.findViewById(R.id.tv_delete);
        View cb_add_phone_contact = convertView.findViewById(R.id.cb_add_phone_contact);
        View iv_ischecked = convertView.findViewById(R.id.iv_checked);
        View view_line = convertView.findViewById(R.id.view_line);
        // The divider is set before the null check, so a bean without an address still gets the
        // right divider but keeps the layout's default name and icons.
        view_line.setVisibility(isLastData ? View.GONE : View.VISIBLE);

        AddressNamePinYinBean contact = contactAdapterBean.getAddressBean();
        if (contact == null) {
            return;
        }
        //优先显示备注名,其次显示名,最后用户名
        String showName;
        if (!TextUtils.isEmpty(contact.getMemoName())) {
            showName = contact.getMemoName();
        } else if (!TextUtils.isEmpty(contact.getDisplayName())) {
            showName = contact.getDisplayName();
        } else {
            showName = contact.getUserName();
        }
        tv_name.setText(showName);
        tv_del.setVisibility(View.INVISIBLE);
        cb_add_phone_contact.setVisibility(View.INVISIBLE);
        // The check mark is hidden only on the row whose user name equals the logged-in session
        // user.
        iv_ischecked.setVisibility(TextUtils.equals(contact.getUserName(), VPanelLoginSession.getUserName()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void readSearchType() {
        if (getIntent() != null) {
            // A missing extra reads as 0; values 0, 1, 3 and 4 pick the four modes, and 2 or any
            // other value falls back to INTENT_CONTACT.
            int searchTypeValue = getIntent().getIntExtra(SEARCH_TYPE_EXTRA, 0);
            if (searchTypeValue == 0) {
                searchType = SearchType.INTENT_CONTACT;
            } else if (searchTypeValue == 1) {
                searchType = SearchType.REQUST_CONTACT;
            } else if (searchTypeValue == 3) {
                searchType = SearchType.LOCAL_CONTACT;
            } else if (searchTypeValue == 4) {
                searchType = SearchType.ADD_PHONE_CONTACT;
            } else {
                //默认是邀请联系人
                searchType = SearchType.INTENT_CONTACT;
            }
        }
    }

    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.et_search_content);
        searchButton = (TextView) findViewById(R.id.tv_search);
        resultRecyclerView = (RecyclerView) findViewById(R.id.rv);
        backButton = (ImageView) findViewById(R.id.iv_back);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        searchHadAddText = findViewById(R.id.search_had_add);
        phoneContactHadAddLayout = findViewById(R.id.ll_phone_contact_had_add);
        // Only request mode searches on a button press; the other modes filter while typing, so
        // the button is hidden for them.
        if (searchType == SearchType.REQUST_CONTACT) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Case-sensitive substring test in which a null or empty source never matches.
     */
    private boolean containsText(String source, String keyword) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return source.contains(keyword);
    }

    /**
     * Must be called before this screen opens in intent or local mode, since the watcher reads
     * only this static field.
     */
    public static void setLocalContacts(List<AddressNamePinYinBean> contacts) {
        localContacts = contacts;
        usingPhoneContacts = false;
    }

    /**
     * Must be called before this screen opens in ADD_PHONE_CONTACT mode; initData builds the
     * already-added list from it.
     */
    public static void setPhoneContacts(List<AddPhoneContactAdapterBean> contacts) {
        phoneContacts = contacts;
        usingPhoneContacts = true;
    }

    @Override
    public void onAddContactSuccess() {
        // Redraws all rows after the presenter reports a successful add.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAddContactFailed() {
        ToastUtil.show(getBaseContext(), getString(R.string.string_add_fail_again));
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            // The result arrives through onSearchContactResult.
            String searchContent = searchEditText.getText().toString().trim();
            LoadingUtil.showLoading(SearchContactActivity.this);
            // The watcher keeps the button disabled while the trimmed text is empty, so an empty
            // query is sent only before the first edit.
            presenter.searchContact(searchContent);
        } else if (v == backButton) {
            // Back reports every selected user name in the phone list, not only those shown by
            // this search, under SELECTED_LIST_BY_SEARCH with result code 10003.
            if (searchType == SearchType.ADD_PHONE_CONTACT && phoneContacts != null) {
                ArrayList<String> selectedList = new ArrayList<>();
                for (AddPhoneContactAdapterBean contactAdapterBean : phoneContacts) {
                    if (contactAdapterBean.isSelected()) {
                        selectedList.add(contactAdapterBean.getAddressBean().getUserName());
                    }
                }
                Intent it = new Intent(SearchContactActivity.this, AddPhoneContactV3Activity.class);
                it.putStringArrayListExtra("SELECTED_LIST_BY_SEARCH", selectedList);
                setResult(10003, it);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // Registered with LoadingUtil here and popped in onDestroy, so the two calls stay paired.
        LoadingUtil.pushActivity(SearchContactActivity.this);
        readSearchType();
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingUtil.popActivity();
        // Nulling the statics drops the lists passed through the setters, so a later opening shows
        // data only if the setters are called again.
        localContacts = null;
        phoneContacts = null;
        if (adapter != null) {
            adapter = null;
        }
        if (searchResults != null) {
            searchResults.clear();
        }
        if (presenter != null) {
            // Cancels outstanding presenter requests from the search and add actions.
            presenter.cancelRequests();
        }
    }

    @Override
    public void onSearchContactResult(List<AddressNamePinYinBean> searchResults) {
        if (searchResults == null || searchResults.isEmpty()) {
            noDataText.setVisibility(View.VISIBLE);
            if (adapter instanceof SearchContactAdapter) {
                ((SearchContactAdapter) adapter).setContacts(new ArrayList<AddressNamePinYinBean>());
            }
        } else {
            noDataText.setVisibility(View.GONE);
            if (adapter instanceof SearchContactAdapter) {
                ((SearchContactAdapter) adapter).setContacts(searchResults);
            }
        }
    }

    @Override
    public void onAddClicked(AddressNamePinYinBean contact) {
        if (presenter != null) {
            LoadingUtil.showLoading(SearchContactActivity.this);
            // Shows the loading indicator, then asks the presenter to add the tapped contact.
            presenter.addContact(getBaseContext(), contact);
        }
    }

    /**
     * The mode decides the adapter, whether the search button shows, and which list the text
     * watcher filters.
     */
    public enum SearchType {
        INTENT_CONTACT,
        REQUST_CONTACT,
        LOCAL_CONTACT,
        ADD_PHONE_CONTACT
    }

}
