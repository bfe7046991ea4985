/*
 * Builds a closed staircase outline around a chain of Rects that step steadily in one diagonal
 * direction. The first two rects fix that direction in corner. canAppend checks that a candidate
 * keeps the direction, but addRect stores a rect without checking. buildOutline must run after
 * rects are added: it turns them into the ordered corner list points, the Path and the bounds.
 * getPath, the bound getters and getSimplifiedPoints read only what the last build left.
 */
package com.drarerex.ralsalio.board;

import android.graphics.Path;
import android.graphics.Rect;

import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.GeoUtil;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private List<Rect> rects = new ArrayList<>();
    private List<GPoint> points = new ArrayList<>();

    /**
     * Stays 0 until the second rect arrives, then holds 1 to 4 for up-right, up-left, down-left or
     * down-right, as seen from the first rect.
     */
    private int corner = 0;

    private Path path = new Path();

    /**
     * Starting values that the first point always overwrites in updateBounds (for X and Y at or
     * above 0).
     */
    private float maxX = 0, minX = 10000000;
    private float maxY = 0, minY = 10000000;

    /**
     * True when p2 lies within 10 units of either neighbour, because the squared distance is below
     * 100.
     */
    public static boolean isClose(GPoint p1, GPoint p2, GPoint p3) {

        return (GeoUtil.squaredDistance(p1, p2) < 100 || GeoUtil.squaredDistance(p2, p3) < 100);
    }


    private void updateBounds(GPoint p) {
        if (p.getX() > maxX)
            maxX = p.getX();

        if (p.getX() < minX)
            minX = p.getX();

        if (p.getY() > maxY)
            maxY = p.getY();

        if (p.getY() < minY)
            minY = p.getY();
    }

    private void resetBounds() {

        maxX = 0;
        minX = 10000000;
        maxY = 0;
        minY = 10000000;
    }

    public void addRect(Rect rc) {
        rects.add(rc);

        // Computed once; later rects never change it. Ties satisfy the first matching test, so two
        // rects with equal top and left give corner 1.
        if (rects.size() == 2) {
            // calculate the corner, this is to avoid calculating for next rects
            Rect rc1 = rects.get(0);
            Rect rc2 = rects.get(1);

            // the direction in which rc2 lies from rc1
            if (rc2.top <= rc1.top && rc2.left >= rc1.left) {
                corner = 1; //maxX,minY;
            } else if (rc2.top <= rc1.top && rc2.left <= rc1.left) {
                corner = 2; //minX, minY;
            } else if (rc2.top >= rc1.top && rc2.left <= rc1.left) {
                corner = 3; //minX, maxY;
            } else if (rc2.top >= rc1.top && rc2.left >= rc1.left) {
                corner = 4; //maxX, maxY;
            }

        }
    }

    public void buildOutline() {
        resetBounds();
        points.clear();

        // Example for corner 1: rects (left 0, top 100, right 50, bottom 150) and (40, 60, 90,
        // 110) give points (0,100), (40,60), (90,60), (90,110), (50,150), (0,150), tracing the
        // top-left steps forward and the bottom-right steps back.
        switch (corner) {
            case 1:
                for (int i = 0; i < rects.size(); i++) {
                    Rect rc = rects.get(i);

                    if (i == 0) {
                        GPoint p = new GPoint(rc.left, rc.bottom);
                        this.points.add(p);
                    }

                    // After i rounds the first i entries are the forward steps, so inserting at i
                    // extends that chain, while inserting the opposite corner at i+1 puts it ahead
                    // of the earlier ones, so the return chain runs in reverse.
                    this.points.add(i, new GPoint(rc.left, rc.top));

                    this.points.add(i + 1, new GPoint(rc.right, rc.bottom));

                    if (i == rects.size() - 1) {
                        // The last rect also adds its outer corner, joining the forward chain to
                        // the return chain.
                        this.points.add(i + 1, new GPoint(rc.right, rc.top));
                    }
                }
                break;
            case 2:
                for (int i = 0; i < rects.size(); i++) {
                    Rect rc = rects.get(i);

                    if (i == 0) {
                        GPoint p = new GPoint(rc.right, rc.bottom);
                        this.points.add(p);
                    }

                    this.points.add(i, new GPoint(rc.left, rc.bottom));

                    this.points.add(i + 1, new GPoint(rc.right, rc.top));

                    if (i == rects.size() - 1) {
                        this.points.add(i + 1, new GPoint(rc.left, rc.top));
                    }
                }
                break;
            case 3:
                for (int i = 0; i < rects.size(); i++) {
                    Rect rc = rects.get(i);

                    if (i == 0) {
                        GPoint p = new GPoint(rc.right, rc.top);
                        this.points.add(p);
                    }

                    this.points.add(i, new GPoint(rc.left, rc.top));

                    this.points.add(i + 1, new GPoint(rc.right, rc.bottom));

                    if (i == rects.size() - 1) {
                        this.points.add(i + 1, new GPoint(rc.left, rc.bottom));
                    }
                }
                break;
            case 4:
                for (int i = 0; i < rects.size(); i++) {
                    Rect rc = rects.get(i);

                    if (i == 0) {
                        GPoint p = new GPoint(rc.left, rc.top);
                        this.points.add(p);
                    }

                    this.points.add(i, new GPoint(rc.left, rc.bottom));

                    this.points.add(i + 1, new GPoint(rc.right, rc.top));

                    if (i == rects.size() - 1) {
                        this.points.add(i + 1, new GPoint(rc.right, rc.bottom));
                    }
                }
                break;
            // With fewer than two rects, corner is still 0, so points stays empty, the path is
            // empty and the bounds keep their starting values.
            default:
                break;
        }

        path.reset();
        for (int i = 0; i < this.points.size(); i++) {
            updateBounds(this.points.get(i));

            if (i == 0) {
                path.moveTo(this.points.get(i).getX(), this.points.get(i).getY());
            } else {
                path.lineTo(this.points.get(i).getX(), this.points.get(i).getY());
            }
        }
        path.close();
    }

    public boolean canAppend(Rect rect) {

        // Any rect is accepted until two are held; after that, a list of more than 15 rects
        // refuses further ones.
        if (this.rects.size() > 1) {
            if (this.rects.size() > 15) {
                return false;
            }

            Rect lastRect = this.rects.get(this.rects.size() - 1);
            // The candidate must not step back against the fixed direction relative to the last
            // rect. For corner 1 this means left >= last.left and top <= last.top.
            switch (corner) {
                case 1:
                    if (rect.left < lastRect.left || rect.top > lastRect.top)
                        return false;
                    break;
                case 2:
                    if (rect.left > lastRect.left || rect.top > lastRect.top)
                        return false;
                    break;
                case 3:
                    if (rect.left > lastRect.left || rect.top < lastRect.top)
                        return false;
                    break;
                case 4:
                    if (rect.left < lastRect.left || rect.top < lastRect.top)
                        return false;
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    /**
     * Returns the same Path instance, which each later buildOutline resets and refills.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Returns a new list of the same GPoint objects and leaves points unchanged. For (0,0), (5,0),
     * (50,0), the middle point is dropped because it lies within 10 units of (0,0).
     */
    public List<GPoint> getSimplifiedPoints() {
        List<GPoint> org = new ArrayList<>();

        for (int i = 0; i < this.points.size(); i++) {
            org.add(points.get(i));
            int N = org.size();

            // Only the middle point of the latest three can be removed, so the first and last
            // points are always kept.
            if (N > 2) {
                GPoint A = org.get(N - 3);
                GPoint B = org.get(N - 2);
                GPoint C = org.get(N - 1);
                if (isClose(A, B, C))
                    org.remove(N - 2);
            }
        }

        return org;
    }
}
