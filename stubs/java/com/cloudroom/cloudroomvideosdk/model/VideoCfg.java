// Stand-in for the Cloudroom video SDK video settings, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class VideoCfg {
    public Size size = new Size(640, 360);
    public int fps = 15;
    public int maxbps = -1;
    public int minQuality = 22;
    public int maxQuality = 36;
}
