/*
 * Custom View that draws an Arabic word above a smaller grey translation and a line at the bottom
 * edge. onMeasure stores the padding, builds a StaticLayout of arabicWord through a pooled
 * TextLayoutBuilder and measures translationWord with linePaint; onDraw reads these values, so it
 * depends on a measure pass with arabicWord set. setTextSize keeps linePaint at half the text
 * size, and both setters drop an existing layout to force a new measure. arabicWord and
 * translationWord are assigned directly, and nothing here requests layout when they change.
 */
package app.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import app.share.ThemeColors;

import com.veltenia.salatbn.App;

public class WordView extends View {

    public StaticLayout layout;
    public TextPaint textPaint;
    public final Paint linePaint = new Paint();
    public CharSequence arabicWord;
    public CharSequence translationWord;
    public float translationWidth;
    public float translationHeight;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    public WordView(Context context) {
        super(context);
        
        Spannable.Factory.getInstance();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ThemeColors.getTextColor(App.instance));
        // The translation text is half the Arabic size, so 40 px gives 20 px.
        linePaint.setTextSize((float)(0.5 * textPaint.getTextSize()));
        // Opaque mid grey in ARGB form, used for both the translation text and the bottom line.
        linePaint.setColor(0xFF7F7F7F);
        linePaint.setAntiAlias(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (arabicWord != null) {

            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();

            System.currentTimeMillis();

            TextPaint textPaint1 = textPaint;

            // The layout width is the word's measured width, truncated to an int.
            int layoutWidth = (int)textPaint1.measureText(arabicWord, 0, arabicWord.length());

            CharSequence textArabic = arabicWord;

            TextPaint paint1 = textPaint;
            int len = textArabic.length();
            TextDirectionHeuristic textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;

            // acquire returns null when the pool is empty, so a new holder is built.
            TextLayoutBuilder builder = TextLayoutBuilder.pool.acquire();
            if (builder == null) {
                builder = new TextLayoutBuilder();
            }

            builder.text = textArabic;
            builder.start = 0;
            builder.end = len;
            builder.paint = paint1;
            builder.width = layoutWidth;
            builder.textDirection = textDir;
            builder.alignment = Layout.Alignment.ALIGN_NORMAL;
            // StaticLayout.Builder exists only from API 23, so older versions use the constructor,
            // and the break and hyphenation fields are set only where they will be read.
            if (Build.VERSION.SDK_INT >= 23) {
                builder.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
                builder.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE;
            }
            builder.spacingMultiplier = 1.0f;
            builder.spacingAdd = 0f;
            builder.includePad = true;
            builder.ellipsizedWidth = layoutWidth;
            builder.ellipsize = null;
            builder.maxLines = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= 23) {
                StaticLayout.Builder builder2 = StaticLayout.Builder.obtain(
                        builder.text, builder.start, builder.end, builder.paint, builder.width);
                builder2 .setAlignment(builder.alignment)
                        .setBreakStrategy(builder.breakStrategy)
                        .setIndents(null, null)
                        .setHyphenationFrequency(builder.hyphenationFrequency)
                        .setTextDirection(builder.textDirection);

                // setLineSpacing takes the added spacing first and the multiplier second.
                builder2
                        .setLineSpacing(builder.spacingAdd, builder.spacingMultiplier)
                        .setIncludePad(builder.includePad)
                        .setEllipsizedWidth(builder.ellipsizedWidth)
                        .setEllipsize(builder.ellipsize)
                        .setMaxLines(builder.maxLines);
                layout = builder2.build();
            } else {
                layout = new StaticLayout(
                        builder.text,
                        builder.start,
                        builder.end,
                        builder.paint,
                        builder.width,
                        builder.alignment,
                        builder.spacingMultiplier,
                        builder.spacingAdd,
                        builder.includePad,
                        builder.ellipsize,
                        builder.ellipsizedWidth);
            }

            // The released holder still refers to the text and paint until its next user
            // overwrites them.
            TextLayoutBuilder.pool.release(builder);

            // String.valueOf turns a null translation into "null", which is then measured and
            // drawn.
            translationWidth = linePaint.measureText(String.valueOf(translationWord));

            String charSeqTexto = String.valueOf(translationWord);
            Paint paintTexto = linePaint;
            Rect bounds = new Rect();
            paintTexto.getTextBounds(charSeqTexto, 0, charSeqTexto.length(), bounds);
            // Uses the height of the glyph bounds, which is tighter than the font's line height.
            translationHeight = (float)bounds.height();

            // Width is the padding plus the wider of layout and translation; height is the padding
            // plus layout height, translation height and 15. Layout 120 by 50 with translation 80
            // by 12 and no padding gives 120 by 77.
            setMeasuredDimension(
                    (int) (paddingLeft + paddingRight + Math.max(layout.getWidth(), translationWidth)),
                    (int) (paddingTop + paddingBottom + layout.getHeight() + translationHeight  + 15));
        }
    }

    /**
     * A null layout marks it stale; requestLayout makes onMeasure rebuild it before the next draw.
     */
    public final void invalidateLayout() {
        layout = null;
        requestLayout();
        invalidate();
    }

    /**
     * type is a TypedValue unit constant. With no context the system resources supply the display
     * metrics, and nothing changes when the converted size equals the current one.
     */
    public void setTextSize(int type, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        float newSize = TypedValue.applyDimension(type, size, r.getDisplayMetrics());

        if (newSize != textPaint.getTextSize()) {
            textPaint.setTextSize(newSize);
            linePaint.setTextSize((float)(0.5 * newSize));
            if (layout != null) {
                invalidateLayout();
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        // Compares references, so an equal but distinct Typeface object still counts as a change.
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            if (layout != null) {
                invalidateLayout();
            }
        }
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public CharSequence getArabicWord() {
        return arabicWord;
    }

    public CharSequence getTranslationWord() {
        return translationWord;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        int height = getHeight();
        // Half of the width inside the padding; paddingLeft is added back where the text is
        // placed.
        int centerX = (getWidth() - paddingLeft - paddingRight) / 2;
        int arabicY = paddingTop;
        // The translation baseline sits translationHeight below the bottom of the Arabic layout.
        int translationY = paddingTop + layout.getHeight();
        // Both lines are centred on half the width inside the padding, shifted by paddingLeft. For
        // example, width 200 with no padding and layout 120 give left 40.
        int leftArabic = paddingLeft + centerX - layout.getWidth() / 2;
        int leftTranslation = (int) (paddingLeft + centerX - translationWidth / 2f);

        canvas.translate(
                leftArabic,
                arabicY);

        layout.draw(canvas);

        // Restoring before drawing the translation keeps it in untranslated coordinates.
        canvas.restore();

        canvas.drawText(String.valueOf(translationWord),
                leftTranslation,
                translationY + translationHeight,
                linePaint);

        // The line runs at y equal to the view height, from 10 px right of the translation's left
        // edge to 10 px short of the right edge.
        canvas.drawLine(
                leftTranslation + 10,
                height,
                getWidth() - 10,
                height,
                linePaint);
    }
}
