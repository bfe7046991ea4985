/*
 * Holds an ordered list of clips plus group id, name, active clip id and metadata, and converts it
 * to and from two external forms: VpdPackage (package import/export) and ClipGroupDataShell
 * (protocol data). Clips built from a VpdPackage go through addClip, which links each clip back to
 * this group and caps the list at 100; clips built from a shell are added directly.
 * resetClipGroupAttribute merges a shell into an existing group, putting the shell's clips first
 * and the group's existing clips after them. addClip and the two counters lock the class object,
 * so one lock is shared by every ClipGroup instance.
 */
package com.drarerex.ralsalio.model.bean;

import android.text.TextUtils;

import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.lorrito.datalayer.isd.format.IsdClip;
import com.lorrito.datalayer.isd.op.ListClipDataProvider;
import com.lorrito.datalayer.isd.op.VpdPackage;
import com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.Guid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClipGroup {
    /**
     * Copy-on-write list, so the for-each loops below iterate a snapshot and are not broken by
     * concurrent adds or removes.
     */
    private CopyOnWriteArrayList<Clip> clips; // Clip（帧）
    private String id;
    private MetaData metaData;
    private String name;
    private String activeClipId;

    /**
     * Gets a fresh random id rather than one from the package; activeClipId is mapped from the
     * package's clip id to the new Clip's id, and stays null if no clip matches.
     */
    public ClipGroup(VpdPackage isdPackage) {
        clips = new CopyOnWriteArrayList<>();
        id = UUID.randomUUID().toString();
        metaData = new MetaData(isdPackage.meta);
        name = isdPackage.name;

        for (int i = 0; i < isdPackage.getClipData().getCount(); i++){
            IsdClip isdClip = isdPackage.getClipData().get(i);
            Clip clip = new Clip(this);
            clip.reloadData(isdClip);
            addClip(clip);
            if(isdPackage.activeClipId.toString().equals(isdClip.clipId.toString())) {
                activeClipId = clip.getId();
            }
        }

    }
    /**
     * Loads only the first current clips and reports loading progress up to just under 50%: with
     * current = 10 the last step is 9 * 100 / 20 = 45.
     */
    public ClipGroup(VpdPackage isdPackage, int current) {
        clips = new CopyOnWriteArrayList<>();
        id = UUID.randomUUID().toString();
        metaData = new MetaData(isdPackage.meta);
        name = isdPackage.name;

        for (int i = 0; i < current; i++){
            LoadingUtil.setDialogProgress((int) (i * 100.0f / (current * 2)));
            IsdClip isdClip = isdPackage.getClipData().get(i);
            Clip clip = new Clip(this);
            clip.reloadData(isdClip);
            addClip(clip);
            if(isdPackage.activeClipId.toString().equals(isdClip.clipId.toString())) {
                activeClipId = clip.getId();
            }
        }

    }

    /**
     * Keeps the shell's ids as strings; clips are added straight to the list, so addClip's
     * 100-clip cap and back-link call are not applied here, and each is marked isSend = false.
     */
    public ClipGroup(ClipGroupDataShell clipGroupDataShell) {
        clips = new CopyOnWriteArrayList<>();
        id = clipGroupDataShell.id.toString();
        name = clipGroupDataShell.name;
        activeClipId = clipGroupDataShell.activeClipId.toString();

        metaData = new MetaData(clipGroupDataShell.metaData);
        for (ClipDataShell clipDataShell : clipGroupDataShell.clips) {
            Clip clip = new Clip(clipDataShell, this);
            clip.isSend = false;
            clips.add(clip);
        }
    }
    /**
     * Empty group for a new canvas; activeClipId stays null, which getActiveClipId reports as "".
     */
    public ClipGroup(float width, float height){
        clips = new CopyOnWriteArrayList<>();
        id = UUID.randomUUID().toString();
        metaData = new MetaData(width, height);
        name = "";
    }

    /**
     * Replaces this group's clips with the same Clip objects held by the other group; their
     * belonging group is not changed.
     */
    public void addAllClip(ClipGroup clipGroup) {
        clips.clear();
        clips.addAll(clipGroup.getClips());
    }

    public void addClip(Clip clip) {
        clip.setBelongClipGroup(this);
        // Clips past the 100th are silently dropped, though setBelongClipGroup above has already
        // run for them.
        synchronized (ClipGroup.class) {
            if(clips.size() < 100){
                clips.add(clip);
            }
        }
    }

    public void clearClip() {
        clips.clear();
    }

    public Clip getActiveClip() {
        for (Clip clip: clips) {
            // Compares through getActiveClipId so a null active id becomes "" and matches no clip
            // instead of throwing.
            if(getActiveClipId().equals(clip.getId())) {
                // 找到
                return clip;
            }
        }
        return null;
    }

    public String getActiveClipId() {
        return activeClipId == null ? "" : activeClipId;
    }

    public Clip getClipAtIndex(Integer index) {
        if(clips.size() == 0){
            // 没有帧
            return null;
        }
        // An out-of-range index falls back to the first clip: index 5 with 3 clips returns clip 0.
        if(index >= 0 && index < clips.size()){
            return clips.get(index);
        } else {
            return clips.get(0);
        }
    }

    public Clip getClipById(String id) {
        for (Clip clip: clips) {
            if(clip.getId().equals(id)) {
                // 找到
                return clip;
            }
        }
        return null;
    }

    public Integer getClipCount() {
        return clips.size();
    }

    public ClipGroupDataShell getClipGroupDataShell(){
        ClipGroupDataShell clipGroupDataShell = new ClipGroupDataShell();
        clipGroupDataShell.id = new Guid(id);
        clipGroupDataShell.metaData = metaData.getClipGroupMetaData();
        clipGroupDataShell.name = name;
        // Mirrors getIsdPackage but produces the protocol shell, with clips in list order.
        clipGroupDataShell.activeClipId = new Guid(activeClipId);

        List<ClipDataShell> clipDataShells = new ArrayList<>();
        for(int i=0; i < clips.size(); i++) {
            clipDataShells.add(clips.get(i).getClipDataShell());
        }
        clipGroupDataShell.clips = clipDataShells.toArray(new ClipDataShell[clips.size()]);
        return clipGroupDataShell;
    }

    // 去掉封面帧
    public ClipGroup getClipGroupWithoutCover() {
        // Removes cover clips from this group's own list and returns this same instance, not a
        // copy; removing during the loop is allowed because the iterator reads a snapshot.
        for (Clip clip : clips) {
            if (clip.isCover){
                clips.remove(clip);
            }
        }
        return this;
    }

    /**
     * Returns the clip's position in the list, or -1 for a null or unknown id.
     */
    public Integer getClipIndex(String clipId ) {
        if(clipId == null) {
            return -1;
        }
        for (int i = 0; i < clips.size(); i++) {
            if(clipId.equals(clips.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the live list, so callers' changes affect this group directly.
     */
    public CopyOnWriteArrayList<Clip> getClips() {
        return clips;
    }

    public String getId() {
        return id;
    }

    /**
     * Inverse of the VpdPackage constructors: uses this group's id as the package group id and
     * wraps the clips in a ListClipDataProvider.
     */
    public VpdPackage getIsdPackage() {
        VpdPackage isdPackage = new VpdPackage();
        isdPackage.activeClipId = new Guid(activeClipId);
        isdPackage.groupId = new Guid(id);
        isdPackage.name = name;
        isdPackage.meta = metaData.getClipGroupMetaData();

        List<IsdClip> isdClips = new ArrayList<>();
        for (Clip clip : clips) {
            isdClips.add(clip.getIsdClip());
        }

        ListClipDataProvider listClipDataProvider = new ListClipDataProvider(isdClips);
        isdPackage.setClipData(listClipDataProvider);
        return isdPackage;
    }

    public MetaData getMetaData() {
        // Returns a copy, so changing the result does not change this group; setMetaData, in
        // contrast, stores the passed object itself.
        return metaData.clone();
    }

    public String getName() {
        return name;
    }

    /**
     * Counts clips with isPrepared set, under the same class-wide lock as addClip.
     */
    public int getPreparedCount() {
        synchronized (ClipGroup.class) {
            int index = 0;
            for (Clip clip: clips) {
                if(clip.isPrepared) {
                    index  += 1;
                }
            }
            return index;
        }
    }

    public int getSynchronizedCount() {
        synchronized (ClipGroup.class) {
            int index = 0;
            for (Clip clip: clips) {
                if(clip.hasSynchronized) {
                    index  += 1;
                }
            }
            return index;
        }
    }
    public void removeClip(String clipId) {
        Clip clip = getClipById(clipId);
        if(null == clip){
            return;
        }
        clips.remove(clip);
    }

    // 用服务端数据重置，本地帧追加在后
    public ClipGroup resetClipGroupAttribute(ClipGroupDataShell clipGroupDataShell) {
        id = clipGroupDataShell.id.toString();
        name = clipGroupDataShell.name;
        if(TextUtils.isEmpty(activeClipId)) {
            activeClipId = clipGroupDataShell.activeClipId.toString();
        }

        metaData = new MetaData(clipGroupDataShell.metaData);
        // Local variable shadows the field; the old list stays in place until the new one is
        // assigned at the end.
        CopyOnWriteArrayList<Clip> clips = new CopyOnWriteArrayList<>();
        for (ClipDataShell clipDataShell : clipGroupDataShell.clips) {
            Clip clip = new Clip(clipDataShell, this);
            clip.isSend = false;
            clips.add(clip);
        }
        // Existing clips go after the shell's clips and are flagged for sending and as not
        // synchronized: with 3 server clips and 2 local ones, the local ones end up at indexes 3
        // and 4.
        for (int i = 0; i < this.clips.size(); i++) {
            Clip localClip = this.clips.get(i);
            localClip.isSend = true;
            localClip.hasSynchronized = false; // 标记为未同步
            clips.add(localClip);
        }
        this.clips = clips;
        return this;
    }

    public void setActiveClipId(String activeClipId) {
        this.activeClipId = activeClipId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setName(String name) {
        this.name = name;
    }
}
