package com.veltenia.salatbn.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.salatbn.R;

/**
 * Positions are computed in onMeasure and stored in each child's LayoutParams x/y. onLayout only
 * applies them, so it depends on a prior measure pass. Children wrap to a new line on newLine or
 * when they pass the limit.
 */
public class FlowLayout extends ViewGroup {

  public int itemSpacing = 20;
  public int lineSpacing = 0;
  public int orientation = 0; // 0:HORIZONTAL, 1:VERTICAL

  public boolean rightToLeft = true;

  public static class LayoutParams
      extends ViewGroup.LayoutParams {

    public int horizontalMargin = -1;
    public int verticalMargin = -1;
    public boolean newLine = false;

    public LayoutParams(Context c, AttributeSet attrs) {

      super(c, attrs);

      TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

      try {
        // -1 means "no per-child margin": onMeasure then falls back to itemSpacing or lineSpacing.
        horizontalMargin = a.getDimensionPixelSize(0, -1);
        verticalMargin = a.getDimensionPixelSize(2, -1);
        newLine = a.getBoolean(1, false);
      } finally {
        a.recycle();
      }
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public LayoutParams() {
      super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public int x;
    public int y;
  }

  public FlowLayout(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  public final void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
    try {
      itemSpacing = a.getDimensionPixelSize(0, 0);
      lineSpacing = a.getDimensionPixelSize(5, 0);
      orientation = a.getInteger(3, 0);
      rightToLeft = a.getBoolean(4, true);
    } finally {
      a.recycle();
    }
  }

  @Override public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Foreign params go through generateLayoutParams(ViewGroup.LayoutParams). That copy keeps
    // width/height only, so its margins are -1 and newLine is false.
    return p instanceof LayoutParams;
  }

  /**
   * Alignment pass to take care of vertical aligning elements of maximum heights.
   */
  public final void alignRow(int start, int end, int maxH) {

    for (int i = start; i < end; i++) {

      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Bottom-aligns the row. With maxH 40 and a child 30 tall, the child's y grows by 10.
        lp.y += maxH - child.getMeasuredHeight();
      }
    }
  }

  @Override public ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams();
  }

  @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override public ViewGroup.LayoutParams generateLayoutParams(
      ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  @Override public void onLayout(boolean changed, int l, int t, int r, int b) {

    // Layout the children.
    for (int i = 0, s = getChildCount(); i < s; i++) {

      View c = getChildAt(i);
      LayoutParams p = (LayoutParams) c.getLayoutParams();

      int x = p.x;
      int y = p.y;

      // Child view occupies its measured width and height.
      c.layout(x,
          y,
          x + c.getMeasuredWidth(),
          y + c.getMeasuredHeight());
    }
  }

  @Override public void onMeasure(int wSpec, int hSpec) {

    int wMax = 0;
    int hMax = 0;

    int wSize = MeasureSpec.getSize(wSpec) - getPaddingRight() - getPaddingLeft();
    int hSize = MeasureSpec.getSize(hSpec) - getPaddingBottom() - getPaddingTop();

    int wMode = MeasureSpec.getMode(wSpec);
    int hMode = MeasureSpec.getMode(hSpec);

    // Largest child size in the alignment dimension on the current line.
    int lHeight = 0;

    int iStart = 0;

    // Tracks size in the alignment dimension.
    int lLength = 0;
    int aLength = 0;

    // Tracks size in the primary dimension.
    int pLength = 0;

    // Primary and alignment dimensions.
    int pLimit = (orientation == 0) ? wSize : hSize;
    int pMode = (orientation == 0) ? wMode : hMode;

    for (int i = 0, s = getChildCount(); i < s; i++) {

      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {

        // Measure the child with "at most" mode to calculate the size requested.
        child.measure(
            MeasureSpec.makeMeasureSpec(wSize, (wMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : wMode),
            MeasureSpec.makeMeasureSpec(hSize, (hMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : hMode)
        );

        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        // Use specified margin or default.
        int primaryMargin = (lp.horizontalMargin != -1) ? lp.horizontalMargin : itemSpacing;
        int alignmentMargin = (lp.verticalMargin != -1) ? lp.verticalMargin : lineSpacing;

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        int childPLength = (orientation == 0) ? childWidth : childHeight;
        int childALength = (orientation == 0) ? childHeight : childWidth;

        if (orientation != 0) {
          // In vertical mode the margins swap along with the dimensions.
          int margin = primaryMargin;
          primaryMargin = alignmentMargin;
          alignmentMargin = margin;
        }

        // Calculate used dimensions; pEnd is where this child ends on the line.
        int pEnd = pLength + childPLength;
        pLength = pEnd + primaryMargin;
        // Wrapping by size happens only when the primary mode is bounded. A child longer than the
        // limit still gets its own line and is not shrunk.
        boolean newLine = lp.newLine || ((pMode != MeasureSpec.UNSPECIFIED) && (pEnd > pLimit));

        if (newLine) {

          // The end of the line and the start of a new one.
          if (orientation == 0) {
            // Perform horizontal alignment.
            alignRow(iStart, i, lHeight);
            iStart = i;
          }

          // lLength accumulates the thickness of all finished lines, including their alignment
          // margins.
          lLength += aLength;
          aLength = childALength + alignmentMargin;
          lHeight = childALength;

          // Initialize values for this row.
          pEnd = childPLength;
          pLength = primaryMargin + childPLength;
        }

        aLength = Math.max(aLength, childALength + alignmentMargin);
        lHeight = Math.max(lHeight, childALength);

        int px = 0;
        int py = 0;

        if (orientation == 0) {

          if (rightToLeft) {
            // Right-to-left lines fill from the right edge. With wSize 300, left padding 0 and
            // pEnd 100, px is 200.
            px = getPaddingLeft() + wSize - pEnd;
          } else {
            px = getPaddingLeft() + (pEnd - childWidth);
          }

          py = getPaddingTop() + lLength;

        } else {
          px = getPaddingLeft() + lLength;
          py = getPaddingTop() + (pEnd - childHeight);
        }

        // Update the position for this child view.
        lp.x = px;
        lp.y = py;
        wMax = Math.max(wMax, pEnd);
        // hMax covers finished lines plus the current line's tallest child, without its trailing
        // alignment margin.
        hMax = lLength + lHeight;
      }
    }

    if (orientation == 0) {
      // Perform horizontal alignment.
      alignRow(iStart, getChildCount(), lHeight);
      wSize = resolveSize(wMax + getPaddingLeft() + getPaddingRight(), wSpec);
      hSize = resolveSize(hMax + getPaddingTop() + getPaddingBottom(), hSpec);
    } else {
      // In vertical mode the primary and alignment totals map to height and width respectively.
      wSize = resolveSize(hMax + getPaddingLeft() + getPaddingRight(), wSpec);
      hSize = resolveSize(wMax + getPaddingTop() + getPaddingBottom(), hSpec);
    }

    setMeasuredDimension(wSize, hSize);
  }
}
