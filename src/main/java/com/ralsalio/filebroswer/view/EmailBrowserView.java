/*
 * Inflates the email browser layout into a plain FrameLayout and adds no behaviour of its own. It
 * has only the single-argument constructor, so it must be created in code rather than from XML.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vpanel.filebrowser.R;

public class EmailBrowserView extends FrameLayout {

    public EmailBrowserView(@NonNull Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.email_browser_view, this);
    }
}
