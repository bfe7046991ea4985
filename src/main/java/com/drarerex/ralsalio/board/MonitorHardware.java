/*
 * Draws a transparent overlay, placed above other surfaces, that shows the device-wide CPU load as
 * text. start launches a thread that calls refresh, and so draw, every 500 ms. draw locks the
 * surface canvas, clears it and writes the string that getCPURateDesc builds from two reads of
 * /proc/stat. running is the only state shared with that thread, and stop clears it. getMemory and
 * getProcessCpuRate gather memory and top-based figures on their own and are not on the drawing
 * path.
 */
package com.drarerex.ralsalio.board;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transparent overlay drawn on top of other views that shows the CPU usage as text. start redraws
 * it from a background thread about every 500 ms.
 */
public class MonitorHardware extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Kept so getMemory can look up the ActivityManager system service.
     */
    private Context context;

    private SurfaceHolder holder;
    private Paint paint = new Paint();

    /**
     * Volatile so the drawing thread sees a stop() made on another thread; the loop tests it once
     * per cycle, so at most one more frame is drawn after stop.
     */
    public volatile boolean running = true;
    /**
     * Incremented in draw and reset in getCPURateDesc, so after every drawn frame it holds 1.
     */
    private int frameCount = 0;

    public MonitorHardware(Context context) {
        super(context);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        // Top z-order plus a translucent format lets the surface sit above the window, with views
        // beneath showing through wherever nothing is drawn.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Constructor used when the view is inflated from layout XML; it repeats the setup of the one
     * above.
     */
    public MonitorHardware(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }


    private void refresh() {
        draw();
    }

    /**
     * Samples the summed counters of every line starting with "cpu" twice, in two passes over
     * /proc/stat, and reports busy time as a percentage of the total time elapsed between the two
     * samples.
     */
    private String getCPURateDesc() {
        double cpuRate = -1;
        long[] lastCPURates = new long[2];
        long[] lastCPUIdles = new long[2];

        String cpuStatFile = "/proc/stat";
        BufferedReader reader = null;
        int cpuLines = 0, lastCPULineNum = 0;
        String line = null;
        // The leading space keeps the core number in labels such as "cpu0" from being matched, so
        // only the counter columns are summed.
        Pattern p = Pattern.compile(" [0-9]+");
        Matcher matcher = null;

        // Pass 0 counts the cpu lines and fills slot 0; pass 1 re-reads the file into slot 1.
        for (int j = 0; j < 2; j++) {
            lastCPURates[j] = 0;
            lastCPUIdles[j] = 0;

            try {
                reader = new BufferedReader(new FileReader(cpuStatFile), 8192);

                cpuLines = 0;
                // readLine runs before the count test, so pass 1 reads one extra line and drops it
                // once it has seen as many cpu lines as pass 0.
                while ((line = reader.readLine()) != null && (j == 0 || cpuLines < lastCPULineNum)) {
                    // The aggregate "cpu" line and each per-core line are added into the same
                    // sums, and idle is collected the same way, so the ratio is taken over all of
                    // them together.
                    if (line.toLowerCase().startsWith("cpu")) {
                        cpuLines++;
                        int index = 0;
                        for (matcher = p.matcher(line); matcher.find(); index++) {
                            try {
                                long tempCPURate = Long.parseLong(matcher.group(0).trim());
                                lastCPURates[j] += tempCPURate;//user+nice+sys+idle+iowait+irq+softirq+stealstolen+guest
                                // The fourth number on a cpu line is the idle column.
                                if (index == 3) {
                                    lastCPUIdles[j] += tempCPURate; // idle
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }//foundeach
                    }//startwith cpu
                    // Pass 0 sleeps 50 ms after every line it reads, cpu or not, so the gap
                    // between the two samples grows with the file's length; for example, 12 lines
                    // give about 600 ms.
                    if (j == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastCPULineNum = cpuLines;
                    }
                }//while
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }//if
            }//fin
        }//for
        // Worked example: totals 1000 then 1200 and idles 800 then 950 give (200 - 150) / 200 =
        // 0.25, shown as "CPU :25.00%"; zero or unchanged totals keep -1, shown as "CPU
        // :-100.00%".
        if (lastCPURates[0] > 0 && lastCPURates[1] > 0
                && lastCPURates[0] != lastCPURates[1]) {
            long deltaCPURate = lastCPURates[1] - lastCPURates[0];
            long deltaCPUIdle = lastCPUIdles[1] - lastCPUIdles[0];
            cpuRate = (deltaCPURate - deltaCPUIdle) * 1.0 / deltaCPURate;
        }

        // Draw has just raised the count, so this brings it back to 1 after each frame.
        if (frameCount > 1 || frameCount < 0) {
            frameCount = 1;
        }


        return String.format("CPU :%.2f", cpuRate * 100) + "%";
    }

    /**
     * Reads system-wide memory figures, then queries Debug.MemoryInfo for each running app process
     * and formats the results into local strings.
     */
    private void getMemory() {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        String availMen = " memoryInfo.availMem " + memoryInfo.availMem + "n";
        String lowMem = " memoryInfo.lowMemory " + memoryInfo.lowMemory + "n";
        String threshold = " memoryInfo.threshold " + memoryInfo.threshold + "n";

        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        // TreeMap orders the pids ascending and keeps a single name per pid.
        Map<Integer, String> pidMap = new TreeMap<>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }

        Collection<Integer> keys = pidMap.keySet();

        for (int key : keys) {
            int pids[] = new int[1];
            pids[0] = key;

            // Queries one pid per call, so each result array lines up with a single map key.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {

                String meminfoStr = String.format("** MEMINFO in pid %d [%s] **n", pids[0], pidMap.get(pids[0]));
                String pidMemorySummary = " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "n";
                pidMemorySummary += " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "n";
                pidMemorySummary += " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "n";
            }
        }
    }

    /**
     * Runs "top -n 1" and parses its first non-blank line. For "User 5%, System 3%, IOW 0%",
     * splitting on '%' gives "User 5" and ", System 3"; splitting those on "User" and "System"
     * leaves " 5" and " 3", so the method returns 8. It returns 0 if no line is read or an
     * IOException occurs.
     */
    private int getProcessCpuRate() {
        StringBuilder tv = new StringBuilder();
        int rate = 0;

        try {
            String[] cpuInfoArray = null;
            Process process = Runtime.getRuntime().exec("top -n 1");

            BufferedReader br =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() < 1) {
                    continue;
                }

                cpuInfoArray = line.split("%");

                tv.append("USER:" + cpuInfoArray[0] + "\n");
                String[] userArray = cpuInfoArray[0].split("User");
                String[] sysArray = cpuInfoArray[1].split("System");
                tv.append("CPU:" + userArray[1].trim() + " length:" + userArray[1].trim().length() + "\n");
                tv.append("SYS:" + sysArray[1].trim() + " length:" + sysArray[1].trim().length() + "\n");

                rate = Integer.parseInt(userArray[1].trim()) + Integer.parseInt(sysArray[1].trim());

                // Only the first non-blank line, the summary line, is used.
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rate;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the holder the surface reports, which draw then locks.
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void stop() {
        running = false;
    }

    public void draw() {

        // lockCanvas returns null while the surface is not available, and then the frame is
        // skipped without posting.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            frameCount++;

            Paint backPaint = new Paint();
            backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // CLEAR mode erases the previous frame's text to full transparency before the new text
            // is drawn.
            canvas.drawRect(0, 0, 2000, 2000, backPaint);

            // getCPURateDesc runs while the canvas is locked, so the lock is held through its
            // sampling sleeps.
            canvas.drawText(getCPURateDesc(), 100, 100, paint);

        }

        if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Each call starts a new thread, which sleeps 500 ms before its first draw, so the first frame
     * appears after that delay.
     */
    public void start() {
        running = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        //线程间隔为500毫秒重画一次ui
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    refresh();
                }
            }
        }).start();
    }

}
