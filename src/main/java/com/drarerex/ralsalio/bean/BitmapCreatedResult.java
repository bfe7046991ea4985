/*
 * Holds the outcome of creating one bitmap: the views it belongs to, its source url and its cache
 * id. All fields are public and mutable. The three-argument constructor is for a plain image and
 * leaves the selector-related fields null or zero. Fields with the same names as in BindBitmapBean
 * hold the same kinds of values.
 */
package com.drarerex.ralsalio.bean;

import android.view.View;
import android.widget.ImageView;

public class BitmapCreatedResult {
    public ImageView imageView;
    public ImageView loadingView;
    public ImageView checkBox;
    public String cacheId;
    public String url;
    public View itemView;
    public ThumbnailSpreadItemBean bean;
    public int rvIndex;
    public int position;

    //对于只显示图片的BitmapCreatedResult，只需要使用到改构造器即可
    public BitmapCreatedResult(ImageView imageView, String url, String cacheId) {
        this.imageView = imageView;
        this.cacheId = cacheId;
        this.url = url;
    }

    //对于包括选择器在内的BitmapCreatedResult，构造器比较复杂一些
    public BitmapCreatedResult(ImageView imageView, ImageView loadingView, ImageView checkBox, String url, String cacheId, View itemView, ThumbnailSpreadItemBean bean, int rvIndex, int position) {
        this.imageView = imageView;
        this.loadingView = loadingView;
        this.checkBox = checkBox;
        this.cacheId = cacheId;
        this.url = url;
        this.itemView = itemView;
        this.bean = bean;
        this.rvIndex = rvIndex;
        this.position = position;
    }


    /**
     * Lists only the three views, cacheId and url; itemView, bean, rvIndex and position are not
     * shown.
     */
    @Override
    public String toString() {
        return "BitmapCreatedResult{" +
                "imageView=" + imageView + "checkBox="+checkBox +
                ", loadingView=" + loadingView +
                ", cacheId=" + cacheId +
                ", url='" + url + '\'' +
                '}';
    }
}
