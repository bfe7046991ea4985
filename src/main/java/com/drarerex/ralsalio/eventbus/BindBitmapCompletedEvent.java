/*
 * Carries the image view, its related view, the item bean, a position and a spread index after a
 * bitmap bind, so a receiver can find what to update. All five values can be changed through
 * setters.
 */
package com.drarerex.ralsalio.eventbus;

import android.view.View;
import android.widget.ImageView;

import com.drarerex.ralsalio.bean.ThumbnailSpreadItemBean;

public class BindBitmapCompletedEvent {

    private ImageView imageView;
    private View view;
    private ThumbnailSpreadItemBean item;
    private int position;
    private int spreadIndex;

    /**
     * Stores the references as given; the views and the bean are not copied.
     */
    public BindBitmapCompletedEvent(ImageView imageView, View view, ThumbnailSpreadItemBean item, int position, int spreadIndex) {
        this.imageView = imageView;
        this.view = view;
        this.item = item;
        this.position = position;
        this.spreadIndex = spreadIndex;
    }

    public ThumbnailSpreadItemBean getItem() {
        return item;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public View getView() {
        return this.view;
    }

    public int getSpreadIndex() {
        return this.spreadIndex;
    }

    public int getPosition() {
        return this.position;
    }

    public void setItem(ThumbnailSpreadItemBean item) {
        this.item = item;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setSpreadIndex(int spreadIndex) {
        this.spreadIndex = spreadIndex;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Leaves every reference null and both ints at zero until the setters fill them.
     */
    public BindBitmapCompletedEvent() {
    }
}
