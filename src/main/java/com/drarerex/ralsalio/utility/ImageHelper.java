/*
 * Loads a file as a Drawable. A file ending in .vpd is read as a package through VpdAccessor, and
 * its first clip is rendered at screen size on the active manager's clip group. Any other file is
 * read as bytes and decoded as an image.
 */
package com.drarerex.ralsalio.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarerex.ralsalio.board.ImageCache;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.lorrito.datalayer.isd.op.VpdAccessor;
import com.lorrito.datalayer.isd.op.VpdPackage;

import java.io.File;
import java.io.RandomAccessFile;

public class ImageHelper {
    public static Drawable loadFileDrawable( File file) {
        Bitmap bitmap = null;

        // The suffix check is case-sensitive, so a name ending in ".VPD" takes the byte-decoding
        // path.
        if(file.getName().endsWith(".vpd")) {
            RandomAccessFile raf = null;
            try {
                String path = file.getAbsolutePath();
                VpdPackage vpp = null;
                raf = new RandomAccessFile(path, "r");
                vpp = VpdAccessor.Load(raf);

                // A package that fails to load gives null instead of a drawable.
                if (vpp == null)
                {
                    return null;
                }
                // Vpd文件
                //文件包含片段>=1,显示第一个片段的图片,文件不包含片段,显示一个空白的图片.
                if(vpp.getClipData().getCount()>0){
                    Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
                    clip.reloadData(vpp.getClipData().get(0));
                    // The clip is tied to the active manager's clip group before its data is
                    // reloaded and rendered.
                    bitmap = clip.getBitmap(Screen.screenWidth, Screen.screenHeight, 200, 100);
                }
            } catch (Exception e) {
                // Any exception while loading or rendering gives null; the finally block still
                // closes the file, and any error from close is ignored.
                return null;
            } finally {
                if (raf != null) {
                    try { raf.close(); } catch (Exception ignored) { }
                }
            }
        }else {
            byte[] data = ImageCache.readFileBytes(file.getPath());
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }


        // A package with no clips, or bytes BitmapFactory cannot decode, leaves bitmap null, and a
        // BitmapDrawable wrapping null is still returned.
        return new BitmapDrawable(bitmap);
    }
}
