/*
 * Tests points and segments against a polygon given as an implicitly closed vertex list, and
 * splits a segment into pieces outside and inside it. toEdges builds the closing edge list that
 * several methods take alongside the vertices, so the two must describe the same polygon.
 * cutByEdges collects the segment's crossings with the edges, has the LineSegmentCutter turn each
 * into a point of the segment's type, orders them from start and classifies each piece by
 * sampling. Inside tests pair ray casting with an on-edge check, so boundary points count as
 * inside.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class PolygonUtil {
    public static <G extends GPoint, P extends GPoint> CutResult<G> cutByPolygon(
            G start, G end, List<P> polygon, LineSegmentCutter<G> cutter) {
        List<LineSegment<P>> edges = toEdges(polygon);
        return cutByEdges(start, end, polygon, edges, cutter);
    }

    public static <G extends GPoint, P extends GPoint> CutResult<G> cutByEdges(
            G start, G end, List<P> polygon, List<LineSegment<P>> edges,
            LineSegmentCutter<G> cutter) {
        CutResult<G> result = new CutResult<>();
        LineSegment<G> seg = new LineSegment<>(start, end);
        List<G> intersections = new ArrayList<>();
        for (LineSegment<P> edge : edges) {
            GPoint intersection = seg.intersection(edge);
            if (intersection != null) {
                intersections.add(cutter.cut(seg, intersection));
            }
        }
        // Sorting from start and bracketing with both endpoints makes consecutive pairs the pieces
        // in order. E.g. (0,0)-(10,0) against the square from (2,-1) to (6,1), with a cutter that
        // keeps the crossing point: pieces 0-2 and 6-10 go to firstSegments, and 2-6 goes to
        // secondSegments.
        intersections = GeoUtil.sortByDistance(start, intersections);
        intersections.add(0, start);
        intersections.add(end);

        for (int i = 0; i < intersections.size() - 1; i++) {
            seg = new LineSegment<>(
                    intersections.get(i), intersections.get(i + 1));

            // A crossing at a vertex is found on both edges meeting there, and such duplicates
            // produce zero-length pieces.
            if (seg.isDegenerate()) {
                continue;
            }
            if (!isSegmentSampledInside(polygon, edges, seg)) {
                result.firstSegments.add(seg);
            } else {
                result.secondSegments.add(seg);
            }
        }
        return result;
    }

    public static <G extends GPoint, P extends GPoint> boolean isPointOnEdges(
            List<LineSegment<G>> edges, P point) {
        for (LineSegment<G> edge : edges) {
            if (edge.touches(point)) {
                return true;
            }
        }
        return false;
    }

    // Ray casting: counts the edges crossed by a horizontal ray from the point.
    public static <G extends GPoint, P extends GPoint> boolean isPointInsidePolygon(
            List<G> polygon, P point) {
        // An empty polygon throws here; the modulo makes the last pass the closing edge.
        GPoint first = polygon.get(0);
        int counter = 0;

        int i;
        GPoint p2;
        for (i = 1; i <= polygon.size(); ++i) {
            p2 = polygon.get(i % polygon.size());
            // The half-open y range (min, max] counts a vertex shared by two edges once, and
            // horizontal edges are skipped; comparisons are exact, with no tolerance.
            if (point.getY() > Math.min(first.getY(), p2.getY())
                    && point.getY() <= Math.max(first.getY(), p2.getY())
                    && point.getX() <= Math.max(first.getX(), p2.getX())) {
                if (first.getY() != p2.getY()) {
                    double xints = (point.getY() - first.getY()) *
                            (p2.getX() - first.getX())
                            / (p2.getY() - first.getY()) + first.getX();
                    if (first.getX() == p2.getX() || point.getX() <= xints) {
                        counter++;
                    }
                }
            }
            first = p2;
        }
        return counter % 2 == 1;
    }

    public static <P extends GPoint> boolean isSegmentInside(
            LineSegment<P> segment, List<P> polygon, List<LineSegment<P>> edges) {
        return isSegmentInsideRegion(polygon, edges, segment);
    }

    public static <G extends GPoint, P extends GPoint> boolean isSegmentInsideRegion(
            List<G> region, List<LineSegment<G>> edges, LineSegment<P> segment) {
        LineSegment<G> edge;
        GPoint intersection;

        for (int i = 0; i < edges.size(); i++) {
            edge = edges.get(i);

            // Edges are checked in order: lying along an edge returns inside at once, and a
            // crossing returns outside before later edges are seen.
            if (edge.touchesSegment(segment)) {
                return Boolean.TRUE;
            }

            intersection = edge.intersection(segment);
            if (intersection != null) {
                return Boolean.FALSE;
            }
        }
        return isSegmentSampledInside(region, edges, segment);
    }

    // Checks both endpoints and the midpoint of the segment.
    static <G extends GPoint, P extends GPoint> boolean isSegmentSampledInside(
            List<G> region, List<LineSegment<G>> edges, LineSegment<P> segment) {
        // Only three samples are tested, so a segment that leaves and re-enters between them goes
        // unnoticed; cutByEdges calls it on pieces between consecutive crossings.
        GPoint mp0 = GeoUtil.midpoint(segment.getStart(), segment.getEnd());
        return (isPointOnEdges(edges, segment.getStart())
                || isPointInsidePolygon(region, segment.getStart()))
                && (isPointOnEdges(edges, segment.getEnd()) ||
                isPointInsidePolygon(region, segment.getEnd()))
                && (isPointOnEdges(edges, mp0) ||
                isPointInsidePolygon(region, mp0));
    }

    public static <P extends GPoint> List<LineSegment<P>> toEdges(List<P> polygon) {
        // n vertices give n edges, the last closing back to the first; fewer than two vertices
        // give none, and two vertices give both A-B and B-A.
        List<LineSegment<P>> edges = new ArrayList<>();
        if (polygon.size() > 1) {
            int i;
            for (i = 0; i < polygon.size() - 1; ++i) {
                edges.add(new LineSegment<>(polygon.get(i), polygon.get(i + 1)));
            }
            edges.add(new LineSegment<>(polygon.get(polygon.size() - 1), polygon.get(0)));
        }
        return edges;
    }

    public static <P extends GPoint> boolean isPointInsideOrNear(
            List<P> polygon, List<LineSegment<P>> edges,
            GPoint point, float offset) {
        float offsetSquared = offset * offset;
        // Inside by ray casting, or strictly within offset of some edge's infinite line, since
        // distanceSquaredTo does not clamp to the edge ends; comparing squares avoids a square
        // root.
        if (PolygonUtil.isPointInsidePolygon(polygon, point)) {
            return true;
        }

        for (LineSegment<P> segment : edges) {
            if (segment.distanceSquaredTo(point) < offsetSquared) {
                return true;
            }
        }
        return false;
    }
}
