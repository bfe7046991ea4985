/*
 * Shows contacts in a RecyclerView, one row per contact, with the contact's index text and an add
 * button whose look depends on the search type and the contact's state. Tapping a name opens a
 * read-only note dialog. In add mode, confirming that dialog or tapping the enabled add button
 * hands the contact to the registered OnAddContactCallBack. The context and search type are fixed
 * at construction, while setContacts swaps the list and redraws every row.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.activity.SearchContactActivity;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.widget.CustomChangeNoteDialog;

import java.util.List;

public class SearchContactAdapter extends RecyclerView.Adapter<SearchContactAdapter.MeetingAddressBookHolder> {

  class MeetingAddressBookHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextView addButton;

    public MeetingAddressBookHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.tv_meeting_id);
      addButton = (TextView) itemView.findViewById(R.id.tv_add);
    }
  }
  /**
   * In INTENT_CONTACT mode the add button is hidden, and the name dialog only confirms without
   * ever calling the add callback.
   */
  private SearchContactActivity.SearchType searchType;
  private Context context;
  private List<AddressNamePinYinBean> contacts;
  private OnAddContactCallBack addContactCallback;

  public interface OnAddContactCallBack {
    void onAddClicked(AddressNamePinYinBean contact);
  }

  /**
   * State 1 gives a grey, disabled "had add" button, and any other state, including the bean's
   * default of -1, gives an enabled orange add button. INVISIBLE rather than GONE keeps the
   * button's space, so rows line up in both modes. A null bean leaves the button as the last row
   * bound to this holder set it.
   */
  private void updateAddButton(final MeetingAddressBookHolder holder, final AddressNamePinYinBean bean) {
    if (searchType == SearchContactActivity.SearchType.INTENT_CONTACT) {
      holder.addButton.setVisibility(View.INVISIBLE);
    } else {
      if (bean != null) {
        if (bean.getState() == 1) {
          holder.addButton.setVisibility(View.VISIBLE);
          holder.addButton.setText(R.string.add_contact_had_add);
          holder.addButton.setTextColor(Color.parseColor("#666666"));
          holder.addButton.setEnabled(false);
        } else {
          holder.addButton.setVisibility(View.VISIBLE);
          holder.addButton.setText(R.string.add_contact_add);
          holder.addButton.setTextColor(Color.parseColor("#ff9300"));
          holder.addButton.setEnabled(true);
        }
      }
    }
  }


  private void bindNameClick(final MeetingAddressBookHolder holder, final AddressNamePinYinBean contact) {
    holder.nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Add mode needs state exactly 0, which is stricter than updateAddButton. A contact with
        // state -1 shows an enabled add button, but its dialog offers only confirm.
        boolean isAdd = searchType != SearchContactActivity.SearchType.INTENT_CONTACT
            && contact != null && contact.getState() == 0;

        String buttonText = isAdd ? context.getResources().getString(R.string.add_contact_add) : context.getResources().getString(R.string.confirm);
        final CustomChangeNoteDialog dialog =
            new CustomChangeNoteDialog(context, contact, true, buttonText) {
              @Override
              protected void onReadOnlyConfirmed() {
                super.onReadOnlyConfirmed();
                // Outside add mode the dialog just runs its own confirm handling, and no callback
                // fires.
                if (!isAdd) {
                  return;
                }

                if (addContactCallback != null) {
                  addContactCallback.onAddClicked(contact);
                }
              }
            };
        dialog.show();
      }
    });
  }

  public List<AddressNamePinYinBean> getContacts() {
    return contacts;
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows, so the adapter can be attached before setContacts is first
    // called.
    return contacts == null ? 0 : contacts.size();
  }

  @Override
  public void onBindViewHolder(final MeetingAddressBookHolder holder, final int position) {
    // No null check is needed here, because this only runs when getItemCount reported at least one
    // row.
    String contactName = contacts.get(position)
        .getIndexText();
    holder.nameView.setText(contactName);
    bindNameClick(holder, contacts.get(position));
    updateAddButton(holder, contacts.get(position));

    // The listener is replaced on every bind, so a reused holder reports its current row. A button
    // disabled for state 1 fires no click.
    holder.addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (addContactCallback != null) {
          addContactCallback.onAddClicked(contacts.get(position));
        }
      }
    });
  }

  @Override
  public MeetingAddressBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_search_contact_item, parent, false);
    return new MeetingAddressBookHolder(view);
  }

  public SearchContactAdapter(Context context, SearchContactActivity.SearchType searchType) {
    this.context = context;
    this.searchType = searchType;
  }

  public void setAddContactCallBack(OnAddContactCallBack addContactCallback) {
    this.addContactCallback = addContactCallback;
  }


  /**
   * Stores the caller's list itself rather than a copy. notifyDataSetChanged then rebinds every
   * visible row.
   */
  public void setContacts(List<AddressNamePinYinBean> contacts) {
    this.contacts = contacts;
    notifyDataSetChanged();
  }

}
