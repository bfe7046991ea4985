/*
 * Geometry for an ellipse with semi-axes a and b: a quadratic Bezier outline centered on the
 * origin, the radius at a polar angle, the y extent at a given x, and tangent points for a
 * translated, rotated ellipse. ellipseCurves forces each quarter curve through the ellipse's 45°
 * point and mirrors two control points through the origin. transformTangent reduces its ellipse to
 * a circle, lets CircleUtil.computeTangents work there and maps the results back in place.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class OvalUtil {
    // Approximates the ellipse with semi-axes a and b by four quadratic Bezier curves, one per quadrant.
    public static List<QuadBezierPart<GPoint>> ellipseCurves(float a, float b) {
        List<QuadBezierPart<GPoint>> parts = new ArrayList<>();
        // Distance from the center to the ellipse in the 45° direction; with v = cos 45°, the
        // point (r·v, r·v) lies on the ellipse.
        float r = polarRadius(a, b, (float) Math.PI / 4);
        // These are the parameters at which each curve passes the 45° point; for a > b they sum to
        // 1. E.g. a = 2, b = 1: r ≈ 1.265, tx ≈ 0.735, ty ≈ 0.265. For a == b (a circle) both
        // are 0.5 by symmetry.
        float tx = a == b ? 0.5f : (a - r) / (a - b);
        float ty = a == b ? 0.5f : (b - r) / (a - b);
        tx = Math.abs(tx);
        // r lies between a and b, so (b - r) / (a - b) is always negative; abs turns ty into the
        // positive parameter.
        ty = Math.abs(ty);
        float v = 0.70710677f;
        GPoint rightPoint = new GPoint(a, 0);
        GPoint topPoint = new GPoint(0, b);
        GPoint r1 = GeoUtil.quadBezierControlPoint(rightPoint,
                new GPoint(r * v, r * v),
                topPoint, tx);
        GPoint leftPoint = new GPoint(-a, 0);
        GPoint r2 = GeoUtil.quadBezierControlPoint(topPoint,
                new GPoint(-r * v, r * v),
                leftPoint, ty);
        GPoint bottomPoint = new GPoint(0, -b);
        // The ellipse is symmetric through the origin, so the left-to-bottom and bottom-to-right
        // curves are the first two turned by 180°, and their control points are negated.
        GPoint r3 = new GPoint(-r1.getX(), -r1.getY());
        GPoint r4 = new GPoint(-r2.getX(), -r2.getY());
        QuadBezierPart<GPoint> part1 = new QuadBezierPart<>(
                rightPoint, r1, topPoint);
        parts.add(part1);
        QuadBezierPart<GPoint> part2 = new QuadBezierPart<>(
                topPoint, r2, leftPoint);
        parts.add(part2);
        QuadBezierPart<GPoint> part3 = new QuadBezierPart<>(
                leftPoint, r3, bottomPoint);
        parts.add(part3);
        QuadBezierPart<GPoint> part4 = new QuadBezierPart<>(
                bottomPoint, r4, rightPoint);
        parts.add(part4);

        return parts;
    }

    public static float polarRadius(float a, float b, float theta) {
        return (float) Math.sqrt(polarRadiusSquared(a, b, theta));
    }

    public static float polarRadiusSquared(float a, float b, float theta) {
        float cos = (float) Math.cos(theta);
        float sin = (float) Math.sin(theta);

        // r² = a²b² / (b²cos²θ + a²sin²θ); e.g. a = 2, b = 1, θ = π/4 gives 4 / 2.5 = 1.6.
        return a * b * a * b /
                (b * b * cos * cos + a * a * sin * sin);
    }

    public static float ellipseHalfWidth(float a, float b, float x) {
        return (float) Math.sqrt(ellipseHalfWidthSquared(a, b, x));
    }

    public static float ellipseHalfWidthSquared(float a, float b, float x) {
        float t = x / a;
        // y² = b²(1 - x²/a²) on the ellipse: a = 2, b = 1, x = 1 gives 0.75; |x| > a gives a
        // negative value, whose square root is NaN.
        return b * b * (1 - t * t);
    }

    // Maps the point into the frame where the rotated ellipse becomes a circle, computes the tangents there and maps them back.
    public static void transformTangent(float cx, float cy, float x, float y,
                                        float xa, float ya, float dr, float theta, CircleUtil.Tangent tangent) {
        GPoint focus = new GPoint(-cx, -cy);
        GPoint recover = new GPoint(cx, cy);
        GPoint divisor = new GPoint(ya / xa, 1);
        GPoint multiply = new GPoint(xa / ya, 1);
        // Translates by minus the center, rotates by -theta, then scales x by ya/xa, so an ellipse
        // with semi-axes xa and ya becomes a circle of radius ya; xa and ya must be nonzero.
        GPoint t1 = GeoUtil.add(new GPoint(x, y), focus);
        t1 = GeoUtil.rotate(t1, -theta);
        t1 = GeoUtil.multiply(t1, divisor);
        float t1x = t1.getX();
        float t1y = t1.getY();
        CircleUtil.computeTangents(t1x, t1y, ya, ya * dr, tangent);

        // Each result undoes those steps in reverse order: scale x by xa/ya, rotate by theta, add
        // the center back.
        GPoint r1 = GeoUtil.multiply(tangent.tangentPoint2, multiply);
        r1 = GeoUtil.rotate(r1, theta);
        r1 = GeoUtil.add(r1, recover);
        GPoint r2 = GeoUtil.multiply(tangent.tangentPoint4, multiply);
        r2 = GeoUtil.rotate(r2, theta);
        r2 = GeoUtil.add(r2, recover);
        GPoint r3 = GeoUtil.multiply(tangent.tangentPoint1, multiply);
        r3 = GeoUtil.rotate(r3, theta);
        r3 = GeoUtil.add(r3, recover);
        GPoint r4 = GeoUtil.multiply(tangent.tangentPoint3, multiply);
        r4 = GeoUtil.rotate(r4, theta);
        r4 = GeoUtil.add(r4, recover);

        // The results are written into tangent's existing point objects, so the caller reads them
        // from the object it passed in.
        tangent.tangentPoint2.setX(r1.getX());
        tangent.tangentPoint2.setY(r1.getY());
        tangent.tangentPoint4.setX(r2.getX());
        tangent.tangentPoint4.setY(r2.getY());
        tangent.tangentPoint1.setX(r3.getX());
        tangent.tangentPoint1.setY(r3.getY());
        tangent.tangentPoint3.setX(r4.getX());
        tangent.tangentPoint3.setY(r4.getY());
    }
}
