/*
 * Pairs a titled traffic count with a display mode, and the mode only changes how the count is
 * formatted as text.
 */
package com.drarerex.ralsalio.model.bean;

/**
 * 描述：描述用户的流量信息
 */
public class TrafficInfo {
    private String trafficTitle;
    private long traffic;

    public final static int TOTAL_MODE = 1;
    public final static int AVAG_MODE = 2;
    public final static int TIME_MODE = 3;

    /**
     * The two-argument constructor leaves this at TOTAL_MODE.
     */
    private int mMode = TOTAL_MODE;

    public TrafficInfo(String trafficTitle, long traffic, int mode) {
        this.trafficTitle = trafficTitle;
        this.traffic = traffic;
        this.mMode = mode;
    }

    public TrafficInfo(String trafficTitle, long traffic) {
        this.trafficTitle = trafficTitle;
        this.traffic = traffic;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrafficInfo) {
            return this.trafficTitle.equalsIgnoreCase(((TrafficInfo) obj).getTrafficTitle());
        }
        return false;
    }

    public long getTraffic() {
        return traffic;
    }

    /**
     * For example, traffic 2048 shows as "2048/s" in AVAG_MODE and as "2048" in TOTAL_MODE or
     * TIME_MODE.
     */
    public String getTrafficString() {
        // Only AVAG_MODE gets the "/s" suffix after the traffic value.
        return mMode == AVAG_MODE ?
                traffic + "/s" : String.valueOf(traffic);
    }


    public String getTrafficTitle() {
        return trafficTitle;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public void setTrafficTitle(String trafficTitle) {
        this.trafficTitle = trafficTitle;
    }

    @Override
    public String toString() {
        return "TrafficInfo{" +
                "trafficTitle='" + trafficTitle + '\'' +
                ", traffic='" + traffic + '\'' +
                '}';
    }
}
