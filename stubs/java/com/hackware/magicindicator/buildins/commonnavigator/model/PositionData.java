// Stand-in for MagicIndicator's tab position record, which no registry serves.
package com.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
}
