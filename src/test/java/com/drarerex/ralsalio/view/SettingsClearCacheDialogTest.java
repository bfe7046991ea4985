package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsClearCacheDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void scansTheFoldersShowsTheSizeAndClearsWhatIsChecked() throws Exception {
        File logs = new File(Environment.getExternalStorageDirectory(), "VpanelLog");
        File log1 = write(new File(logs, "a.log"), 1500);
        File log2 = write(new File(logs, "old/b.log"), 1572);
        File image = write(new File(StorageUtil.getConvertFilesDir(RuntimeEnvironment.getApplication()), "p1.png"), 2048);

        SettingsClearCacheDialog screen = Robolectric.buildActivity(SettingsClearCacheDialog.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.clear_Cache_scaning).getVisibility() == View.GONE);
        TextView clear = screen.findViewById(R.id.sci_clear);
        assertEquals(screen.getString(R.string.btn_cache_Clear, "0KB"), clear.getHint().toString());

        click(screen, R.id.sci_clear);
        assertEquals(screen.getString(R.string.checkItemPlease), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.sci_log);
        assertEquals(screen.getString(R.string.btn_cache_Clear, "3KB"), clear.getHint().toString());
        click(screen, R.id.sci_clear);
        assertFalse(log1.exists() || log2.exists());
        assertTrue(image.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_cache_completed).getVisibility());
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
