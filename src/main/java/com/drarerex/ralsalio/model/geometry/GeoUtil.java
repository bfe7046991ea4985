/*
 * Stateless 2D vector helpers on GPoint: addition, scaling, componentwise multiplication,
 * rotation, distances, quadratic Bezier evaluation and its inverse, bounding boxes and sorting by
 * distance. Helpers build new points and lists rather than modifying their inputs, and subtraction
 * is written as add(p, scale(q, -1)). Tolerant point comparison is delegated to ToleranceUtil.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class GeoUtil {
    public static GPoint midpoint(GPoint p, GPoint q) {
        return new GPoint((q.getX() + p.getX()) / 2, (q.getY() + p.getY()) / 2);
    }

    // Cosine of the angle at vertex between the rays to p1 and p2.
    public static double angleCosine(GPoint p1, GPoint vertex, GPoint p2) {
        // Both vectors point from a point to the vertex; negating both keeps the dot product. If
        // p1 or p2 equals vertex, the result is NaN.
        GPoint v1 = add(vertex, scale(p1, -1));
        GPoint v2 = add(vertex, scale(p2, -1));
        return (v1.getX() * v2.getX() + v1.getY() * v2.getY())
                / Math.sqrt(squaredDistance(vertex, p1) * squaredDistance(vertex, p2));
    }

    public static float squaredDistance(GPoint a, GPoint b) {
        float dx = a.getX() - b.getX();
        float dy = a.getY() - b.getY();
        return dx * dx + dy * dy;
    }

    public static float distance(GPoint a, GPoint b) {
        return (float) Math.sqrt(squaredDistance(a, b));
    }

    // Control point of the quadratic Bezier from start to end that passes through the given point at parameter t.
    public static GPoint quadBezierControlPoint(GPoint start, GPoint control, GPoint end, float t) {
        // Solves B(t) = (1-t)²·start + 2t(1-t)·C + t²·end for C, with control taken as B(t); t
        // must lie strictly between 0 and 1 or the last division is by zero. E.g. start (0,0), end
        // (2,0), point (1,1), t 0.5: (1,1) - (0.5,0) = (0.5,1), divided by 0.5 gives (1,2).
        GPoint ret = scale(start, -(1.0f - t) * (1.0f - t));
        ret = add(ret, control);

        ret = add(ret, scale(end, -t * t));
        ret = scale(ret, 1.0f / ((1.0f - t) * t * 2.0f));

        return ret;
    }

    public static GPoint quadBezierPoint(GPoint start, GPoint control, GPoint end, float t) {
        GPoint ret = scale(end, t * t);
        ret = add(ret, scale(control, t * 2.0f * (1.0f - t)));
        ret = add(ret, scale(start, (1.0f - t) * (1.0f - t)));
        return ret;
    }

    public static GPoint reflect(GPoint control, GPoint start) {
        // Mirrors control through start: control (1,2) and start (3,3) give (5,4).
        if (control.getX() == start.getX()) {
            return new GPoint(control.getX(), start.getY() * 2 - control.getY());
        }
        return new GPoint(start.getX() * 2 - control.getX(), start.getY() * 2 - control.getY());
    }

    public static <P extends GPoint> Rect boundingRect(List<P> points) {
        // -Float.MAX_VALUE is used, not Float.MIN_VALUE (the smallest positive float), so any
        // first point sets every bound. An empty list leaves the corner at (Float.MAX_VALUE,
        // Float.MAX_VALUE) with infinite width and height.
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (P point : points) {
            if (point.getX() > right) {
                right = point.getX();
            }
            if (point.getX() < left) {
                left = point.getX();
            }
            if (point.getY() > bottom) {
                bottom = point.getY();
            }
            if (point.getY() < top) {
                top = point.getY();
            }
        }
        Rect rect = new Rect();
        rect.setCorner(new GPoint(left, top));
        rect.setHeight(Math.abs(bottom - top));
        rect.setWidth(Math.abs(right - left));
        return rect;
    }

    public static boolean circleIntersectsRect(Circle circle, Rect rect) {
        // Tests the center strictly inside the rectangle grown by the radius on every side: corner
        // (0,0), size 2x2 and radius 1 need a center inside (-1,3) on both axes.
        float left = rect.getCorner().getX() - circle.getRadius();
        float right = rect.getCorner().getX() + rect.getWidth() + circle.getRadius();
        float top = rect.getCorner().getY() - circle.getRadius();
        float bottom = rect.getCorner().getY() + rect.getHeight() + circle.getRadius();

        return circle.getCenter().getX() > left && circle.getCenter().getX() < right &&
                circle.getCenter().getY() > top && circle.getCenter().getY() < bottom;
    }

    public static boolean nearlyEquals(GPoint p, GPoint q) {
        return ToleranceUtil.isEqualCoarse(p.getX(), q.getX()) &&
                ToleranceUtil.isEqualCoarse(p.getY(), q.getY());
    }

    public static GPoint add(GPoint p, GPoint q) {
        return new GPoint(p.getX() + q.getX(), p.getY() + q.getY());
    }

    public static GPoint scale(GPoint p, float s) {
        return new GPoint(p.getX() * s, p.getY() * s);
    }

    public static GPoint rotate(GPoint p, float radian) {
        // Turns clockwise in y-up axes: (1,0) rotated by π/2 becomes (0,-1).
        float sin = (float) Math.sin(radian);
        float cos = (float) Math.cos(radian);
        return new GPoint(p.getX() * cos + p.getY() * sin,
                p.getY() * cos - p.getX() * sin);
    }

    public static GPoint multiply(GPoint p, GPoint q) {
        return new GPoint(p.getX() * q.getX(), p.getY() * q.getY());
    }

    public static <P extends GPoint> List<P> sortByDistance(GPoint a, List<P> points) {
        List<P> newPoints = new ArrayList<>(points);
        if (points.size() <= 1) {
            return newPoints;
        }

        // Distances are swapped in step with the points, so index i of both lists always matches;
        // the exchange sort is quadratic in the list size.
        List<Float> distances = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            distances.add(squaredDistance(a, points.get(i)));
        }

        for (int i = 0; i < distances.size() - 1; i++) {
            for (int j = i + 1; j < distances.size(); j++) {
                float d1 = distances.get(i);
                float d2 = distances.get(j);
                if (d1 > d2) {
                    distances.set(i, d2);
                    distances.set(j, d1);
                    P t = newPoints.get(i);
                    newPoints.set(i, newPoints.get(j));
                    newPoints.set(j, t);
                }
            }
        }
        return newPoints;
    }

    public static int compareValues(double a, double b) {
        // Returns 1 when b is larger, the reverse of Double.compare(a, b); a NaN difference falls
        // through to -1.
        double t = b - a;
        if (t == 0) {
            return 0;
        }
        if (t > 0) {
            return 1;
        }
        return -1;
    }
}
