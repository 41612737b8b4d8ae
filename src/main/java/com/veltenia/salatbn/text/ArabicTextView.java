/*
 * Draws text from natively rendered bitmaps instead of the normal text layout. setText splits the
 * text into words and requests layout. onMeasure measures joined word runs through measureWord,
 * wraps them into lines and sets lineHeight, baseline, topOffset and textHeight. onDraw reads that
 * state, so it depends on a measure pass after the last text change. Extents and bitmaps are
 * stored in the shared BitmapCache singleton, keyed by text size and text, so an identical run in
 * any instance is measured and rendered once.
 */
package com.veltenia.salatbn.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import app.cache.BitmapCache;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class ArabicTextView extends AppCompatTextView {

    /**
     * One wrapped line: a run of words, its rendered size and where its bitmap sits inside its
     * slot of lineHeight pixels.
     */
    public static class LineInfo {

        /**
         * onDraw places the line's slot at index times lineHeight.
         */
        public int index;
        /**
         * Index of first word (inclusive).
         */
        public int start;
        /**
         * Index of last word (inclusive).
         */
        public int end;

        /**
         * Taken from the extent of the joined words; onDraw draws the bitmap at exactly this size.
         */
        public int width;
        public int height;
        public int yOffset;
    }

    public final ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
    public final Paint paint = new Paint();
    public final BitmapCache cache;
    public final StringBuffer wordBuffer = new StringBuffer();

    public String[] words;
    /**
     * Set by onMeasure from extent[3] and extent[4] of the whole text and shared by every line.
     */
    public int lineHeight;
    public int baseline;

    /**
     * topOffset moves all lines down when the first line rises above its slot; textHeight is the
     * block height that vertical gravity uses.
     */
    public int topOffset;
    public int textHeight;

    public ArabicTextView(Context context) {
        super(context);
        setGravity(Gravity.RIGHT);
        cache = BitmapCache.getInstance();
    }

    public ArabicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.RIGHT);
        cache = BitmapCache.getInstance();
    }

    /**
     * Joins the words from startIndex to endIndex, both inclusive, with single spaces. An empty
     * range gives an empty string. The shared buffer is cleared on each call, so only the returned
     * string stays valid.
     */
    public final String joinWords(StringBuffer buf, int startIndex, int endIndex) {
        buf.setLength(0);
        for (int i = startIndex; i <= endIndex; i++) {
            if (i > startIndex) {
                buf.append(" ");
            }
            buf.append(words[i]);
        }
        return buf.toString();
    }

    /**
     * Extents are cached by size and text. Index 0 is width, 1 is height, 2 is subtracted from the
     * baseline, 3 is the line height and 4 is the baseline.
     */
    public final int[] measureWord(String word, int textSize) {
        // The key is size then text, so size 24 and "word" give "24 word". On a miss the native
        // renderer is asked and its array is stored; this class only reads it.
        int[] result = cache.pixelArrays.get(textSize + " " + word);
        if (result == null) {
            result = NativeRenderer.getTextExtent(word, textSize);
            cache.pixelArrays.put(textSize + " " + word, result);
        }
        return result;
    }

    @Override
    public int getLineCount() {
        return lines.size();
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The whole text on one line gives the natural width and the lineHeight and baseline used
        // by all lines.
        int[] extent = measureWord(joinWords(wordBuffer, 0, words.length - 1), (int) getTextSize());
        int textWidth = extent[0];
        lineHeight = extent[3];
        baseline = extent[4];

        // Unless the width is fixed, the view asks for the one-line width plus padding, capped by
        // the AT_MOST limit; wrapping then happens within that width.
        if (widthMode != MeasureSpec.EXACTLY) {

            width = Math.max(textWidth
                    + getCompoundPaddingLeft()
                    + getCompoundPaddingRight(), getSuggestedMinimumWidth());

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }

        int lineWidth = width
                - getCompoundPaddingLeft()
                - getCompoundPaddingRight();

        lines.clear();

        int wordIndex = 0;
        while (wordIndex < words.length) {

            int maxWordIndex = words.length - 1;
            extent = measureWord(joinWords(wordBuffer, wordIndex, maxWordIndex), (int) getTextSize());
            // The remaining text is too wide: interpolate towards the last word that still fits.
            if (lineWidth < extent[0] && wordIndex < maxWordIndex) {

                // Search invariant: words through endDelimiter fit, with width
                // startDelimiterTotalPixelWidth; words through startDelimiter+1 do not, with width
                // startDelimiterPixelWidth. The first word counts as fitting even when it is too
                // wide, so each line takes at least one word and the outer loop always advances.
                final int binarySearchStartWordIndex = wordIndex;
                int startDelimiterPixelWidth = extent[0];
                int startDelimiter = maxWordIndex - 1;
                int startDelimiterTotalPixelWidth = 0;
                int endDelimiter = binarySearchStartWordIndex;

                while (startDelimiter > endDelimiter) {

                    final int middleWordIndex;
                    // Guesses the end word in proportion to where lineWidth lies between the two
                    // known widths, which keeps the guess between endDelimiter+1 and
                    // startDelimiter. With lineWidth 100 and words 0..4 at 250: 1+100*3/250 = 2.
                    // If words 0..2 measure 130, startDelimiter becomes 1 and the next guess is 1;
                    // if words 0..1 measure 80, the line is words 0..1.
                    middleWordIndex = endDelimiter
                            + 1
                            + (lineWidth - startDelimiterTotalPixelWidth)
                            * (startDelimiter - endDelimiter)
                            / (startDelimiterPixelWidth - startDelimiterTotalPixelWidth);
                    extent = measureWord(joinWords(wordBuffer, wordIndex, middleWordIndex), (int) getTextSize());

                    if (lineWidth < extent[0]) {
                        startDelimiter = middleWordIndex - 1;
                        startDelimiterPixelWidth = extent[0];
                    } else {
                        endDelimiter = middleWordIndex;
                        startDelimiterTotalPixelWidth = extent[0];
                    }
                }

                maxWordIndex = endDelimiter;
                // Re-measured so the line stores its own extent, not the last probe's.
                extent = measureWord(joinWords(wordBuffer, wordIndex, maxWordIndex), (int) getTextSize());
            }

            LineInfo line = new LineInfo();
            line.index = lines.size();
            line.start = wordIndex;
            line.end = maxWordIndex;
            line.width = extent[0];
            line.height = extent[1];
            line.yOffset = baseline - extent[2];
            lines.add(line);

            wordIndex = maxWordIndex + 1;

        }

        int yOffsetTop = 0;
        int yOffsetBottom = 0;
        topOffset = 0;
        if (lines.size() > 0) {
            LineInfo lastLine;
            // A first line with a negative yOffset rises above its slot, so topOffset moves every
            // line down by that amount.
            yOffsetTop = topOffset = lines.get(0).yOffset < 0 ? -lines.get(0).yOffset : 0;
            if ((lastLine = lines.get(lines.size() - 1)).yOffset + lastLine.height > lineHeight)
                yOffsetBottom = lastLine.yOffset + lastLine.height - lineHeight;
        }
        yOffsetTop += yOffsetBottom;
        // With lineHeight 40 and two lines, a first yOffset of -5 and a last line at yOffset 10
        // with height 45 give top 5 and bottom 15, so textHeight is 5+15+80 = 100.
        textHeight = yOffsetTop + lineHeight * lines.size();
        if (heightMode != MeasureSpec.EXACTLY) {

            height = Math.max(textHeight
                    + getCompoundPaddingTop()
                    + getCompoundPaddingBottom(), getSuggestedMinimumHeight());

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Empty text leaves no words, so onMeasure builds no lines.
        if (text.toString().isEmpty()) {
            this.words = new String[0];
            requestLayout();
            return;
        }

        String textStr = text.toString();
        List<String> wordList = new ArrayList<String>();
        // Split by one or more spaces.
        String[] words = textStr.trim().split(" +");
        String word = null;
        for (String word2 : words) {
            // Tokens starting at U+06D6 or above are joined to the previous token.
            if (word2.length() > 0 && word2.charAt(0) >= '\u06d6' && word != null) {
                // word holds the joined run so far, so successive tokens all merge into one entry:
                // for A, B, C where B and C start at or above U+06D6, the list ends with "A B C".
                word = word + " " + word2;
                wordList.remove(wordList.size() - 1);
            } else {
                word = word2;
            }
            wordList.add(word);
        }
        this.words = new String[wordList.size()];
        this.words = wordList.toArray(this.words);
        Timber.d("settext %s %s", new Object[]{Arrays.toString(this.words), text.toString()});
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // A new size changes every extent and cache key, so the lines are rebuilt.
        super.setTextSize(unit, size);
        requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        final int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        final int textColor = getCurrentTextColor();
        // Recolour the rendered bitmaps to the current text colour, keeping their alpha.
        float[] tintGL = new float[]{
                0, 0, 0, 0, Color.red(textColor),
                0, 0, 0, 0, Color.green(textColor),
                0, 0, 0, 0, Color.blue(textColor),
                0, 0, 0, 1, 0
        };
        paint.setColorFilter(new ColorMatrixColorFilter(tintGL));

        Rect clipBounds = canvas.getClipBounds();
        Rect sizeRect = new Rect();
        Rect drawRect = new Rect();
        int textSize = (int) getTextSize();
        for (LineInfo line : lines) {

            // Horisontal layout.
            int x = getCompoundPaddingLeft();
            // Right gravity, set by both constructors, aligns each line to the right padding edge.
            // Any value other than right or centre leaves the line at the left padding.
            int horizontalLayout = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontalLayout == Gravity.RIGHT) {
                x += width - line.width;
            } else if (horizontalLayout == Gravity.CENTER_HORIZONTAL) {
                x += (width - line.width) / 2;
            }

            // Vertical layout.
            int y = getCompoundPaddingTop() + topOffset + line.index * lineHeight + line.yOffset;
            // Bottom and centre gravity shift the whole block by the space left over after
            // textHeight; other values leave it at the top.
            int verticalLayout = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if (verticalLayout == Gravity.BOTTOM) {
                y += height - textHeight;
            } else if (verticalLayout == Gravity.CENTER_VERTICAL) {
                y += (height - textHeight) / 2;
            }

            // Lines outside the clip are skipped before any bitmap lookup or native render.
            if (!clipBounds.intersects(x, y, x + line.width, y + line.height)) {
                continue;
            }

            String lineStr = joinWords(wordBuffer, line.start, line.end);
            // Bitmaps are cached by size and line text, so repeated draws reuse the native render.
            Bitmap bitmap = cache.bitmaps.get(textSize + " " + lineStr);
            if (bitmap == null) {
                bitmap = NativeRenderer.renderText(lineStr, textSize);
                cache.bitmaps.put(textSize + " " + lineStr, bitmap);
            }
            // Source and destination share the line's measured size, so the bitmap is drawn
            // unscaled.
            sizeRect.set(0, 0, line.width, line.height);
            drawRect.set(x, y, x + line.width, y + line.height);

            canvas.drawBitmap(bitmap, sizeRect, drawRect, paint);
        }
    }

}
