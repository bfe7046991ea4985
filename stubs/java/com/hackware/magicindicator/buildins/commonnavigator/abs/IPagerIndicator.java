// Stand-in for MagicIndicator's indicator interface, which no registry serves.
package com.hackware.magicindicator.buildins.commonnavigator.abs;

import com.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
