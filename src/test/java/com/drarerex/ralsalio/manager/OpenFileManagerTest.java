package com.drarerex.ralsalio.manager;

import static org.junit.Assert.assertEquals;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.Global;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralsalio.filebroswer.FileBrowserTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenFileManagerTest extends FileBrowserTestSupport {

    /** A PDF of the given number of pages, each holding one picture. */
    private static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(new Rectangle(300, 200));
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 0; i < pages; i++) {
            document.newPage();
            Image image = Image.getInstance(png(300 + i * 10, 200));
            image.scaleToFit(300, 200);
            image.setAbsolutePosition(0, 0);
            document.add(image);
        }
        document.close();
        return out.toByteArray();
    }

    @Test
    public void f2_aPdfIsUploadedConvertedAndOpensOnePagePerImage() throws Exception {
        write(new File(documents(), "slides.pdf"), pdf(2));
        openBrowser(ITEM_OPEN);
        tap("slides.pdf");
        waitUntil("two converted pages, each with its image", () -> {
            int withImage = 0;
            for (Clip clip : Global.getActiveClipManager().getClipGroup().getClips()) {
                withImage += clip.getElements().size();
            }
            return Global.getActiveClipManager().getClipCount() == 3 && withImage == 2;
        });
        for (Clip clip : Global.getActiveClipManager().getClipGroup().getClips()) {
            if (!clip.getElements().isEmpty()) {
                assertEquals(true, new File(clip.getElements().get(0).getElementDataUrl()).isFile());
            }
        }
    }

    @Test
    public void f2_aTypeTheServerCannotConvertAndAFileOver50MbShowTheirMessages() throws Exception {
        write(new File(documents(), "letter.docx"), "plain words, not a document".getBytes());
        try (RandomAccessFile big = new RandomAccessFile(new File(documents(), "big.pdf"), "rw")) {
            big.setLength(51L * 1024 * 1024);
        }
        String invalid = RuntimeEnvironment.getApplication().getString(com.drarerex.ralsalio_en_phone.R.string.error_invalid_content_type);
        openBrowser(ITEM_OPEN);
        tap("letter.docx");
        waitUntil("invalid type message", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, (int) Global.getActiveClipManager().getClipCount());

        openBrowser(ITEM_OPEN);
        tap("big.pdf");
        assertEquals(RuntimeEnvironment.getApplication().getString(com.drarerex.ralsalio_en_phone.R.string.error_convert_max_Size),
                ShadowToast.getTextOfLatestToast());
    }
}
