// Stand-in for the Cloudroom video SDK size type, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
