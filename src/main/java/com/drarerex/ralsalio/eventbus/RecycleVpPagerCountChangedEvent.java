/*
 * Carries one page count, set only by the constructor and never changed.
 */
package com.drarerex.ralsalio.eventbus;

/**
 * 缩略翻开页viewpager计数变化
 */
public class RecycleVpPagerCountChangedEvent
{
	private int count;

	public RecycleVpPagerCountChangedEvent(int count)
	{
	    this.count = count;
    }

    public int getCount()
    {
        return this.count;
    }
}
