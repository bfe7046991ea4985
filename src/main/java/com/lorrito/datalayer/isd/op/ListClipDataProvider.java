package com.lorrito.datalayer.isd.op;

import com.lorrito.datalayer.isd.format.IsdClip;

import java.util.List;

/**
 * Clips held in memory, e.g. those of the board about to be saved.
 */
public class ListClipDataProvider extends ClipDataProvider {

    private final List<IsdClip> clips;

    public ListClipDataProvider(List<IsdClip> clips) {
        this.clips = clips;
    }

    @Override
    public IsdClip get(int index) {
        return clips.get(index);
    }

    @Override
    public int getCount() {
        return clips.size();
    }
}
