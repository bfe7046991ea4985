/*
 * Identifies a thumbnail by its clip id and records when the object was created. equals and
 * hashCode both ignore case, so set or map entries with "ab" and "AB" count as the same thumbnail.
 */
package com.drarerex.ralsalio.bean;

import java.util.Date;

public class ThumbInfo {
    private String mClipId;
    private Date mGenerateDate;

    public ThumbInfo(String mClipId) {
        this.mClipId = mClipId;
        this.mGenerateDate = new Date();
    }

    @Override
    public boolean equals(Object obj) {
        // A null id on either side means not equal, so two ThumbInfo objects with null ids never
        // equal each other.
        if (obj == null || mClipId == null) {
            return false;
        } else {
            if (obj instanceof ThumbInfo) {
                String sourceClipId = ((ThumbInfo) obj).getClipId();
                if (sourceClipId == null) {
                    return false;
                } else {
                    return sourceClipId.equalsIgnoreCase(mClipId);
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        if (mClipId == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < mClipId.length(); i++) {
            // Each char is folded the same way equalsIgnoreCase compares it, so ids that are equal
            // under equals hash the same. For example, "Ab" and "aB" both give 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(mClipId.charAt(i)));
        }
        return hash;
    }

    public String getClipId() {
        return mClipId;
    }

    public Date getGenerateDate() {
        return mGenerateDate;
    }

    /**
     * Changing the id does not refresh the generation date, which is only set in the constructor.
     */
    public void setClipId(String mClipId) {
        this.mClipId = mClipId;
    }
}
