package com.lorrito.datalayer.isd.op;

import com.lorrito.datalayer.isd.format.IsdClip;

/**
 * Gives the clips of a VpdPackage by index.
 */
public abstract class ClipDataProvider {

    public abstract IsdClip get(int index);

    public abstract int getCount();
}
