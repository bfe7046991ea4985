/*
 * An about screen on the settings-page base that shows the app version, places a call to a support
 * number, and opens the website, a feedback dialog, and license and privacy pages chosen by system
 * language. Calling needs CALL_PHONE. When that permission is missing, the number is kept in
 * pendingPhone and a permission request is sent. onRequestPermissionsResult places the call once
 * every listed permission is granted. The base class runs findViews before setupData and
 * setupListeners, so the text views are ready when those run.
 */
package com.drarerex.ralsalio.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.dialog.AboutVBardFeedBackWebviewDialog;
import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.SystemUtil;

public class AboutDialog extends BaseSettingsDialog {

  private static final int REQUEST_CALL_PHONE = 101;
  /**
   * The permissions the call button needs; checkCallPermissions and onRequestPermissionsResult
   * both loop over this array.
   */
  private String[] permissions = new String[] {
      Manifest.permission.CALL_PHONE
  };
  private TextView versionText;
  private TextView phoneText;
  /**
   * The number from the last call click, kept so the call can go ahead after the permission prompt
   * returns.
   */
  private String pendingPhone;

  @Override protected int getLayoutId() {
    return R.layout.dialog_about;
  }

  /**
   * Version name and code come from the package manager. If the lookup throws or the name is
   * empty, the view keeps its layout text. With name 2.1 and code 45, the text becomes the version
   * label, then ":2.1", then a new line with "build:45".
   */
  @Override protected void setupData() {
    String versionName = null;
    int versionCode = 0;
    try {
      versionName = getPackageManager().getPackageInfo(
          getPackageName(), 0).versionName;
      versionCode = getPackageManager().getPackageInfo(
          getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(versionName)) {
      versionText.setText(getString(R.string.version_code) + ":" + versionName
          + "\nbuild:" + versionCode);
    }
  }

  @Override protected void setupListeners() {
    // Hiding the next button also clears its click listener through the base class.
    setNextVisible(false);
    setOnBackClickListener(new OnBackClickListener() {
      @Override public void onBackClick() {
        finish();
      }
    });
    getContentContainer().findViewById(R.id.click_service_phone)
        .setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The number is read from the displayed label and trimmed, so a blank label makes the
        // click do nothing.
        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
          return;
        }
        pendingPhone = phone;
        // When this returns false the permission request is already on screen, and the call waits
        // for the result callback.
        if (!checkCallPermissions()) return;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
        AboutDialog.this.startActivity(intent);
      }
    });
    getContentContainer().findViewById(R.id.click_offitial_webset)
        .setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.offitial_webset_url)));
        AboutDialog.this.startActivity(intent);
      }
    });
    getContentContainer().findViewById(R.id.click_online_feedback)
        .setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        DialogFragment dialog = new AboutVBardFeedBackWebviewDialog();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "AboutVBardFeedBackWebviewDialog");
      }
    });
    getContentContainer().findViewById(R.id.click_user_license_agreement)
        .setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String html;
        // The language check picks between two localized agreement pages before the terms dialog
        // opens.
        if (SystemUtil.isChineseLanguage(AboutDialog.this)) {
          html = "https://www.company.example/pages/product/agreement.html";
        } else {
          html = "https://www.company.example/pages/product/agreement_en.html";
        }
        ServiceTermsDialog.launch(AboutDialog.this, html);
      }
    });
    getContentContainer().findViewById(R.id.click_privacy_strategy)
        .setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String html;
        if (SystemUtil.isChineseLanguage(AboutDialog.this)) {
          html = "https://www.company.example/pages/product/law.html";
        } else {
          html = "https://www.company.example/pages/product/law_en.html";
        }
        PrivacyPolicyDialog.start(AboutDialog.this, html);
      }
    });
  }

  /**
   * Grant state is read again from ContextCompat rather than from grantResults, and the call uses
   * the number stored by the click handler.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    boolean result = true;
    for (String permission : this.permissions) {
      if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
        result = false;
      }
    }
    if (result) {
      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+pendingPhone));
      startActivity(intent);
    }
  }

  /**
   * Below API 23 permissions are granted at install, so this returns true without checking. From
   * API 23 on, any missing permission sends one request for the whole array and returns false.
   */
  private boolean checkCallPermissions() {
    boolean result = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
          result = false;
        }
      }
      if (!result) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CALL_PHONE);
      }
    }
    return result;
  }

  @Override protected void findViews() {
    // These lookups search the content container, which the base class has already filled with
    // dialog_about before calling findViews.
    versionText = getContentContainer().findViewById(R.id.tv_version_name);
    phoneText = getContentContainer().findViewById(R.id.phone_num);
  }

  @Override protected String getTitleText() {
    return getString(R.string.settings_about);
  }
}
