/*
 * Shows the logged-in user's contacts in a RecyclerView and runs two remote actions on them:
 * deleting a contact and setting a contact's note. In normal mode a tap on a row opens
 * ContactDetailActivity. A long press reveals a delete icon, and its confirm dialog calls
 * deleteContact. When the request succeeds, the row is dropped from items and the matching local
 * VpanelContact is reset. In check mode each row shows a checkbox whose state is stored on the
 * bean and read back through getSelectedItems. The caller should call cancelRequests when the
 * screen goes away, so that pending responses do not reach the adapter.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.VPanelResponseV3;
import com.drarerex.ralsalio.v3.activity.ContactDetailActivity;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.dialog.DeleteContacterDialog;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CustomChangeNoteDialog;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Both modes share one holder type, and onBindViewHolder rewires the listeners on every bind, so a
 * recycled row never keeps handlers from the other mode.
 */
public class MeetingAddressBookAdapter extends RecyclerView.Adapter<MeetingAddressBookAdapter.MeetingAddressBookHolder> {

    /**
     * The caller's list reference is stored as is, so the removals made in deleteContact also
     * change the list the caller passed to setItems.
     */
    private List<AddressNamePinYinBean> items;

    /**
     * Called after a note change succeeds. openDetail also does nothing until a callback is set.
     */
    public interface OnRefreshNoteCallBack {
        void onNoteRefreshed();
    }

    /**
     * Fired after every checkbox change that is accepted; a refused check does not fire it.
     */
    public interface CheckboxClickListener {
        void onCheckChanged();
    }

    private CheckboxClickListener checkboxListener;
    /**
     * Chooses the branch in onBindViewHolder. Change it through setCheckMode so that every row is
     * rebound.
     */
    private boolean checkMode = false;

    private OnRefreshNoteCallBack refreshCallback;
    /**
     * Each call overwrites the field, so these two hold only the latest request of each kind.
     * Every delete request is also kept in deleteDisposables. cancelRequests disposes all of them.
     */
    private Disposable remarkDisposable;
    private Disposable deleteDisposable;
    private final CompositeDisposable deleteDisposables = new CompositeDisposable();

    /**
     * openDetail casts this to Activity, so the adapter must be built with an Activity context for
     * rows to open.
     */
    private Context context;

    public MeetingAddressBookAdapter(Context context) {
        super();
        this.context = context;
    }


