/*
 * Draws a white filled arrow with a dot at its center, scaled to whatever size the view is given.
 * onMeasure records the size and rebuilds the arrow path. onDraw paints that path plus a circle,
 * so the path only exists once a measure pass has run.
 */
package com.veltenia.salatbn.compass.compassview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CompassArrowView extends View {
    public float viewWidth;
    public float viewHeight;

    public Paint paint;
    public Path path;

    public CompassArrowView(Context context) {
        super(context);
        initPaint();
    }

    public CompassArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CompassArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * All three constructors call this. The fill style makes both the path and the circle solid.
     */
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
        // The dot's radius follows the width only, at 8 percent. A 200 by 200 view gets a 16-pixel
        // dot at (100, 100).
        canvas.drawCircle(viewWidth * 0.5f, viewHeight * 0.5f, viewWidth * 0.08f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The size is taken straight from the specs and the spec mode is ignored, so the view
        // fills whatever bound its parent offers.
        setMeasuredDimension((int) viewWidth, (int) viewHeight);

        // Arrow pointing up, its shaft ending at the center
        path = new Path();

        // Points are fractions of the size. For 200 by 200 the tip is at (100, 30) and the head's
        // corners are at (116, 46) and (84, 46). The shaft is 32 wide and runs down to y = 100.
        path.moveTo(viewWidth * 0.5f, viewHeight * 0.15f);
        path.lineTo(viewWidth * 0.58f, viewHeight * 0.23f);
        path.lineTo(viewWidth * 0.58f, viewHeight * 0.5f);
        path.lineTo(viewWidth * 0.42f, viewHeight * 0.5f);
        path.lineTo(viewWidth * 0.42f, viewHeight * 0.23f);
        path.lineTo(viewWidth * 0.5f, viewHeight * 0.15f);

        path.close();
    }
}
