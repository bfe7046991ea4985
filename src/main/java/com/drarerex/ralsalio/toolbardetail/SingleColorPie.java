/*
 * Draws a round selectable button: a grey border circle, a colored disc or a bitmap inside it, and
 * an optional dark core dot. A click flips the active flag, notifies the single listener with this
 * pie and redraws. The active state only changes how thick the border ring looks. Disabled pies
 * draw the disc and the dot in grey tones.
 */
package com.drarerex.ralsalio.toolbardetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drarerex.ralsalio.utility.Utility;

public class SingleColorPie extends View {

    private OnActiveChangedListener activeChangedListener;

    public interface OnActiveChangedListener {
        void onActiveChanged(SingleColorPie pie);
    }

    private int outerMargin = Utility.dpToPx(getContext(), 3);
    private int innerMargin = Utility.dpToPx(getContext(), 1);

    private int borderColor = Color.parseColor("#c1c3c6");
    private int pieColor = Color.parseColor("#ededed");

    /**
     * A value of 0 leaves out the core dot.
     */
    private int coreRadius = 0;
    private int coreColor = Color.parseColor("#303336");

    private int disabledPieColor = Color.parseColor("#d2d3d5");
    private int disabledCoreColor = Color.parseColor("#4d303336");

    private boolean active = false;
    private Bitmap bitmap;

    Paint paint = new Paint();



    public SingleColorPie(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        paint.setAntiAlias(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener runs, so the listener sees the new state and
                // may override it with setActive.
                active = !active;
                if (null != activeChangedListener) {
                    activeChangedListener.onActiveChanged(SingleColorPie.this);
                }
                invalidate();
            }
        });
    }

    public int getCoreColor(){
        return coreColor;
    }

    public int getCoreRadius() {
        return coreRadius;
    }


    public int getPieColor(){
        return pieColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width=getMeasuredWidth();
        int height=getMeasuredHeight();
        int cx =width / 2;
        int cy =height / 2;

        // The disc radius is |min(cx,cy) - outerMargin| in every case; pieCoreMargin only sets how
        // far the border circle extends past it. For a 40 x 40 px view at one px per dp, active
        // gives a border of 20 and a disc of 17, which is a 3 px ring. Inactive gives a border of
        // 18 and a disc of 17, which is a 1 px ring.
        int pieCoreMargin = Math.abs(outerMargin);
        if (!active) {
            pieCoreMargin = Math.abs(innerMargin);
        }

        // Caps the ring at outerMargin if innerMargin is ever larger.
        if (innerMargin > outerMargin) {
            pieCoreMargin = outerMargin;
        }

        int borderRadius = Math.min(cx, cy) - outerMargin + pieCoreMargin;
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, borderRadius, paint);

        // pie core
        if (null==bitmap) {
            int pieRadius = Math.abs(borderRadius - pieCoreMargin);
            if (!isEnabled()) {
                paint.setColor(disabledPieColor);
            } else {
                paint.setColor(this.getPieColor());
            }
            canvas.drawCircle(cx, cy, pieRadius, paint);
        }else{
            // The bitmap fills the view inset by outerMargin - innerMargin on each side, drawn
            // over the border circle. It looks the same whether or not the view is enabled.
            int margin=outerMargin-innerMargin;
            Rect dst=new Rect(margin,margin,getMeasuredWidth()-margin,getMeasuredHeight()-margin);
            canvas.drawBitmap(bitmap,null,dst, null);
        }

        //core point
        if (getCoreRadius() > 0) {
            if (!isEnabled()) {
                paint.setColor(disabledCoreColor);
            } else {
                paint.setColor(getCoreColor());
            }
            canvas.drawCircle(cx, cy, this.getCoreRadius(), paint);
        }

    }

    public void setActive( boolean active ) {
        this.active = active;
        invalidate();
    }

    /**
     * Like setCoreRadius and setPieColor, this does not invalidate, so the value shows on the next
     * redraw; setActive does redraw.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
    }

    public void setCoreRadius(int coreRadius) {
        this.coreRadius = coreRadius;
    }

    public void setOnActiveChangedListener(OnActiveChangedListener listener) {
        activeChangedListener = listener;
    }

    public void setPieColor(int pieColor){
        this.pieColor=pieColor;
    }

    public SingleColorPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


}
