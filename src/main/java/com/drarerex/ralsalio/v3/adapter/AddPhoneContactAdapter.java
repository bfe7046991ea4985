/*
 * Shows contacts as rows backed by AddPhoneContactAdapterBean wrappers. A selected row shows a
 * delete icon, a check mark, or no icon; an unselected row shows a toggle box. Toggling a row
 * flips its box, records the choice as preselected, adds or removes the contact in the static
 * selectedContacts list, and reports the change through OnRefreshNoteCallBack. Delete marks the
 * bean unselected, drops the contact from the static allContacts list and asks the host to
 * refresh. Both static lists are shared by every instance and by the static getters until clearAll
 * or clearSelected empties them.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddPhoneContactAdapterBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.widget.CustomChangeNoteDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPhoneContactAdapter extends RecyclerView.Adapter<AddPhoneContactAdapter.MeetingAddressBookHolder> {
    /**
     * Never reassigned: each setter clears it and refills it in place, so the list returned by
     * getBeans follows later changes.
     */
    private List<AddPhoneContactAdapterBean> beans = new ArrayList<>();
    /**
     * Static, so selections made in one adapter instance are visible to every other instance and
     * to getSelectedContacts.
     */
    private static List<AddressNamePinYinBean> selectedContacts = new ArrayList<>();
    private static List<AddressNamePinYinBean> allContacts = new ArrayList<>();
    /**
     * When true, selected rows show a check mark instead of a delete icon.
     */
    private boolean readOnly;
    /**
     * Controls whether unselected rows show their toggle box; it has no effect on selected rows.
     */
    private boolean selectable = true;
    /**
     * Used only to build the note dialog opened by tapping a contact's name.
     */
    private Context context;
    private OnRefreshNoteCallBack refreshCallBack;

    class MeetingAddressBookHolder extends RecyclerView.ViewHolder {
        private TextView meetingIdView;
        private String meetingId;
        private ImageView checkedIcon;
        private ImageView deleteIcon;
        private ImageView selectBox;
        private FrameLayout rootView;

        public MeetingAddressBookHolder(View itemView) {
            super(itemView);
            meetingIdView = (TextView) itemView.findViewById(R.id.tv_meeting_id);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            deleteIcon = itemView.findViewById(R.id.tv_delete);
            selectBox = itemView.findViewById(R.id.cb_add_phone_contact);
            rootView = itemView.findViewById(R.id.fl_root_view);
        }
    }

    public AddPhoneContactAdapter(Context context) {
        this.context = context;
    }

    public void setRefreshCallBack(OnRefreshNoteCallBack callBack) {
        this.refreshCallBack = callBack;
    }

    public interface OnRefreshNoteCallBack {
        void onNoteSelectionChanged(boolean checked, String userName);

        void onNotesRefreshed();
    }

    /**
     * Does not notify; the new mode shows only as rows are rebound, unlike setBeansWithMode, which
     * refreshes.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;

    }


    /**
     * Each bind method sets all three icons, so a recycled holder never keeps an icon from the
     * state it was last bound in.
     */
    public void bindSelectableState(MeetingAddressBookHolder holder) {
        holder.checkedIcon.setVisibility(View.INVISIBLE);
        holder.deleteIcon.setVisibility(View.INVISIBLE);

        if (selectable) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.INVISIBLE);
        }
    }

    public void bindAddState(MeetingAddressBookHolder holder) {
        holder.checkedIcon.setVisibility(View.INVISIBLE);
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.selectBox.setVisibility(View.INVISIBLE);
    }

    public void bindMarkedState(MeetingAddressBookHolder holder) {
        holder.checkedIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setVisibility(View.INVISIBLE);
        holder.selectBox.setVisibility(View.INVISIBLE);
    }

    public void bindHiddenState(MeetingAddressBookHolder holder) {
        holder.checkedIcon.setVisibility(View.INVISIBLE);
        holder.deleteIcon.setVisibility(View.INVISIBLE);
        holder.selectBox.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the static list's contents with the result of copy() for each item, rather than
     * with the passed objects. An empty input leaves allContacts empty and returns without
     * redrawing.
     */
    public void setAllContacts(List<AddressNamePinYinBean> contacts) {
        if (allContacts == null) {
            allContacts = new ArrayList<>();
        }

        allContacts.clear();

        for (AddressNamePinYinBean item : contacts) {
            allContacts.add(item.copy());
        }
        if (allContacts.size() == 0) {
            return;
        }

        if (beans == null) {
            return;
        }
        List<AddPhoneContactAdapterBean> unselectedBeans = new ArrayList<>();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public List<AddPhoneContactAdapterBean> getBeans() {
        return beans;
    }

    @Override
    public void onBindViewHolder(final MeetingAddressBookHolder holder, final int position) {
        final AddressNamePinYinBean contact = beans.get(position).getAddressBean();
        String text = contact.getIndexText();
        holder.meetingIdView.setText(text);
        holder.meetingId = contact.getUserName();
        // Tapping the name text opens the note dialog for this contact. This works whatever the
        // row's selection state is.
        holder.meetingIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomChangeNoteDialog dialog = new CustomChangeNoteDialog(context, contact, true);
                dialog.show();
            }
        });

        if (beans.get(position).isSelected()) {
            // Selected rows clear the root listener, so a holder recycled from an unselected row
            // no longer toggles.
            holder.rootView.setOnClickListener(null);

            String memberId = contact.getUserName();
            String myUserId = VPanelLoginSession.getUserId();

            // The logged-in user's own row shows none of the three icons, so it offers no delete.
            if (TextUtils.equals(memberId, myUserId)) {
                bindHiddenState(holder);
            } else if (readOnly) {
                bindMarkedState(holder);
            } else {
                bindAddState(holder);
                // Acts only if a refresh callback is set. The bean is looked up by the position
                // captured at bind time. Only the first allContacts entry with the same userName
                // is removed, matched case-sensitively. The loop breaks right after the removal so
                // iteration does not continue over the modified list. The adapter does not notify
                // itself; onNotesRefreshed is the only signal.
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshCallBack != null) {
                            AddPhoneContactAdapterBean bean = beans.get(position);
                            bean.setPreSelected(false);
                            bean.setSelected(false);
                            for (AddressNamePinYinBean item : allContacts) {
                                if (TextUtils.equals(bean.getAddressBean().getUserName(), item.getUserName())) {
                                    allContacts.remove(item);
                                    break;
                                }
                            }
                            refreshCallBack.onNotesRefreshed();
                        }
                    }
                });
            }

        } else {
            LogUtil.error("pj--position=" + position + "---" + beans.get(position));
            bindSelectableState(holder);
            // The box is restored from the bean's preSelected flag, so a scrolled-away row shows
            // its pending choice again when it is rebound.
            holder.selectBox.setSelected(beans.get(position).getPreSelected());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemToggled(holder, position);
                }
            });
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemToggled(holder, position);
                }
            });
        }
    }

    /**
     * The box's selected flag drives everything: it is flipped first and then copied to the bean,
     * the static list and the callback. Example: an unchecked box is tapped, so it becomes true,
     * preSelected becomes true, the contact is added to selectedContacts, and
     * onNoteSelectionChanged(true, userName) fires.
     */
    private void onItemToggled(@NonNull MeetingAddressBookHolder holder, int position) {

        holder.selectBox.setSelected(!holder.selectBox.isSelected());
        AddPhoneContactAdapterBean bean = beans.get(position);
        bean.setPreSelected(holder.selectBox.isSelected());
        updateSelection(bean.getAddressBean().getUserName(), holder.selectBox.isSelected());
        if (refreshCallBack != null) {
            refreshCallBack.onNoteSelectionChanged(holder.selectBox.isSelected(), bean.getAddressBean().getUserName());
        }
    }

    /**
     * An empty userName is ignored. Checking adds the address of the first bean whose userName
     * matches ignoring case. Unchecking removes the first matching entry from selectedContacts,
     * also ignoring case; the removal happens after the loop so the list is not changed during
     * iteration.
     */
    private void updateSelection(String userName, boolean check) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        if (check) {
            //Find the selected AddressNamePinYinBean.
            if (beans == null) {
                return;
            }
            for (AddPhoneContactAdapterBean bean : beans) {
                if (bean.getAddressBean().getUserName().equalsIgnoreCase(userName)) {
                    selectedContacts.add(bean.getAddressBean());
                    break;
                }
            }
        } else {
            //Remove the AddressNamePinYinBean.
            AddressNamePinYinBean result = null;
            for (AddressNamePinYinBean item : selectedContacts) {
                if (item.getUserName().equalsIgnoreCase(userName)) {
                    result = item;
                    break;
                }
            }

            if (result != null) {
                selectedContacts.remove(result);
            }
        }
    }

    /**
     * Returns the live static list itself, so callers see, and can change, the shared selection.
     */
    public static List<AddressNamePinYinBean> getSelectedContacts() {
        return selectedContacts;
    }

    public static List<AddressNamePinYinBean> getAllContacts() {
        return allContacts;
    }

    /**
     * 清除选择的联系人和所有联系人
     */
    public static void clearAll() {
        selectedContacts.clear();
        allContacts.clear();
    }

    /**
     * 清除选择的联系人
     */
    public static void clearSelected() {
        selectedContacts.clear();
    }


    @NonNull
    @Override
    public MeetingAddressBookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_phone_contact_item, parent, false);
        MeetingAddressBookHolder holder = new MeetingAddressBookHolder(v);
        // Hides the box at creation when the adapter is not selectable; bindSelectableState sets
        // the box again on each bind of an unselected row.
        if (!selectable) {
            holder.selectBox.setVisibility(View.INVISIBLE);
        }
        return holder;
    }

    /**
     * Each contact is wrapped in a fresh bean with its default flags, so any earlier selected or
     * preselected state on the rows is dropped.
     */
    public void setContacts(List<AddressNamePinYinBean> contacts) {
        beans.clear();

        for (AddressNamePinYinBean item : contacts) {
            AddPhoneContactAdapterBean bean = new AddPhoneContactAdapterBean();
            bean.setAddressBean(item);
            beans.add(bean);
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps only the beans not marked selected, reusing the same bean objects. A null list leaves
     * the adapter empty but still redraws.
     */
    public void setUnselectedBeans(List<AddPhoneContactAdapterBean> contacts) {
        beans.clear();

        if (contacts == null) {
            notifyDataSetChanged();
            return;
        }

        for (AddPhoneContactAdapterBean item : contacts) {
            if (item.isSelected()) {
                continue;
            }

            beans.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Notifies so that existing rows rebind and show or hide their boxes.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    /**
     * Sets the mode and the content together with a single redraw. The given beans are added as
     * they are, with no filtering on their selected flag.
     */
    public void setBeansWithMode(List<AddPhoneContactAdapterBean> beans, boolean readOnly) {
        this.beans.clear();
        this.readOnly = readOnly;

        if (beans == null) {
            notifyDataSetChanged();
            return;
        }

        this.beans.addAll(beans);
        notifyDataSetChanged();
    }
}
