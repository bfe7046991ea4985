/*
 * Edits one ClipGroup held in a static field, so every ClipManager shares it and each constructor
 * call replaces it. Clips are appended, capped at 100 by addClipLimited, removed, cleared, or used
 * to fill trailing empty clips. Posts on the default EventBus: CLIP_OUT_OF_LIMIT when the count
 * reaches 100, and CLIP_NOT_OUT_OF_LIMIT after a clear or after a removal from a full group.
 * getClipGroup creates a screen-sized group when none exists.
 */
package com.drarerex.ralsalio.model;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClipManager {

    public static ClipGroup clipGroup;

    public ClipManager(ClipGroup clipGroup) {
        ClipManager.clipGroup = clipGroup;
    }

    /**
     * Example with fillEmpty: for clips [A with content, B empty, C empty], the scan runs from the
     * end, stops at A and leaves firstCoverIndex at 1. The clip that coverFromClip returns for B
     * is returned, and the passed clip takes its id. If the last clip has content or is filling,
     * the clip is appended instead.
     */
    public Clip insertClip(Clip clip, boolean fillEmpty){
        Clip ret = clip;
        clip.isCover = false;
        clip.isFilling= true;
        if (!fillEmpty){
            clipGroup.addClip(clip);
        }else {
            List<Clip> list = clipGroup.getClips();
            int firstCoverIndex = -1;
            for (int i = list.size()-1; i >=0 ; i--) {
                if (!list.get(i).isEmpty() || list.get(i).isFilling) {
                    break;
                }
                firstCoverIndex = i;
            }
            if (firstCoverIndex != -1){
                Clip targetClip = list.get(firstCoverIndex);
                ret = targetClip.coverFromClip(clip);
                ret.isFilling= true;
                ret.isCover = true;
                clip.isCover = true;
                clip.setId(ret.getId());
                ret.dataChanged();
            }else {
                list.add(clip);
            }
        }
        return ret;
    }

    /**
     * The count is checked before the lock and again inside it, so two callers of this method
     * cannot both add the 100th clip; only the add that makes the count exactly 100 posts the
     * event.
     */
    public void addClipLimited(final Clip clip) {
        if (clipGroup.getClipCount() == 100) {
            return;
        }
        synchronized (ClipManager.class) {
            if (clipGroup.getClipCount() == 100) {
                return;
            }
            clipGroup.addClip(clip);
            if (clipGroup.getClipCount() == 100) {
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
            }
        }
    }

    public void clearAllClips(){
        getClipGroup().clearClip();
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_NOT_OUT_OF_LIMIT));
    }

    /**
     * The count is read before removal, so the event fires only when a group at exactly 100 drops
     * below it.
     */
    public void removeClip(Clip clip){
        boolean isFull = clipGroup.getClipCount() == 100;
        clipGroup.removeClip(clip.getId());
        if (isFull){
            if (clipGroup.getClipCount() < 100){
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_NOT_OUT_OF_LIMIT));
            }
        }
    }

    public Clip getActiveClip(){
        // Returns null for a missing or empty group without creating one.
        return clipGroup == null || getClipGroup().getClipCount() == 0 ? null : getClipGroup().getActiveClip();
    }

    public int getActiveClipIndex(){
        Clip clip = getActiveClip();
        if (clip != null){
            return clipGroup.getClipIndex(clip.getId());
        }
        return -1;
    }

    public Clip getClipAt(int index){
        return clipGroup.getClipAtIndex(index);
    }

    public Integer getClipCount(){
        return clipGroup == null ? Integer.valueOf(0) : getClipGroup().getClipCount();
    }

    public Integer getClipIndexById(String clipID){
        return getClipGroup().getClipIndex(clipID);
    }

    /**
     * Stops at the first clip modified since the date; an empty group gives false.
     */
    public boolean hasContentModifiedSince(Date date) {
        for (int i = 0; i < clipGroup.getClipCount(); i++) {
            if (clipGroup.getClipAtIndex(i).isContentModified(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike setActiveClipId, this posts CHANGE_ACTIVE_CLIP after the change.
     */
    public void setActiveClip(String clipID){
        clipGroup.setActiveClipId(clipID);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
    }

    public ClipGroup getClipGroup() {
        if (clipGroup == null) {
            clipGroup = new ClipGroup(Screen.screenWidth, Screen.screenHeight);
        }
        return clipGroup;
    }

    // Other names the callers use for the members above.
    public void setActiveClipId(String clipID) { getClipGroup().setActiveClipId(clipID); }

}