    /**
     * 通过网络请求 删除联系人
     *
     * @param context  context
     * @param userName 联系人的userName
     */
    private void deleteContact(Context context, String userName) {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // items and the views are only touched on the UI thread.
        deleteDisposable = Network.getRetrofit().create(VpanelHttpApiV3.class)
                .deleteContact(VPanelLoginSession.getAccessToken(), userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VPanelResponseV3>() {
                    @Override
                    public void accept(VPanelResponseV3 vPanelResponseV3) throws Exception {
                        LoadingUtil.dismissLoading();
                        // A failed status goes to the shared error handler first. If the handler
                        // does not take it, the code falls through to the else branch below and
                        // shows the delete-failed toast.
                        if (!vPanelResponseV3.isStatus()) {
                            boolean isHandled = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext,
                                    vPanelResponseV3.getErrorCode(), vPanelResponseV3.getError());
                            if (isHandled) {
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        if (vPanelResponseV3 != null && vPanelResponseV3.isStatus()) {

                            String logMessage = "pj--deleteContact(): vPanelResponseV3 = " + vPanelResponseV3.toString();

                            //删除成功

                            AddressNamePinYinBean nameSort = null;
                            // The first bean whose userName matches is removed. Any later
                            // duplicates stay in the list.
                            for (AddressNamePinYinBean bean : items) {
                                if (TextUtils.equals(bean.getUserName(), userName)) {
                                    nameSort = bean;
                                    break;
                                }
                            }
                            if (nameSort != null) {
                                items.remove(nameSort);
                            }
                            notifyDataSetChanged();

                            // 接口返回成功后  更新数据库
                            List<VpanelContact> needUploadList = null;
                            try {
                                // Loads every local contact of the logged-in user. If the query
                                // throws, needUploadList stays null and the database step is
                                // skipped, even though the row has already left the screen.
                                needUploadList = GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().queryBuilder()
                                        .where(VpanelContactDao.Properties.UserId.eq(VPanelLoginSession.getUserId())).build().list();
                            } catch (Exception e) {
                                LogUtil.error("pj---getNeedUploadContacts():e=" + e.getMessage());
                            }
                            if (needUploadList != null && !needUploadList.isEmpty()) {
                                // Only the first local row with the same userName is reset, to
                                // added false and state 0, and is then written back with
                                // insertOrReplace.
                                for (VpanelContact contact : needUploadList) {
                                    if (TextUtils.equals(contact.getUserName(), userName)) {
                                        contact.setAdded(false);
                                        contact.setState(0);
                                        GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().insertOrReplace(contact);
                                        break;
                                    }
                                }
                            }

                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.string_delete_contact_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        // handleHttpError reports whether it already showed something, so the
                        // generic failure toast appears only when it did not.
                        boolean isHandled = VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                        if (!isHandled) {
                            ToastUtil.showToast(context, context.getString(R.string.string_delete_contact_fail));
                        }

                    }
                });
        // Kept in the composite as well, because deleteDisposable is overwritten by the next
        // delete and would lose track of earlier requests.
        deleteDisposables.add(deleteDisposable);
    }

    /**
     * Sends the whole bean as the "ContactInfo" extra. The view argument is not used.
     */
    private void openDetail(int position, View view) {
        if (refreshCallback == null) return;

        Intent i = new Intent(context, ContactDetailActivity.class);
        i.putExtra("ContactInfo", items.get(position));
        ((Activity) context).startActivity(i);

    }

    /**
     * Shows the loading indicator and sends the note. On success it updates the bean's memo name,
     * rebinds all rows and calls refreshCallback, which must be set before this runs.
     */
    private void remarkContact(String remark, AddressNamePinYinBean bean, CustomChangeNoteDialog dialog) {
        //发请求
        LoadingUtil.showLoading(context);
        remarkDisposable = Network.getRetrofit().create(VpanelHttpApiV3.class)
                .remarksContact(VPanelLoginSession.getAccessToken(), bean.getUserName(), remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRequstResultBeanV3>() {
                    @Override
                    public void accept(BaseRequstResultBeanV3 baseRequstResultBeanV3) throws Exception {
                        LoadingUtil.dismissLoading();
                        // A null body counts as a failure and ends here with the note-failed
                        // toast.
                        if (baseRequstResultBeanV3 == null) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.string_note_set_fail));
                            return;
                        } else if (!baseRequstResultBeanV3.isStatus()) {
                            // Only an error that the handler takes dismisses the passed dialog. An
                            // unhandled failure reaches the status check below and shows the
                            // note-failed toast.
                            boolean isHandled = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext,
                                    baseRequstResultBeanV3.getErrorCode(), baseRequstResultBeanV3.getError());
                            if (isHandled) {
                                dialog.dismiss();
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        String logMessage = "pj--remarksContact(): baseRequstResultBeanV3 = " + baseRequstResultBeanV3.toString();

                        if (!baseRequstResultBeanV3.isStatus()) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.string_note_set_fail));
                            return;
                        }

                        ToastUtil.showToast(context, context.getResources().getString(R.string.string_note_set_success));
                        bean.setMemoName(remark);
                        notifyDataSetChanged();
                        refreshCallback.onNoteRefreshed();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        // Network errors show no toast of their own here; the message is left to
                        // the shared handler.
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                    }
                });
    }

    public CheckboxClickListener getCheckboxListener() {
        return checkboxListener;
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, the list is null and the adapter shows zero rows.
        return null == items ? 0 : items.size();
    }

    public List<AddressNamePinYinBean> getItems() {
        return items;
    }

    /**
     * Builds a new list from items.get(i).copy() results whose selected flag is set, so setItems
     * must have been called first.
     */
    public List<AddressNamePinYinBean> getSelectedItems() {
        List<AddressNamePinYinBean> list = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            AddressNamePinYinBean itemData = items.get(i).copy();
            if (itemData.isSelected()) {
                list.add(itemData);
            }
        }

        return list;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    @Override
    public void onBindViewHolder(final MeetingAddressBookHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The bean's index text is used as the visible label of the row.
        final String contactName = items.get(position).getIndexText();
        holder.meetingIdView.setText(contactName);

        if (isCheckMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is cleared before setChecked, so a recycled holder does not fire a
            // stale handler while its state is restored.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(items.get(position).isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The selected count is taken before this change. When four are already
                    // selected, a fifth is refused. The logged-in user can never pick themselves,
                    // and a refused box is unchecked again. Unchecking is always allowed.
                    if (isChecked && (getSelectedItems().size() >= 4 || VPanelLoginSession.getUserId().equals(items.get(position).getUserName()))) {
                        ToastUtil.showToast(context, "error");
                        // Unchecking fires this same listener again with isChecked false. That
                        // takes the else branch and stores false on the bean.
                        holder.checkBox.setChecked(false);
                    } else {
                        // The state is stored on the bean rather than the view, so it survives
                        // recycling and comes back on the next bind.
                        items.get(position).setSelected(isChecked);
                        if (checkboxListener != null) checkboxListener.onCheckChanged();
                    }
                }
            });
        } else {
            // Normal mode: the checkbox is hidden, and the delete icon is hidden again on every
            // bind until a long press.
            holder.meetingIdView.setOnClickListener((view) -> openDetail(position, view));
            holder.checkBox.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.INVISIBLE);
            // Returning true consumes the long press, so the click that opens the detail screen
            // does not also fire.
            holder.meetingIdView.setOnLongClickListener(view -> {
                holder.deleteView.setVisibility(View.VISIBLE);
                return true;
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteContacterDialog deleteContacterDialog = new DeleteContacterDialog(context) {
                        @Override
                        public void onConfirmClick() {
                            super.onConfirmClick();
                            // Uses the position captured at bind time. notifyDataSetChanged after
                            // a removal rebinds every row, so the captured positions are
                            // refreshed.
                            deleteContact(view.getContext(), items.get(position).getUserName());
                        }
                    };
                    deleteContacterDialog.show();
                }
            });
        }
    }

    @Override
    public MeetingAddressBookHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_meeting_contacter_item, viewGroup, false);
        return new MeetingAddressBookHolder(view);
    }

    /**
     * Disposes the latest delete and clears the composite, which disposes every delete still held
     * in it, then disposes the latest note request.
     */
    public void cancelRequests() {
        if (deleteDisposable != null && !deleteDisposable.isDisposed()) {
            deleteDisposable.dispose();
        }
        deleteDisposables.clear();
        if (remarkDisposable != null && !remarkDisposable.isDisposed()) {
            remarkDisposable.dispose();
        }
    }

    public void setCheckboxListener(CheckboxClickListener listener) {
        this.checkboxListener = listener;
    }

    /**
     * Every row is rebound so that it switches between the checkbox layout and the click and
     * long-press layout.
     */
    public void setCheckMode(boolean mode) {
        this.checkMode = mode;
        notifyDataSetChanged();
    }

    public void setRefreshCallback(OnRefreshNoteCallBack refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * The list is stored by reference and every row is redrawn.
     */
    public void setItems(List<AddressNamePinYinBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the label, delete icon and checkbox once per inflated row.
     */
    class MeetingAddressBookHolder extends RecyclerView.ViewHolder {
        private TextView meetingIdView;
        private CheckBox checkBox;
        private ImageView deleteView;

        public MeetingAddressBookHolder(View itemView) {
            super(itemView);
            meetingIdView = (TextView) itemView.findViewById(R.id.tv_meeting_id);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_contract_check);
        }
    }
}
