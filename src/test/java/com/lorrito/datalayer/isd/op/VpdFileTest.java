package com.lorrito.datalayer.isd.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarerex.ralsalio.model.ClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.service.SaveFileService;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.utils.GetThumbsFromVpdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** The board saved as a .vpd file (the save screen's service) opens again with its pages and thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class VpdFileTest {

    @Test
    public void aSavedBoardReopensWithItsPagesAndThumbnail() throws Exception {
        ClipManager board = Global.getActiveClipManager();
        board.clearAllClips();
        Clip first = new Clip(board.getClipGroup());
        board.addClipLimited(first);
        board.setActiveClip(first.getId());
        Stroke stroke = new Stroke();
        stroke.setColor(0xFF102030);
        stroke.addPoint(new Point(10, 20), false);
        stroke.addPoint(new Point(300, 200), true);
        first.addStroke(stroke);
        Clip second = new Clip(board.getClipGroup());
        second.setBackgroundType(2);
        board.addClipLimited(second);

        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        Intent save = new Intent(RuntimeEnvironment.getApplication(), SaveFileService.class)
                .putExtra("save_file_type", 0)
                .putExtra("save_file_folder", "lesson")
                .putExtra("save_file_path", folder.getAbsolutePath())
                .putExtra("save_file_is_local", true);
        Robolectric.buildIntentService(SaveFileService.class, save).create().handleIntent();

        File file = new File(folder, "lesson.vpd");
        ClipGroup pages;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            VpdPackage opened = VpdAccessor.Load(in);
            pages = new ClipGroup(opened, opened.getClipData().getCount());
        }
        assertEquals(2, pages.getClipCount().intValue());
        assertEquals(1, pages.getClipAtIndex(0).getStrokes().size());
        assertEquals(2, pages.getClipAtIndex(1).getBackgroundType().intValue());

        byte[] thumb = GetThumbsFromVpdUtil.getThumbBytes(file);
        assertNotNull(thumb);
        // the first page as a JPEG
        assertTrue(thumb.length > 100 && (thumb[0] & 0xff) == 0xFF && (thumb[1] & 0xff) == 0xD8);
        board.clearAllClips();
    }
}
