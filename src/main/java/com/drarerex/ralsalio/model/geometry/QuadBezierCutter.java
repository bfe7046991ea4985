package com.drarerex.ralsalio.model.geometry;

/**
 * 贝塞尔曲线切割接口
 */
public interface QuadBezierCutter<P extends GPoint> {
    /**
     * 基于 t 位置和曲线点位置实现贝塞尔的切割位置
     */
    public P Cut(P aPoint, P bPoint, P cPoint,float t, GPoint markPoint);
}
