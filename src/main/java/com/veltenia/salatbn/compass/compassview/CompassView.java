/*
 * Draws a compass dial with a short white tick and a direction label on each of the four sides,
 * scaled to the view. The constructors load the labels from string resources. onMeasure sets the
 * text size from the width and caches each label's pixel width, and onDraw uses those widths to
 * center each label. Each side is drawn with the same top-edge coordinates after the canvas is
 * turned a further 90 degrees around the center. The order north, east, south, west therefore
 * places the labels clockwise.
 */
package com.veltenia.salatbn.compass.compassview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.prayer.core.FontStyle;

import com.veltenia.salatbn.R;

import common.ui.TypefaceHelper;

import androidx.core.content.ContextCompat;

public class CompassView extends View {

    public float viewWidth;
    public float viewHeight;

    public String northLabel;
    public String southLabel;
    public String eastLabel;
    public String westLabel;

    public int northWidth;
    public int southWidth;
    public int eastWidth;
    public int westWidth;

    public Paint accentPaint;
    public Paint whitePaint;

    public CompassView(Context context) {
        super(context);
        initPaints();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor runs this. The text size of 20 is only a starting value, which onMeasure
     * replaces once the width is known.
     */
    public final void initPaints() {
        northLabel = getResources().getString(R.string.north_abbreviation);
        southLabel = getResources().getString(R.string.south_abbreviation);
        eastLabel = getResources().getString(R.string.east_abbreviation);
        westLabel = getResources().getString(R.string.west_abbreviation);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(ContextCompat.getColor(getContext(), R.color.accentColor));
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setTextSize(20);
        accentPaint.setTypeface(TypefaceHelper.getTypeface(getContext(), FontStyle.MEDIUM));

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setTextSize(20);
        whitePaint.setTypeface(TypefaceHelper.getTypeface(getContext(), FontStyle.LIGHT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The tick spans 1 percent of the width around the center and the top 5.5 percent of the
        // height. On a 400 by 400 view that is x 198 to 202 and y 0 to 22. The label baseline sits
        // at 10 percent of the height, and x = (width − labelWidth) / 2 centers it: (400 − 12) / 2
        // = 194 for a 12-pixel label.
        canvas.drawRect(viewWidth * .495f, viewHeight * .000f, viewWidth * .505f, viewHeight * .055f, whitePaint);
        canvas.drawText(northLabel, (viewWidth - northWidth) * .5f, viewHeight * .1f, whitePaint);

        // Rotations add up: 90 degrees here puts the top edge on the right, 180 at the next step
        // puts it at the bottom, and 270 puts it on the left. Each rotation pivots on the view's
        // center, so the same top-edge coordinates land on the dial's rim every time.
        canvas.rotate(90, viewWidth / 2, viewHeight / 2);
        canvas.drawRect(viewWidth * .495f, viewHeight * .000f, viewWidth * .505f, viewHeight * .055f, whitePaint);
        canvas.drawText(eastLabel, (viewWidth - eastWidth) * .5f, viewHeight * .1f, whitePaint);

        canvas.rotate(90, viewWidth / 2, viewHeight / 2);
        canvas.drawRect(viewWidth * .495f, viewHeight * .000f, viewWidth * .505f, viewHeight * .055f, whitePaint);
        canvas.drawText(southLabel, (viewWidth - southWidth) * .5f, viewHeight * .1f, whitePaint);

        canvas.rotate(90, viewWidth / 2, viewHeight / 2);
        canvas.drawRect(viewWidth * .495f, viewHeight * .000f, viewWidth * .505f, viewHeight * .055f, whitePaint);
        canvas.drawText(westLabel, (viewWidth - westWidth) * .5f, viewHeight * .1f, whitePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension((int) viewWidth, (int) viewHeight);

        // Text is 4 percent of the width, so a 400-pixel view uses 16-pixel text. The bounds below
        // must be measured after this so that they match the drawn size.
        accentPaint.setTextSize(viewWidth * .04f);
        whitePaint.setTextSize(viewWidth * .04f);

        Rect northRect = new Rect();
        Rect southRect = new Rect();
        Rect eastRect = new Rect();
        Rect westRect = new Rect();
        // Only whitePaint is measured, because it is the paint onDraw uses for the labels.
        whitePaint.getTextBounds(northLabel, 0, northLabel.length(), northRect);
        whitePaint.getTextBounds(southLabel, 0, southLabel.length(), southRect);
        whitePaint.getTextBounds(eastLabel, 0, eastLabel.length(), eastRect);
        whitePaint.getTextBounds(westLabel, 0, westLabel.length(), westRect);

        northWidth = northRect.width();
        southWidth = southRect.width();
        eastWidth = eastRect.width();
        westWidth = westRect.width();
    }
}
