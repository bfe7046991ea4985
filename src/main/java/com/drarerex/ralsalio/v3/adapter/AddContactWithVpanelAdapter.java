/*
 * Renders a list of phone contacts, each with an optional VPANEL name line and an action label
 * whose text, color, visibility and tap behavior depend on the contact's state code. setContacts
 * stores the given list reference and redraws every row. setCallBack registers the listener that
 * receives taps on contacts in state 0. Tapping a contact in state -2 opens a confirmation dialog;
 * confirming it opens an SMS compose screen addressed to that contact, prefilled with an
 * invitation text that includes the logged-in user's nickname.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.view.ConfirmDialog;

import java.util.List;

public class AddContactWithVpanelAdapter extends RecyclerView.Adapter<AddContactWithVpanelAdapter.AddContactWithVpanelViewHolder> {

    /**
     * Null until setContacts is called; getItemCount reports 0 in that case, so onBindViewHolder
     * is never reached with a null list.
     */
    private List<AddressNamePinYinBean> contacts;

    class AddContactWithVpanelViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView vpanelView;
        private TextView actionView;

        public AddContactWithVpanelViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_user_name);
            vpanelView = itemView.findViewById(R.id.tv_vpanel_name);
            actionView = itemView.findViewById(R.id.tv_action);
        }
    }

    public interface OnAddContactCallBack {
        void onAddClicked(AddressNamePinYinBean contact);
    }

    /**
     * Read when the label is tapped, not when the row is bound, so a callback set after binding
     * still receives clicks.
     */
    private OnAddContactCallBack callback;

    /**
     * Every visible case sets VISIBLE again because holders are recycled: a row that was bound as
     * -1 left the label INVISIBLE. A state outside the four cases changes nothing, so the label
     * keeps whatever text, color and visibility the recycled holder last had.
     */
    private void bindActionButton(AddContactWithVpanelViewHolder holder, AddressNamePinYinBean contact) {
        if (contact == null) {
            return;
        }
        // 1: already added, 0: not added, -2: not registered, -1: unknown
        switch (contact.getState()) {
            case 1:

                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.add_contact_had_add);
                holder.actionView.setTextColor(Color.parseColor("#ff9300"));
                break;
            case 0:

                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.add_contact_add);
                holder.actionView.setTextColor(Color.parseColor("#ff9300"));
                break;
            case -2:
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.add_contact_invite_register);
                holder.actionView.setTextColor(Color.parseColor("#666666"));
                break;
            case -1:
                holder.actionView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public AddContactWithVpanelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_list_with_vpanel_item, parent, false);
        return new AddContactWithVpanelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AddContactWithVpanelViewHolder holder, int position) {
        final AddressNamePinYinBean contact = contacts.get(position);
        holder.nameView.setText(contact.getConstactName());
        String vpanelName = contact.getDisplayName();

        // Null or empty names use GONE rather than INVISIBLE, so the line takes no space and the
        // row shrinks.
        if (TextUtils.isEmpty(vpanelName)) {
            holder.vpanelView.setVisibility(View.GONE);
        } else {
            holder.vpanelView.setVisibility(View.VISIBLE);
            holder.vpanelView.setText("VPANEL：" + vpanelName);
        }

        bindActionButton(holder, contact);
        // A new listener is set on every bind and replaces the one left by the previous contact on
        // a recycled holder. The captured contact is the one bound at this position.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time. States 1 and -1 fall through and do nothing.
                // State 0 does nothing if no callback has been registered.
                if (contact == null) {
                    // nothing
                } else if (contact.getState() == 0 && callback != null) {
                    callback.onAddClicked(contact);
                } else if (contact.getState() == -2) {
                    new ConfirmDialog(v.getContext(), v.getContext().getString(R.string.string_send_ems_for_register)) {
                        @Override
                        public void onConfirmClick() {
                            // super.onConfirmClick runs first, then the invitation is prepared and
                            // the compose screen is launched.
                            super.onConfirmClick();
                            // The long number goes straight into the URI, e.g. 5551234 becomes
                            // "smsto:5551234"; leading zeros of a stored number would not survive
                            // as a long.
                            long sendPhoneNumber = contact.getPhoneNumber();
                            // The resource string supplies the message template, and the nickname
                            // fills its first placeholder.
                            String sendStr = String.format(getContext()
                                    .getResources().getString(R.string.string_send_ems_content),
                                    VPanelLoginSession.getNickName());
                            Intent sendIntent = new Intent();
                            //设置intent的Action属性
                            sendIntent.setAction(Intent.ACTION_SENDTO);
                            //设置短信内容
                            sendIntent.setData(Uri.parse("smsto:" + sendPhoneNumber));
                            // "sms_body" is the extra that SMS apps read as the prefilled message
                            // text.
                            sendIntent.putExtra("sms_body", sendStr);
                            //跳转
                            v.getContext().startActivity(sendIntent);
                        }
                    }.show();
                }
            }
        });
    }

    public void setCallBack(OnAddContactCallBack callback) {
        this.callback = callback;
    }

    public void setContacts(List<AddressNamePinYinBean> contacts) {
        this.contacts = contacts;
        // Rebinds every row, since the whole list reference may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }
}
