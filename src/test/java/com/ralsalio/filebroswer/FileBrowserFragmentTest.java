package com.ralsalio.filebroswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_en_phone.R;
import com.drarerex.ralsalio_phone.db.FtpInfo;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.lorrito.datalayer.isd.op.VpdAccessor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest extends FileBrowserTestSupport {

    @Test
    public void f1_browseSearchAndOpenAnImageAndAVpdOntoTheBoard() throws Exception {
        write(new File(documents(), "photo.png"), png(200, 100));
        write(new File(documents(), "notes.txt"), "hidden".getBytes());
        write(new File(documents(), "sub/inner.png"), png(50, 50));
        ClipGroup group = new ClipGroup(320, 480);
        Clip first = new Clip(group);
        group.addClip(first);
        group.addClip(new Clip(group));
        group.setActiveClipId(first.getId());
        try (FileOutputStream out = new FileOutputStream(new File(documents(), "two.vpd"))) {
            VpdAccessor.getInstance().Save(out, group.getIsdPackage(), png(32, 32));
        }

        File usb = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "usb0");
        write(new File(usb, "stick.png"), png(40, 40));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb0", usb, "USB", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());

        openBrowser(ITEM_OPEN);
        row("photo.png");
        assertFalse(shows("notes.txt"));
        // A mounted removable volume is listed beside local storage.
        tap("USB1");
        row("stick.png");
        tap(activity.getString(R.string.local_storage));
        row("photo.png");
        // A folder opens in place; back returns to its parent.
        tap("sub");
        row("inner.png");
        assertFalse(shows("photo.png"));
        browser.getView().findViewById(R.id.iv_path_back).performClick();
        row("photo.png");
        // Thumbnail mode shows the same files in a grid.
        browser.getView().findViewById(R.id.rb_file_list_thumbnail).performClick();
        RecyclerView list = browser.getView().findViewById(R.id.file_list_recycler_view);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        browser.getView().findViewById(R.id.rb_file_list_thumbnail).performClick();
        // A name search lists the matches below the current folder.
        ((EditText) browser.getView().findViewById(R.id.edt_search)).setText("inner");
        browser.getView().findViewById(R.id.tv_file_search).performClick();
        row("inner.png");
        assertFalse(shows("photo.png"));
        browser.getView().findViewById(R.id.iv_search_file_clear).performClick();
        row("photo.png");

        tap("photo.png");
        waitUntil("image element", () -> clip().getElements().size() == 1);
        assertTrue(browser.isRemoving() || browser.getDialog() == null || !browser.getDialog().isShowing());

        openBrowser(ITEM_OPEN);
        tap("two.vpd");
        waitUntil("pages of the .vpd", () -> Global.getActiveClipManager().getClipCount() == 3);
    }

    @Test
    public void f6_tappingTheSearchLabelInThePathKeepsTheResults() throws Exception {
        write(new File(documents(), "photo.png"), png(20, 20));
        openBrowser(ITEM_OPEN);
        row("photo.png");
        ((EditText) browser.getView().findViewById(R.id.edt_search)).setText("photo");
        browser.getView().findViewById(R.id.tv_file_search).performClick();
        // The path bar scrolls sideways to the search label after the folders.
        RecyclerView path = browser.getView().findViewById(R.id.rcv_path);
        path.scrollToPosition(path.getAdapter().getItemCount() - 1);
        tap("Search \"photo\"");
        row("photo.png");
    }

    @Test
    public void f5_ftpEntryListsTheSavedServersAndEmailShowsItsView() throws Exception {
        GreenDaoManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getFtpInfoDao()
                .insert(new FtpInfo(null, "ftp.example", 21, "anna", "secret"));
        openBrowser(ITEM_OPEN);
        tap("FTP");
        row("anna@ftp.example:21");
        tap("Email");
        android.view.ViewGroup list = browser.getView().findViewById(R.id.fl_file_list);
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof com.ralsalio.filebroswer.view.EmailBrowserView);
    }
}
