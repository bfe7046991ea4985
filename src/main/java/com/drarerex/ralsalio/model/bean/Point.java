/*
 * Adds an eraser flag, a point id and a line width factor to GPoint coordinates for drawing. clone
 * and clonePoint copy all three extra fields, while set copies coordinates and width factor only,
 * leaving isDelete and pointId as they were.
 */
package com.drarerex.ralsalio.model.bean;

import com.drarerex.ralsalio.model.geometry.GPoint;

import java.io.Serializable;

public class Point extends GPoint implements Serializable {

    /**
     * isDelete         是否是擦除点
     * pointId          点的id
     * widthFactor      线的宽度系数
     * */
    public boolean isDelete;
    public int pointId;
    private float widthFactor = 0f;

    public Point(){}

    public Point(float x, float y){
        super(x ,y);
    }

    public Point(float x, float y, float preWidth){
        super(x, y);
        widthFactor = preWidth;
    }

    public Point clonePoint(){
        Point point = new Point(getX(), getY(), getWidthFactor());
        point.isDelete = this.isDelete;
        point.pointId = this.pointId;
        return point;
    }

    public float getWidthFactor() {
        return widthFactor;
    }

    public void setWidthFactor(float preWidth) {
        widthFactor = preWidth;
    }

    public void set(Point point){
        setX(point.getX());
        setY(point.getY());
        widthFactor = point.widthFactor;
    }

    /**
     * Compares only x and y; isDelete, pointId and width factor are ignored.
     */
    public boolean equals(Point toPoint){
        return getY() == toPoint.getY() && getX() == toPoint.getX();
    }

    @Override
    public Object clone(){
        Point point = new Point(getX(), getY(), getWidthFactor());
        point.isDelete = isDelete;
        point.pointId = pointId;
        return point;
    }
}
