/*
 * Writes a crash-time backup of the active board: the active clip group's VpdPackage is saved
 * through VpdAccessor together with a JPEG thumbnail of the first clip drawn over its background,
 * into backup.vpd in the cache path's backup folder. getBackupFile and hasBackup rebuild the same
 * path so callers can check for a readable backup later. CrashHandler calls backup from its crash
 * path.
 */
package com.brivanex.ralsalio_phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.lorrito.datalayer.isd.op.VpdAccessor;
import com.lorrito.datalayer.isd.op.VpdPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CrashVpdKeeper {
	private final static String BACKUP_FILE_NAME = "backup.vpd";
	private static CrashVpdKeeper instance;

	private CrashVpdKeeper() {

	}

	public static CrashVpdKeeper getInstance() {
		if (instance == null) {
			synchronized (CrashVpdKeeper.class) {
				instance = new CrashVpdKeeper();
			}
		}
		return instance;
	}

	/**
	 * Uses Screen.screenWidth and screenHeight as set at startup; if either is 0, createBitmap
	 * throws and the catch leaves nothing written.
	 */
	private void backupVpd(Context context) {
		VpdPackage isdPackage = Global.getActiveClipManager().getClipGroup().getIsdPackage();
		FileOutputStream backupFileOutputStream = null;
		String basePath = StorageUtil.getCachePath(context);
		File backupDir = new File(basePath + "/backup");
		if (!backupDir.exists()) {
			backupDir.mkdir();
		}
		File backupVpdFile = new File(backupDir, BACKUP_FILE_NAME);
		ByteArrayOutputStream thumbByteArrayOutputStream = null;
		try {
			// The stream is opened only after the clip check, so with no first clip the previous
			// backup.vpd remains.
			VpdAccessor instance = VpdAccessor.getInstance();
			instance.setOnVpdSaveFileProgressListener(null);
			// A full-screen ARGB_8888 bitmap takes 4 bytes per pixel, e.g. 1080 x 1920 is
			// 8,294,400 bytes; it is recycled once compressed.
			Bitmap maxBitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight,
					Bitmap.Config.ARGB_8888);
			Clip clip = Global.getActiveClipManager().getClipAt(0);

			int backgroundType = BoardBackgroundCreator.BackgroundType.DARK_LINE.value();
			// without a first clip nothing is drawn or saved
			if (clip != null) {
				backgroundType = clip.getBackgroundType();
				Drawable boardBackgroundDrawable = BoardBackgroundCreator.createBoardBackgroundDrawable(
						context, Screen.screenWidth, Screen.screenHeight, backgroundType);

				BoardBackgroundCreator.drawDrawableToBitmap(maxBitmap, boardBackgroundDrawable);
				Global.getActiveClipManager().getClipAt(0)
						.getBitmapV2(maxBitmap, Screen.screenWidth, Screen.screenHeight,
								Screen.screenWidth, Screen.screenHeight);
				thumbByteArrayOutputStream = new ByteArrayOutputStream();
				// JPEG at quality 50; the bitmap is released only when compression succeeds.
				if (maxBitmap.compress(Bitmap.CompressFormat.JPEG, 50, thumbByteArrayOutputStream)) {
					thumbByteArrayOutputStream.flush();
					maxBitmap.recycle();
					maxBitmap = null;
					System.gc();
				}
				byte[] thumb = thumbByteArrayOutputStream.toByteArray();
				backupFileOutputStream = new FileOutputStream(backupVpdFile);
				// The thumbnail is passed as the only element of a one-entry array of byte arrays.
				instance.Save(backupFileOutputStream, isdPackage, new byte[][] { thumb });
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// A non-null stream means the file was already created, so the partly written backup
			// is removed rather than left for hasBackup to find.
			if (backupFileOutputStream != null) {
				backupVpdFile.delete();
			}
		}
		finally {
			try {
				if (backupFileOutputStream != null) {
					backupFileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (thumbByteArrayOutputStream != null) {
					thumbByteArrayOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	File getBackupFile(Context context){
		String basePath = StorageUtil.getCachePath(context);
		File backupDir = new File(basePath + "/backup");
		return new File(backupDir, BACKUP_FILE_NAME);
	}
	public boolean hasBackup(Context context) {
		File backupFile = getBackupFile(context);
		// Requires a readable regular file; a directory named backup.vpd does not count.
		return backupFile.exists() && backupFile.isFile()
				&& backupFile.canRead();
	}
	void backup(Context context) {
		backupVpd(context);
	}

}
