/*
 * Screen with two entry points for adding a contact. A tap on the phone-contacts area asks for
 * READ_CONTACTS and opens PhoneContactV3Activity only if it is granted. A tap on the search area
 * opens SearchContactActivity in search mode 1. Each area's clicks pass through a one-second
 * throttle before reaching the main thread, so fast repeated taps start one action.
 */
package com.drarerex.ralsalio.v3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class AddContactV3Activity extends BaseActivity {

    /**
     * Lint's CheckResult warning is silenced because the subscribe calls below drop the Disposable
     * they return.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        //开始搜索
        View mViewStartSearch = findViewById(R.id.mViewStartSearch);
        CustomAppBar customAppBar = findViewById(R.id.customAppBar);
        //使用手机通讯录
        View addContactBg = findViewById(R.id.view_add_contact_bg);
        // Back closes this screen; confirm does nothing here.
        customAppBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override
            public void onBack() {
                AddContactV3Activity.this.finish();
            }

            @Override
            public void onConfirm() {
            }
        });
        //添加手机通讯录
        RxView.clicks(addContactBg).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // throttleFirst lets only the first click in each 1000 ms window through.
                        // For example, taps at 0, 400 and 1200 ms give requests at 0 and 1200 ms.
                        // A new RxPermissions is built on every click that passes.
                        RxPermissions rxPermission = new RxPermissions(AddContactV3Activity.this);
                        rxPermission.request(Manifest.permission.READ_CONTACTS)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        // True means READ_CONTACTS is granted; otherwise a toast
                                        // explains the permission is needed and nothing opens.
                                        if (aBoolean) {
                                            Intent intent = new Intent(AddContactV3Activity.this, PhoneContactV3Activity.class);
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.showToast(AddContactV3Activity.this,getString(R.string.add_contact_permission));
                                        }
                                    }
                                });
                    }
                });
        //开始搜索
        RxView.clicks(mViewStartSearch)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // search_type 1 is the mode sent from this screen; the phone-contact
                        // screen sends 4 to the same activity.
                        Intent intent = new Intent(getBaseContext(), SearchContactActivity.class);
                        intent.putExtra("search_type", 1);
                        startActivity(intent);
                    }
                });
    }
}
