/*
 * bindItem only writes the contact's display name into the tv_username view of each row. The list
 * and layout id are passed unchanged to RCommAdapter.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.bean.ContactsBean;

import java.util.List;

public class VideoCallContactAdapter extends RCommAdapter<ContactsBean> {

  public VideoCallContactAdapter(List<ContactsBean> rCommonDatas, int layoutId) {
    super(rCommonDatas, layoutId);
  }

  @Override public void bindItem(RCViewHolder holder, int position, ContactsBean contactsBean) {
    TextView username = (TextView) holder.findView(R.id.tv_username);
    username.setText(contactsBean.getDisplayName());
  }


}
