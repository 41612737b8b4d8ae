/*
 * Lays out exactly two TextView children stacked vertically, each centred horizontally on the
 * wider of the two. onMeasure fetches the children at index 0 and 1 into firstView and secondView
 * and measures them, and onLayout positions them from those fields, so a measure pass must run
 * before layout. Child specs subtract the live padding, while the final size and child positions
 * use padding copied into fields by readPadding when the view is constructed.
 */
package com.veltenia.salatbn.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.StringHelper;

import timber.log.Timber;

public class SingleWord extends ViewGroup {

  public TextView firstView;
  public TextView secondView;
  public int paddingLeft;
  public int paddingRight;
  public int paddingTop;
  public int paddingBottom;

  /**
   * Margins are not read here: each child's spec comes only from the parent spec, the space
   * already used and the child's layout width or height, resolved by getChildMeasureSpec.
   */
  @Override
  public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
      int parentHeightMeasureSpec, int heightUsed) {
    long start = SystemClock.uptimeMillis();
    final LayoutParams lp = child.getLayoutParams();
    Timber.d("padding top %d", heightUsed);
    Timber.d("padding left %d", widthUsed);

    final int childWidthMeasureSpec =
        ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, lp.width);

    Timber.d("time mesC1 %d", StringHelper.elapsedSince(start));

    final int childHeightMeasureSpec =
        ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, lp.height);

    Timber.d("time mesC2 %d", StringHelper.elapsedSince(start));

    Timber.d("Child Width %d", childWidthMeasureSpec);
    Timber.d("Child height %d", childHeightMeasureSpec);
    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    Timber.d("time mesCf %d", StringHelper.elapsedSince(start));

  }

  @Override public void onLayout(boolean changed, int l, int t, int r, int b) {
    long start = SystemClock.uptimeMillis();

    int maxChildWidth = Math.max(firstView.getMeasuredWidth(), secondView.getMeasuredWidth());
    // Both children are centred on the same vertical line at half the wider child's width; with
    // widths 80 and 40 and left padding 10, the lefts are 10 and 30.
    int maxMiddle = maxChildWidth / 2;

    int v1t = paddingTop;
    int v1b = v1t + firstView.getMeasuredHeight();
    int v1l = (paddingLeft + maxMiddle) - firstView.getMeasuredWidth() / 2;
    int v1r = v1l + firstView.getMeasuredWidth();

    // The second child starts directly below the first, with no gap.
    int v2t = v1b;
    int v2b = v2t + secondView.getMeasuredHeight();
    int v2l = (paddingLeft + maxMiddle) - secondView.getMeasuredWidth() / 2;
    int v2r = v2l + secondView.getMeasuredWidth();

    firstView.layout(v1l, v1t, v1r, v1b);
    secondView.layout(v2l, v1b, v2r, v2b);

    Timber.d("time on layout sw %d", SystemClock.uptimeMillis() - start);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    long start = SystemClock.uptimeMillis();
    final int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
    final int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();

    // The first two children must exist and be TextViews, since both are cast without a check.
    firstView = (TextView) this.getChildAt(0);
    secondView = (TextView) this.getChildAt(1);

    // Each child gets the parent's full spec with only the padding counted as used, so neither
    // child's size limits the other.
    measureChildWithMargins(firstView, widthMeasureSpec, paddingWidth, heightMeasureSpec,
        paddingHeight);

    Timber.d("time on measure sw2 %d", StringHelper.elapsedSince(start));
    measureChildWithMargins(secondView, widthMeasureSpec, paddingWidth, heightMeasureSpec,
        paddingHeight);

    // The width is the wider child plus padding, and the height is both children stacked plus
    // padding, each resolved against the parent's spec.
    int totalWidth = Math.max(firstView.getMeasuredWidth(), secondView.getMeasuredWidth())
        + paddingLeft
        + paddingRight;
    int totalHeight = firstView.getMeasuredHeight()
        + secondView.getMeasuredHeight()
        + paddingTop
        + paddingBottom;
    setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
        resolveSize(totalHeight, heightMeasureSpec));

    Timber.d("time on measure sw f %d", StringHelper.elapsedSince(start));
  }

  public SingleWord(Context context) {
    super(context);
    readPadding();
  }

  public SingleWord(Context context, AttributeSet attrs) {
    super(context, attrs);
    readPadding();
  }

  /**
   * Copies the padding as it stands when the constructor runs; both constructors call it.
   */
  public void readPadding() {
    this.paddingLeft = getPaddingLeft();
    this.paddingRight = getPaddingRight();
    this.paddingTop = getPaddingTop();
    this.paddingBottom = getPaddingBottom();
  }
}
