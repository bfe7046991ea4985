/*
 * Ordered list of points forming a stroke. getPoints returns the live list, so callers add and
 * remove points through it. clone(List) wraps given points in a new stroke without copying them,
 * while clone() first clones each point.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class GStroke<P extends GPoint> {

    private ArrayList<P> points = new ArrayList<P>();

    /**
     * The points are added by reference; combined with clone() this gives a deep copy, while
     * called directly it gives a shallow one.
     */
    public Object clone(List<P> points) {
        GStroke<P> stroke = new GStroke<P>();
        stroke.getPoints().addAll(points);
        return stroke;
    }

    public ArrayList<P> getPoints() {
        return points;
    }


    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        for (P cp : points) {
            strBuilder.append("(" + cp.getX() + "," + cp.getY() + ")");
        }
        return strBuilder.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        List<P> nPoints = new ArrayList<P>();
        List<P> points =getPoints();
        for (P point : points) {
            // The cast is unchecked (hence the suppression) and expects each point's clone to have
            // the stroke's point type.
            P p = (P) point.clone();
            nPoints.add(p);
        }

        return clone(nPoints);
    }

    /**
     * Joins each stroke's "(x,y)(x,y)" text, with every stroke followed by "@", including the
     * last; an empty list yields an empty string.
     */
    public static <P extends GPoint, K extends GStroke<P>> String toString(List<K> list) {
        StringBuilder strBuilder = new StringBuilder();
        for (K item : list) {
            strBuilder.append(item.toString() + "@");
        }
        return strBuilder.toString();
    }
}
