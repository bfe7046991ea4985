/*
 * Models a segment between two points of a GPoint subtype and answers tolerant questions about it:
 * whether a point lies on its line, strictly inside it, at an endpoint or within its coordinate
 * box, plus line crossings and perpendicular projection. Every coordinate test goes through
 * ToleranceUtil's coarse comparisons. intersection chains isDegenerate, lineIntersection and
 * coversPoint on both segments, while project, and through it distanceSquaredTo, relies on the
 * sentinels slope returns for vertical segments.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class LineSegment<G extends GPoint> {
    private G start;
    private G end;


    public LineSegment(G start, G end) {
        this.start = start;
        this.end = end;
    }

    public static <P extends GPoint> List<List<P>> toPolylines(List<LineSegment<P>> lines) {
        // Chains segments in list order: a segment joins the current polyline when its start is
        // the same object as, or nearly equals, that polyline's last point; otherwise it opens a
        // new one. E.g. A-B, B-C, D-E give [[A,B,C],[D,E]]; an empty input gives an empty list.
        List<List<P>> list = new ArrayList<>();
        if (lines.size() == 0) {
            return list;
        }

        List<P> multiPoints = new ArrayList<>();
        multiPoints.add(lines.get(0).start);
        multiPoints.add(lines.get(0).end);
        list.add(multiPoints);

        for (int i = 1; i < lines.size(); i++) {
            LineSegment<P> line = lines.get(i);
            if (multiPoints.get(multiPoints.size() - 1) == line.start
                    || GeoUtil.nearlyEquals(multiPoints.get(multiPoints.size() - 1), line.start)) {
                multiPoints.add(line.end);
            } else {
                multiPoints = new ArrayList<>();
                multiPoints.add(line.start);
                multiPoints.add(line.end);
                list.add(multiPoints);
            }
        }

        return list;
    }

    public float distanceSquaredTo(GPoint point) {
        // project does not clamp to the endpoints, so this is the squared distance to the infinite
        // line through the segment.
        return GeoUtil.squaredDistance(project(point), point);
    }

    public boolean isEndpoint(GPoint p) {
        return (ToleranceUtil.isEqualCoarse(p.getX(), start.getX()) && ToleranceUtil.isEqualCoarse(p.getY(), start.getY()))
                || (ToleranceUtil.isEqualCoarse(p.getX(), end.getX()) && ToleranceUtil.isEqualCoarse(p.getY(), end.getY()));
    }

    public boolean isOnSegment(GPoint p) {
        // Checks the interior along x, or along y when the segment is vertical; the strict
        // comparisons make endpoints return false, which touches makes up for with isEndpoint.
        // E.g. for (0,0)-(4,0), (2,0) is true and (0,0) false.
        if (!this.isOnLine(p)) {
            return false;
        }
        if (ToleranceUtil.compareCoarse(start.getX(), end.getX()) != 0) {
            double small = start.getX();
            double big = end.getX();
            if (ToleranceUtil.compareCoarse(start.getX(), end.getX()) == 1) {
                small = end.getX();
                big = start.getX();
            }
            if (ToleranceUtil.compareCoarse(p.getX(), small) == 1
                    && ToleranceUtil.compareCoarse(p.getX(), big) == -1) {
                return true;
            }
        } else {
            double small = start.getY();
            double big = end.getY();
            if (ToleranceUtil.compareCoarse(start.getY(), end.getY()) == 1) {
                small = end.getY();
                big = start.getY();
            }
            if (ToleranceUtil.compareCoarse(p.getY(), small) == 1
                    && ToleranceUtil.compareCoarse(p.getY(), big) == -1) {
                return true;
            }
        }
        return false;
    }

    public <P extends GPoint> boolean containsSegment(LineSegment<P> s) {
        // An endpoint of s that coincides with an endpoint of this segment makes this false;
        // touchesSegment accepts it.
        return this.isOnSegment(s.start) &&
                this.isOnSegment(s.end);
    }

    public boolean coversPoint(GPoint p) {
        // A box test that does not check that the point lies on the line; intersection applies it
        // to a point already produced by lineIntersection. Each axis must lie strictly inside the
        // segment's range, except an axis on which the segment has no extent.
        if (this.isDegenerate()) {
            return false;
        }
        return (ToleranceUtil.isEqualCoarse(start.getX(), end.getX()) || isXWithinRange(p)) && (ToleranceUtil.isEqualCoarse(start.getY(), end.getY()) || isYWithinRange(p));
    }

    public boolean touches(GPoint p) {
        return isEndpoint(p) || isOnSegment(p);
    }

    public <P extends GPoint> boolean touchesSegment(LineSegment<P> s) {
        return touches(s.start) && touches(s.end);
    }

    public G getEnd() {
        return end;
    }

    public G getStart() {
        return start;
    }

    public <P extends GPoint> GPoint intersection(LineSegment<P> l2) {
        // Null for a degenerate segment, for parallel or both-vertical lines, or for a crossing
        // outside either segment's range.
        if (this.isDegenerate() || l2.isDegenerate()) {
            return null;
        }
        GPoint point = lineIntersection(l2);
        if (point == null) {
            return null;
        }
        return this.coversPoint(point) && l2.coversPoint(point) ? point : null;
    }

    public boolean isDegenerate() {
        return GeoUtil.nearlyEquals(end, start);
    }

    public <P extends GPoint> GPoint lineIntersection(LineSegment<P> l2) {
        // A vertical line fixes x, and the other line's y is interpolated from its end point; two
        // vertical lines yield null even when they are collinear.
        if (ToleranceUtil.isEqualCoarse(start.getX(), end.getX())) {
            if (ToleranceUtil.isEqualCoarse(l2.start.getX(), l2.end.getX())) {
                return null;
            } else {
                float x = start.getX();
                float y = (l2.start.getY() - l2.end.getY()) * (x - l2.end.getX()) /
                        (l2.start.getX() - l2.end.getX()) + l2.end.getY();
                return new GPoint(x, y);
            }
        } else if (ToleranceUtil.isEqualCoarse(l2.start.getX(), l2.end.getX())) {
            float x = l2.start.getX();
            float y = (start.getY() - end.getY()) * (x - end.getX()) /
                    (start.getX() - end.getX()) + end.getY();
            return new GPoint(x, y);
        }

        float k1 = this.slope();
        float k2 = l2.slope();
        if (ToleranceUtil.isEqualCoarse(k1, k2)) {
            return null;
        }
        GPoint mid1 = GeoUtil.midpoint(start, end);
        GPoint mid2 = GeoUtil.midpoint(l2.start, l2.end);
        // Solves k1(x - m1x) + m1y = k2(x - m2x) + m2y, using each midpoint as its line's
        // reference point. E.g. (0,0)-(2,2) and (0,2)-(2,0): k1 = 1, k2 = -1, both midpoints are
        // (1,1), so x = -2 / -2 = 1 and y = 1.
        float x = (mid1.getY() - mid2.getY() + mid2.getX() * k2 - mid1.getX() * k1) / (k2 - k1);
        // average of the y values both lines give at x
        float y = (k1 * (x - mid1.getX()) + mid1.getY() + (k2 * (x - mid2.getX()) + mid2.getY())) / 2;
        return new GPoint(x, y);
    }

    public boolean isOnLine(GPoint p) {
        if (ToleranceUtil.isEqualCoarse(start.getX(), end.getX())) {
            return ToleranceUtil.isEqualCoarse(p.getX(), start.getX());
        } else if (ToleranceUtil.isEqualCoarse(p.getX(), start.getX())) {
            return ToleranceUtil.isEqualCoarse(p.getY(), start.getY());
        }
        // Compares the slope from start to p with the segment's slope, so the tolerance applies to
        // a slope, not to a distance.
        float k = (p.getY() - start.getY()) / (p.getX() - start.getX());
        return ToleranceUtil.isEqualCoarse(k, this.slope());
    }

    public GPoint project(GPoint p) {
        GPoint point = new GPoint();
        Float k = slope();
        // A null slope (single point) or a vertical sentinel gives the foot (start.x, p.y); a zero
        // slope gives (p.x, start.y).
        if (k == null) {
            point.setX(start.getX());
            point.setY(p.getY());
        } else if (k == 0) {
            point.setX(p.getX());
            point.setY(start.getY());
        } else if (k == Float.MAX_VALUE || k == Float.MIN_VALUE) {
            point.setX(start.getX());
            point.setY(p.getY());
        } else {
            // Intersects the line with its perpendicular through p. E.g. (0,0)-(1,1), k = 1, p =
            // (2,0): x = (0 + 2 + 0 - 0) / 2 = 1 and y = -(1 - 2) + 0 = 1.
            float x = k * start.getX();
            point.setX((x + p.getX() / k + p.getY() - start.getY())
                    / (1 / k + k));
            point.setY(-1 / k * (point.getX() - p.getX())
                    + p.getY());
        }
        return point;
    }

    public void setEnd(G end) {
        this.end = end;
    }

    public void setStart(G start) {
        this.start = start;
    }

    // Vertical segments yield Float.MAX_VALUE (upwards), Float.MIN_VALUE (downwards) or null (single point).
    public Float slope() {
        // Float.MIN_VALUE is the smallest positive float, so callers must compare against the
        // sentinels explicitly, as project does, rather than test the sign.
        if (ToleranceUtil.isEqualCoarse(start.getX(), end.getX())) {
            if (ToleranceUtil.compareCoarse(end.getY(), start.getY()) == 1) {
                return Float.MAX_VALUE;
            } else if (ToleranceUtil.compareCoarse(end.getY(), start.getY()) == -1) {
                return Float.MIN_VALUE;
            } else {
                return null;
            }
        }
        return (end.getY() - start.getY()) / (end.getX() - start.getX());
    }

    public boolean isXWithinRange(GPoint p) {
        // Strict at both ends with coarse tolerance, so a value at an endpoint counts as out of
        // range.
        double big = start.getX(), small = end.getX();
        if (ToleranceUtil.compareCoarse(end.getX(), start.getX()) == 1) {
            big = end.getX();
            small = start.getX();
        }
        return ToleranceUtil.compareCoarse(small, p.getX()) == -1 && ToleranceUtil.compareCoarse(big, p.getX()) == 1;
    }

    public boolean isYWithinRange(GPoint p) {
        double big = start.getY(), small = end.getY();
        if (ToleranceUtil.compareCoarse(end.getY(), start.getY()) == 1) {
            big = end.getY();
            small = start.getY();
        }
        return ToleranceUtil.compareCoarse(small, p.getY()) == -1 && ToleranceUtil.compareCoarse(big, p.getY()) == 1;
    }

    @Override
    public String toString() {
        // A null endpoint prints as (*,*), and the end is preceded by "- ".
        String str = "";
        if (start != null) {
            str += start.toString();
        } else {
            str += "(*,*)";
        }

        if (end != null) {
            str += "- " + end.toString();
        } else {
            str += "- (*,*)";
        }
        return str;
    }
}
