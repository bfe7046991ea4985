/*
 * Holds one navigation entry as five plain values: a name, an id, a path, an int icon resource and
 * an int browser type. Every setter assigns directly and every getter returns the stored value.
 * Nothing checks that the type or the icon belongs to any fixed set.
 */
package com.ralsalio.filebroswer.bean;

public class BrowserNavigationItem {
    private String itemName;
    private String itemId;
    private String itemPath;
    /**
     * Unchecked int; it reads 0 until set, as does fileBrowserType, and the strings read null.
     */
    private int iconResource;
    private int fileBrowserType;

    public int getFileBrowserType() {
        return fileBrowserType;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setFileBrowserType(int fileBrowserType) {
        this.fileBrowserType = fileBrowserType;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    @Override
    public String toString() {
        return "BrowserNavigationItem{" +
                "itemName='" + itemName + '\'' +
                ", itemId='" + itemId + '\'' +
                ", itemPath='" + itemPath + '\'' +
                ", iconResource=" + iconResource +
                ", fileBrowserType=" + fileBrowserType +
                '}';
    }
}
