/*
 * A ViewGroup that paints a rounded bubble with a triangular arrow and an optional blurred shadow
 * behind its children, which it stacks vertically. Size, colors, arrow placement and shadow come
 * from styled attributes read once in the constructor. onMeasure and onLayout leave arrowHeight
 * free at the top plus space taken from radius and shadowThickness. dispatchDraw paints the
 * bubble, the arrow and the shadow before the children are drawn.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drarerex.ralsalio.fragments.R;

public class ArrowRectangleView extends ViewGroup {

  /**
   * Pixel and color defaults used when the matching XML attribute is absent.
   */
  private int arrowWidth = 40;
  private int arrowHeight = 20;
  private int radius = 18;
  private int backgroundColor = Color.WHITE;
  /**
   * How far the arrow's starting edge sits from the right edge for TOP, or from the bottom edge
   * for BOTTOM.
   */
  private int arrowOffset = 100;
  private int shadowColor = Color.BLACK;
  private int shadowThickness = 0;
  /**
   * Only TOP and BOTTOM add points to the arrow path; any other gravity leaves the path empty, so
   * no arrow shows.
   */
  private int arrowGravity = Gravity.TOP;

  public ArrowRectangleView(Context context) {
    this(context, null);
  }

  public ArrowRectangleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArrowRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray a = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.ArrowRectangleView, defStyleAttr, 0);
    // Only the attributes actually set are visited, so unset ones keep the field defaults.
    for (int i = 0; i < a.getIndexCount(); i++) {
      int attr = a.getIndex(i);
      if (attr == R.styleable.ArrowRectangleView_arrow_width) {
        arrowWidth = a.getDimensionPixelSize(attr, arrowWidth);
      } else if (attr == R.styleable.ArrowRectangleView_arrow_height) {
        arrowHeight = a.getDimensionPixelSize(attr, arrowHeight);
      } else if (attr == R.styleable.ArrowRectangleView_radius) {
        radius = a.getDimensionPixelSize(attr, radius);
      } else if (attr == R.styleable.ArrowRectangleView_background_color) {
        backgroundColor = a.getColor(attr, backgroundColor);
      } else if (attr == R.styleable.ArrowRectangleView_arrow_offset) {
        arrowOffset = a.getDimensionPixelSize(attr, arrowOffset);
      } else if (attr == R.styleable.ArrowRectangleView_shadow_color) {
        shadowColor = a.getColor(attr, shadowColor);
      } else if (attr == R.styleable.ArrowRectangleView_shadow_thickness) {
        shadowThickness = a.getDimensionPixelSize(attr, shadowThickness);
      } else if (attr == R.styleable.ArrowRectangleView_arrow_gravity) {
        arrowGravity = a.getInt(attr, arrowGravity);
      }
    }
    // Styled attribute arrays are pooled by the framework and must be recycled once read.
    a.recycle();
  }

  private void drawArrow(Canvas canvas, Paint paint) {
    Path path = new Path();
    switch (arrowGravity) {
      case Gravity.TOP:
        // The arrow's base lies on y = arrowHeight and its tip is at y = 0, centred on the base.
        // With width 300, offset 100, arrowWidth 40 and arrowHeight 20, the base runs from
        // (200,20) to (240,20) and the tip is at (220,0).
        path.moveTo(getMeasuredWidth() - arrowOffset, arrowHeight);
        path.lineTo(getMeasuredWidth() - arrowOffset + arrowWidth, arrowHeight);
        path.lineTo(getMeasuredWidth() - arrowOffset + arrowWidth / 2, 0);
        path.close();
        break;
      case Gravity.BOTTOM:
        // the arrow sits on the left edge, measured up from the bottom
        path.moveTo(arrowHeight, getMeasuredHeight() - arrowOffset);
        path.lineTo(arrowHeight, getMeasuredHeight() - arrowOffset + arrowWidth);
        path.lineTo(0, getMeasuredHeight() - arrowOffset + arrowWidth / 2);
        path.close();
        break;
      default:
    }
    canvas.drawPath(path, paint);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int childCount = getChildCount();
    // The width is never less than 200 px, even with no children. The height starts with the arrow
    // strip plus the corner radius.
    int childWidth = 200;
    int childHeight = arrowHeight + radius;
    for (int i = 0; i < childCount; i++) {
      View childView = getChildAt(i);
      MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
      if (childView.getVisibility() != GONE) {
        // measureChild measures without margins, so each child's margins are added to the totals
        // below.
        measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        childWidth = Math.max(childWidth,
            childView.getMeasuredWidth() + layoutParams.leftMargin
                + layoutParams.rightMargin);
        childHeight += childView.getMeasuredHeight() + layoutParams.topMargin
            + layoutParams.bottomMargin;
      }
    }
    // For one 150x60 child with no margins, arrowHeight 20, radius 18, no padding and no shadow,
    // the result is 200x98.
    setMeasuredDimension(childWidth + getPaddingLeft() + getPaddingRight() + shadowThickness,
        childHeight + getPaddingTop() + getPaddingBottom() + shadowThickness);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childCount = getChildCount();
    // Children start below the arrow plus half the radius and are stacked edge to edge in child
    // order.
    int childTop = arrowHeight + radius / 2;
    for (int i = 0; i < childCount; i++) {
      View childView = getChildAt(i);
      int childBottom = childTop + childView.getMeasuredHeight();
      // Each child spans from x = 0 to the view width, less half the radius and the shadow
      // thickness.
      childView.layout(0, childTop, r - l - radius / 2 - shadowThickness, childBottom);
      childTop = childBottom;
    }
  }

  /**
   * Children inflated from XML get MarginLayoutParams, so the cast in onMeasure holds for them.
   */
  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    // BlurMaskFilter is not applied under hardware acceleration, so this view draws on a software
    // layer.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(backgroundColor);
    paint.setStyle(Paint.Style.FILL);
    // DST_OVER paints beneath pixels already on the canvas, so the shadow drawn later lands under
    // the bubble instead of over it.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    paint.setColor(backgroundColor);
    // The bubble starts below the arrow strip and stops shadowThickness short of the right and
    // bottom edges, leaving room for the blur.
    RectF rectF = new RectF(0, arrowHeight,
        getMeasuredWidth() - shadowThickness, getMeasuredHeight() - shadowThickness);
    canvas.drawRoundRect(rectF, radius, radius, paint);
    drawArrow(canvas, paint);

    if (shadowThickness > 0) {
      // An OUTER blur paints only outside the shape, so the shadow shows as a halo around the
      // bubble.
      paint.setMaskFilter(new BlurMaskFilter(shadowThickness, BlurMaskFilter.Blur.OUTER));
      paint.setColor(shadowColor);
      RectF shadow = new RectF(shadowThickness, arrowHeight + shadowThickness,
          getMeasuredWidth() - shadowThickness,
          getMeasuredHeight() - shadowThickness);
      canvas.drawRoundRect(shadow, radius, radius, paint);
    }
    // Children are drawn last, on top of the bubble.
    super.dispatchDraw(canvas);
  }
}
