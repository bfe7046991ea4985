/*
 * Carries everything needed to load one thumbnail bitmap into a view. That is the target
 * ImageView, the source URI, the requested size and three string ids. The longer constructor adds
 * list-item context: a loading view, a checkbox view, the item view, its ThumbnailSpreadItemBean
 * and two indexes. The short constructor leaves those null or zero. isValid is the gate that
 * checks the required subset before a bind is attempted.
 */
package com.drarerex.ralsalio.bean;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public class BindBitmapBean {
    private ImageView imageView;
    private ImageView loadingView;
    private ImageView checkBox;
    private String viewUri;
    private int viewWidth;
    private int viewHeight;
    private String cacheId;
    private String clipId;
    private String taskId;
    private View itemView;
    /**
     * Null when the short constructor is used, along with loadingView, checkBox and itemView;
     * rvIndex and position stay 0 in that case.
     */
    private ThumbnailSpreadItemBean bean;
    private int rvIndex;
    private int position;

    public BindBitmapBean(ImageView imageView, String viewUri, int viewWidth, int viewHeight, String cacheId, String clipId, String taskId) {
        this.imageView = imageView;
        this.viewUri = viewUri;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.cacheId = cacheId;
        this.clipId = clipId;
        this.taskId = taskId;
    }

    public BindBitmapBean(ImageView imageView, ImageView loadingView, ImageView checkBox, String viewUri, int viewWidth, int viewHeight, String cacheId,
                          String clipId, String taskId, View itemView, ThumbnailSpreadItemBean bean, int rvIndex, int position) {
        this.imageView = imageView;
        this.loadingView = loadingView;
        this.checkBox = checkBox;
        this.viewUri = viewUri;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.cacheId = cacheId;
        this.clipId = clipId;
        this.taskId = taskId;
        this.itemView = itemView;
        this.bean = bean;
        this.rvIndex = rvIndex;
        this.position = position;
    }

    public ThumbnailSpreadItemBean getBean() {
        return bean;
    }

    public String getCacheId() {
        return cacheId;
    }

    public ImageView getCheckBox() {
        return checkBox;
    }

    public String getClipId() {
        return clipId;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getItemView() {
        return itemView;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public int getPosition() {
        return position;
    }

    public int getRvIndex() {
        return rvIndex;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public String getViewUri() {
        return viewUri;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Requires a non-null imageView, a non-empty viewUri, cacheId, clipId and taskId, and sizes
     * that are not negative. Zero is accepted: width 0 and height 0 with all strings set gives
     * true, while width -1 gives false. The optional fields (loadingView, checkBox, itemView,
     * bean, rvIndex, position) are not checked, so an object built with the short constructor can
     * still be valid.
     */
    public boolean isValid() {
        return imageView != null && !TextUtils.isEmpty(viewUri)
                && viewWidth >= 0 && viewHeight >= 0
                && !TextUtils.isEmpty(cacheId) && !TextUtils.isEmpty(clipId) && !TextUtils.isEmpty(taskId);
    }

    public void setBean(ThumbnailSpreadItemBean bean) {
        this.bean = bean;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setCheckBox(ImageView checkBox) {
        this.checkBox = checkBox;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setLoadingView(ImageView loadingView) {
        this.loadingView = loadingView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRvIndex(int rvIndex) {
        this.rvIndex = rvIndex;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewUri(String viewUri) {
        this.viewUri = viewUri;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Prints the three views, the URI, the size and the three ids. itemView, bean, rvIndex and
     * position are left out of the output.
     */
    @Override
    public String toString() {
        return "BindBitmapBean{" +
                "imageView=" + imageView + "loadingView=" + loadingView + "checkBox=" + checkBox +
                ", viewUri='" + viewUri + '\'' +
                ", viewWidth=" + viewWidth +
                ", viewHeight=" + viewHeight +
                ", cacheId='" + cacheId + '\'' +
                ", clipId='" + clipId + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }
}
