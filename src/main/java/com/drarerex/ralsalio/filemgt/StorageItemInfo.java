/*
 * Mutable record for one storage root, holding its filesystem path, display name, URI string form
 * and the StorageItemView that shows it. Every field starts null and is set only through its
 * setter. toString prints each field, including the view through the view's own toString.
 */
package com.drarerex.ralsalio.filemgt;

public class StorageItemInfo {
    private String itemRootPath;
    private String itemRootName;
    /**
     * Stored apart from itemRootPath; nothing here derives one from the other, so callers must
     * keep both in step.
     */
    private String itemRootPathUri;
    private StorageItemView itemView;

    public String getItemRootName() {
        return itemRootName;
    }

    public String getItemRootPath() {
        return itemRootPath;
    }

    public String getItemRootPathUri() {
        return itemRootPathUri;
    }

    public StorageItemView getItemView() {
        return itemView;
    }

    public void setItemRootName(String itemRootName) {
        this.itemRootName = itemRootName;
    }

    public void setItemRootPath(String itemRootPath) {
        this.itemRootPath = itemRootPath;
    }

    public void setItemRootPathUri(String itemRootPathUri) {
        this.itemRootPathUri = itemRootPathUri;
    }

    public void setItemView(StorageItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public String toString() {
        return "StorageItemInfo{"
                + "itemRootPath='"
                + itemRootPath
                + '\''
                + ", itemRootName='"
                + itemRootName
                + '\''
                + ", itemRootPathUri='"
                + itemRootPathUri
                + '\''
                + ", itemView="
                + itemView
                + '}';
    }
}
