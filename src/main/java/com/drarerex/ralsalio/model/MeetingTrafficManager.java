/*
 * Keeps running meeting traffic totals and the meeting duration, and exposes them as a fixed list
 * of labelled TrafficInfo values for display. Callers report per-interval byte counts through
 * setRealtimeUplink and setRealtimeDownlink; these store the realtime figure and add it to static
 * running sums. A Timer task started by startTimer ticks once per second, adds one to the
 * duration, recomputes the average and the combined realtime figure, and notifies the single
 * listener. The listener is called on the Timer's own thread.
 */
package com.drarerex.ralsalio.model;

import com.drarerex.ralsalio.model.bean.TrafficInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingTrafficManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile MeetingTrafficManager instance;

    /**
     * Display labels for the eight list entries, declared in the same order as the constructor
     * adds the entries.
     */
    public static final String totalTrafficLabel = "会议总流量";
    public static final String uplinkTotalLabel = "上行总流量";
    public static final String downlinkTotalLabel = "下行总流量";
    public static final String averageTrafficLabel = "平均流量";
    public static final String realtimeTrafficLabel = "及时流量";
    public static final String realtimeUplinkLabel = "及时上行流量";
    public static final String realtimeDownlinkLabel = "及时下行流量";
    public static final String meetingDurationLabel = "会议总时间";

    /**
     * These running sums are static and therefore shared. resetAllTraffic zeroes them, the
     * duration and the displayed TrafficInfo values.
     */
    private static long totalBytes;
    private static long uplinkBytes;
    private static long downlinkBytes;

    /**
     * Static, so setting it through the instance replaces the one listener shared by the class;
     * null turns notifications off.
     */
    private static OnTrafficInfoChangeListener trafficChangeListener;

    /**
     * Field initializers run before this body, so the list and the TrafficInfo objects already
     * exist; the add order fixes the order that getTrafficInfos returns.
     */
    private MeetingTrafficManager(){
        trafficInfoList.add(totalTraffic);
        trafficInfoList.add(uplinkTraffic);
        trafficInfoList.add(downlinkTraffic);
        trafficInfoList.add(averageTraffic);
        trafficInfoList.add(realtimeTraffic);
        trafficInfoList.add(realtimeUplink);
        trafficInfoList.add(realtimeDownlink);
        trafficInfoList.add(meetingDuration);
    }
    public interface OnTrafficInfoChangeListener{
        void onTrafficInfoChanged();
    }

    private List<TrafficInfo> trafficInfoList = new ArrayList<>();
    private TrafficInfo totalTraffic = new TrafficInfo(totalTrafficLabel, 0L);
    private TrafficInfo uplinkTraffic = new TrafficInfo(uplinkTotalLabel, 0L);
    private TrafficInfo downlinkTraffic = new TrafficInfo(downlinkTotalLabel, 0L);
    private TrafficInfo averageTraffic = new TrafficInfo(averageTrafficLabel, 0L, TrafficInfo.AVAG_MODE);
    private TrafficInfo realtimeTraffic = new TrafficInfo(realtimeTrafficLabel, 0L);
    private TrafficInfo realtimeUplink = new TrafficInfo(realtimeUplinkLabel, 0L);
    private TrafficInfo realtimeDownlink = new TrafficInfo(realtimeDownlinkLabel, 0L);
    /**
     * The duration value counts timer ticks, which are one second apart.
     */
    private TrafficInfo meetingDuration = new TrafficInfo(meetingDurationLabel, 0L, TrafficInfo.TIME_MODE);

    private Timer timer;

    /**
     * The unsynchronized check skips locking once the instance exists, and the second check inside
     * the lock stops two threads from both creating one.
     */
    public static MeetingTrafficManager getInstance(){
        if (instance == null){
            synchronized (MeetingTrafficManager.class){
                if (instance == null){
                    instance = new MeetingTrafficManager();
                }
            }
        }
        return instance;
    }

    /**
     * With a start delay of 0 the first tick runs at once, so the duration reads 1 right after
     * startTimer.
     */
    private class MeetingDurationTimerTask extends TimerTask{

        @Override
        public void run() {
            long duration = meetingDuration.getTraffic();
            duration++;
            meetingDuration.setTraffic(duration);

            updateAverageTraffic();
            updateRealtimeTraffic();
            if (trafficChangeListener != null) {
                trafficChangeListener.onTrafficInfoChanged();
            }
        }
    }

    /**
     * Integer division of total bytes by elapsed ticks: 5000 bytes after 3 ticks gives 1666. A
     * duration of zero gives 0 instead of dividing by zero.
     */
    private void updateAverageTraffic(){
        long meetingDurationTotal = meetingDuration.getTraffic();
        if (meetingDurationTotal <= 0){
            averageTraffic.setTraffic(0L);
        }else {
            averageTraffic.setTraffic(totalTraffic.getTraffic()/meetingDurationTotal);
        }
    }

    /**
     * The combined realtime figure is recomputed only on timer ticks, not when the uplink or
     * downlink figure is set.
     */
    private void updateRealtimeTraffic(){
        realtimeTraffic.setTraffic(realtimeDownlink.getTraffic() + realtimeUplink.getTraffic());
    }

    private void addDownlinkBytes(long bytes){
        downlinkBytes = downlinkBytes + bytes;
        downlinkTraffic.setTraffic(downlinkBytes);
        updateTotalTraffic();
    }

    /**
     * The total is rebuilt from both sums rather than incremented, so it always equals uplink plus
     * downlink.
     */
    private void updateTotalTraffic(){
        totalBytes = uplinkBytes + downlinkBytes;
        totalTraffic.setTraffic(totalBytes);
    }

    private void addUplinkBytes(long bytes){
        uplinkBytes = uplinkBytes + bytes;
        uplinkTraffic.setTraffic(uplinkBytes);
        updateTotalTraffic();
    }

    /**
     * Clears only the two realtime directions; the combined realtime figure keeps its value until
     * the next tick recomputes it.
     */
    public void resetRealtimeTraffic(){
        realtimeDownlink.setTraffic(0L);
        realtimeUplink.setTraffic(0L);
    }

    /**
     * Does not stop the timer; if it is running, the next tick counts duration again from 1.
     */
    void resetAllTraffic(){
        totalBytes = 0;
        uplinkBytes = 0;
        downlinkBytes = 0;
        totalTraffic.setTraffic(0L);
        uplinkTraffic.setTraffic(0L);
        downlinkTraffic.setTraffic(0L);
        averageTraffic.setTraffic(0L);
        realtimeTraffic.setTraffic(0L);
        realtimeUplink.setTraffic(0L);
        realtimeDownlink.setTraffic(0L);
        meetingDuration.setTraffic(0L);
    }

    public List<TrafficInfo> getTrafficInfos(){
        return trafficInfoList;
    }

    /**
     * Returns false only when both realtime directions are exactly 0.
     */
    public boolean hasRealtimeTraffic(){
        if (realtimeDownlink.getTraffic() == 0 && realtimeUplink.getTraffic() == 0){
            return false;
        }
        return true;
    }

    public void setTrafficInfoChangeListener(OnTrafficInfoChangeListener listener){
        MeetingTrafficManager.trafficChangeListener = listener;
    }

    /**
     * The timer reference is kept after cancel; startTimer later replaces it with a new Timer.
     */
    public void cancelTimer(){
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The value is both the current realtime figure and an increment to the downlink sum:
     * reporting 300 then 200 shows 200 as realtime and 500 as the downlink total.
     */
    void setRealtimeDownlink(long realtimeDownlinkBytes) {
        realtimeDownlink.setTraffic(realtimeDownlinkBytes);
        addDownlinkBytes(realtimeDownlinkBytes);
    }

    void setRealtimeUplink(long realtimeUplinkBytes) {
        realtimeUplink.setTraffic(realtimeUplinkBytes);
        addUplinkBytes(realtimeUplinkBytes);
    }

    /**
     * Cancels any previous timer first so that only one tick task runs; a cancelled
     * java.util.Timer cannot schedule again, so a new one is created.
     */
    void startTimer(){
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MeetingDurationTimerTask(), 0L, 1000L);
    }
}
