/*
 * Mutable holder for StaticLayout parameters, reused through a synchronized pool of up to three
 * instances so WordView.onMeasure does not allocate one on each pass. Fields are not cleared on
 * release, so each user has to set every field it reads.
 */
package app.viewer;

import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.Pools;

@SuppressWarnings("WeakerAccess")
public class TextLayoutBuilder {
    public static final Pools.SynchronizedPool<TextLayoutBuilder> pool = new Pools.SynchronizedPool<>(3);

    public CharSequence text;
    public int start;
    public int end;
    public TextPaint paint;
    public int width;
    public Layout.Alignment alignment;
    public TextDirectionHeuristic textDirection;
    public float spacingMultiplier;
    public float spacingAdd;
    public boolean includePad;
    public int ellipsizedWidth;
    public TextUtils.TruncateAt ellipsize;
    /**
     * Integer.MAX_VALUE means no line limit.
     */
    public int maxLines = Integer.MAX_VALUE;
    public int breakStrategy;
    public int hyphenationFrequency;
}
