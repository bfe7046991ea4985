/*
 * Browser whose only behaviour is creating a new EmailBrowserView on the application context at
 * every getView call; state listeners and path requests are accepted and ignored.
 */
package com.ralsalio.filebroswer.browser;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.base.BaseBrowser;
import com.ralsalio.filebroswer.base.OnFileBrowserStateChangedListener;
import com.ralsalio.filebroswer.view.EmailBrowserView;

public class EmailBrowser extends BaseBrowser<EmailBrowserView> {
    @Override
    public EmailBrowserView getView() {
        return new EmailBrowserView(CloudGlobal.appContext);
    }

    @Override
    public void setStateListener(OnFileBrowserStateChangedListener listener) {
        //intentionally empty
    }

    @Override
    public void openPath(String path) {
        //intentionally empty
    }
}
