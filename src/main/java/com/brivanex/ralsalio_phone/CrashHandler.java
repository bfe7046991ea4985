/*
 * Replaces the process-wide uncaught-exception handler with a singleton that, on a crash, posts an
 * error toast, asks CrashVpdKeeper to back up the current board, gathers the app version and
 * readable Build fields, and writes them with the stack trace to a text file under the cache
 * path's ErrorLogDir. init must run first, since it supplies the context every later step uses and
 * saves the previous handler. Afterwards control passes to that previous handler, or the process
 * is killed.
 */
package com.brivanex.ralsalio_phone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.drarerex.ralsalio_en_phone.R;
import com.drarerex.ralsalio_phone.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements UncaughtExceptionHandler{

	/** 要显示 Toast 的 Context */
	private Context context;


	/** 日志文件名的前缀 */
	private String filePrefix;

	/** 系统默认的 UncaughtException 处理类 */
	private UncaughtExceptionHandler defaultHandler;

	/** CrashHandler实例 */
	private static CrashHandler instance = new CrashHandler();

	/** 存放出错了的硬件设备信息和应用程序信息.*/
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	public static final String TAG = "CrashHandler";
	/**
	 * Gives the time part of the log file name; the millisecond timestamp is appended too, so two
	 * crashes in the same second get distinct names.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	/** 保证只有一个 CrashHandler 实例 */
	private CrashHandler() {

	}

	/** 获取 CrashHandler 实例，单例模式 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Reports false after doing its work, so uncaughtException then delegates to the previous
	 * handler whenever one was stored.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// a crash on a worker thread has no looper to toast from: the main thread shows it
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.sorry_application_bug_exit,
				Toast.LENGTH_LONG).show());
		CrashVpdKeeper.getInstance().backup(context);
		collectDeviceInfo(context);
		saveCrashLog(ex);
		return false;
	}

	private String saveCrashLog(Throwable ex) {

		// Device entries come first, one key=value per line in HashMap order, then the trace of ex
		// and of each cause in turn.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();

		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		sb.append(writer.toString());

		String fileName = null;
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// Prefix, formatted time and milliseconds joined by hyphens, e.g. VPanel
			// Test-<time>-<millis>.txt.
			fileName = filePrefix + "-" + time + "-" + timestamp + ".txt";
			String basePath = StorageUtil.getCachePath(context);
			File dir = new File(basePath + "/ErrorLogDir");
			// The directory is created on first use; if mkdirs returns false nothing is written.
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + fileName);
					try {
						fos.write(sb.toString().getBytes());
					} finally {
						fos.close();
					}
				}
			}
			else {
				FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		}
		catch (Exception e) {
			// Any I/O failure yields null instead of a name.
			fileName = null;
		}

		return fileName;
	}

	/**
	 * 收集设备参数信息.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);

			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
		}

		// Reads each Build field with get(null): instance fields and null values throw and are
		// skipped by the empty catch, so only static non-null values are kept.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				String message = field.getName() + " : " + field.get(null);

			} catch (Exception e) {
			}
		}
	}

	public void init(Context applicationContext) {
		context = applicationContext;

		// The previous handler is kept so uncaughtException can hand the crash on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		filePrefix = "VPanel Test";
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		else {
			try {
				// Reached only when no previous handler was stored; waits 3 s, then kills the
				// process and exits with status 1.
				Thread.sleep(3000);
			}
			catch (InterruptedException e) {

			}
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
}
