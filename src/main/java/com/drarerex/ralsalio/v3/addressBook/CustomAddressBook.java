/*
 * A FrameLayout that inflates a contact RecyclerView, an IndexBar, a hint text view and an
 * empty-state view, then links them. The constructor only inflates and finds views. setAdapter
 * must run before setData, because it creates the layout manager and title decoration that setData
 * and the index bar rely on. setData then shows either the empty view or the index bar, and gives
 * one list to both the sticky title decoration and the index bar.
 */
package com.drarerex.ralsalio.v3.addressBook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.widget.IndexBar;
import com.drarerex.ralsalio.v3.addressBook.decoration.TitleItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CustomAddressBook extends FrameLayout {


  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private IndexBar indexBar;
  private TitleItemDecoration titleDecoration;
  private LinearLayout emptyView;

  public CustomAddressBook(@NonNull Context context) {
    this(context, null);
  }

  private void initViews() {
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.custom_address_book_layout, this, true);
    indexBar = (IndexBar) view.findViewById(R.id.indexBar);
    recyclerView = (RecyclerView) view.findViewById(R.id.rv);
    emptyView = (LinearLayout) view.findViewById(R.id.ll_no_meeting_view);
  }

  /**
   * One LinearLayoutManager serves both the RecyclerView and the IndexBar. The index bar starts
   * with null source data until setData supplies a list.
   */
  public void setAdapter(RecyclerView.Adapter adapter) {
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    titleDecoration = new TitleItemDecoration(getContext(), null);
    recyclerView.addItemDecoration(titleDecoration);

    // The hint view is looked up only here. indexBar is found again by the same id used in
    // initViews.
    TextView tvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
    indexBar = (IndexBar) findViewById(R.id.indexBar);
    indexBar.setHintTextView(tvSideBarHint)//设置HintTextView
        .setNeedCompare(true)//设置是否需要比较
        .setLayoutManager(layoutManager)//设置RecyclerView的LayoutManager
        .setSourceData(null);
  }

  /**
   * Builds sample contacts with only a display name set, so state stays -1. The names mix Latin
   * letters, Chinese characters and a digit string.
   */
  public List<AddressNamePinYinBean> getTestData() {
    List<AddressNamePinYinBean> contacts = new ArrayList<>();
    String[] names = {"A", "测试下B", "C", "DA", "真的EA", "家的FA", "怎么回事HA", "真是的EA", "13100000000", "KA", "TA", "ZA", "XA", "CA"};
    for (int i = 0; i < names.length; i++) {
      AddressNamePinYinBean contact = new AddressNamePinYinBean();
      contact.setDisplayName(names[i]);
      contacts.add(contact);
    }
    return contacts;
  }

  /**
   * For null or empty data, the decoration and index bar keep whatever list they had before, and
   * only visibility changes. Non-empty data needs setAdapter to have run, because titleDecoration
   * is null until then.
   */
  public void setData(List<AddressNamePinYinBean> data) {
    if (data == null || data.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      indexBar.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      indexBar.setVisibility(View.VISIBLE);
      indexBar.invalidate();
      titleDecoration.setData(data);//设置索引吸顶标题数据
      indexBar.setSourceData(data);
    }
  }

  public CustomAddressBook(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Every constructor ends here. afterInit is currently an empty step after inflation.
   */
  public CustomAddressBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
    afterInit();
  }

  private void afterInit() {
  }
}
