/*
 * A list item for thumbnail pages that wraps a Clip together with a display number. It uses the
 * id, itemType, isChecked and bitmapCacheId fields from RecycleVpItem. Whenever a clip is given
 * through setCloneClip or a clip-taking constructor, the inherited id is copied from that clip,
 * which keeps the two in step. The no-argument constructor leaves the clip null and the number 0.
 */
package com.drarerex.ralsalio.bean;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleVpItem;

public class ThumbnailSpreadItemBean extends RecycleVpItem {
    private Clip cloneClip;
    private int number;

    public Clip getCloneClip() {
        return cloneClip;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    /**
     * Reads the id before storing the clip, so a null clip throws NullPointerException and neither
     * field changes. Both clip-taking constructors likewise require a non-null clip.
     */
    public void setCloneClip(Clip cloneClip) {
        this.id = cloneClip.getId();
        this.cloneClip = cloneClip;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Prints the inherited fields and the number; the clip itself is left out.
     */
    @Override
    public String toString() {
        return "ThumbnailSpreadItemBean{" +
                "id='" + id + '\'' +
                ", itemType=" + itemType +
                ", isChecked=" + isChecked +
                ", bitmapCacheId='" + bitmapCacheId + '\'' +
                ", number=" + number +
                '}';
    }

    public ThumbnailSpreadItemBean() {
    }

    public ThumbnailSpreadItemBean(Clip cloneClip, int number, boolean isChecked, String bitmapCacheId) {
        this.cloneClip = cloneClip;
        this.number = number;
        this.isChecked = isChecked;
        this.id = cloneClip.getId();
        this.bitmapCacheId = bitmapCacheId;
    }

    public ThumbnailSpreadItemBean(Clip cloneClip, int number, boolean isChecked, int itemType, String bitmapCacheId) {
        this.cloneClip = cloneClip;
        this.id = cloneClip.getId();
        this.number = number;
        this.isChecked = isChecked;
        this.itemType = itemType;
        this.bitmapCacheId = bitmapCacheId;
    }
}
