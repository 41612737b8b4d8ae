/*
 * Lays out and draws the app's custom views in a Robolectric activity and checks their geometry
 * and pixels. Each test sets the content, calls layOut so the main looper runs the pending measure
 * and layout passes, then reads child bounds or renders a view into a bitmap with draw. The pixel
 * checks inked, differ and white scan half-open rectangles, so a test states where ink must or
 * must not appear rather than matching whole images. The ArabicTextView tests read the view's
 * lines and words fields directly. Their expected widths follow from the per-character box size at
 * the chosen text size.
 */
package com.veltenia.salatbn.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.SuperscriptImageView;
import app.cache.TypefaceCache;
import app.viewer.WordView;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.prefs.MySeekBar;
import com.veltenia.salatbn.text.ArabicTextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The custom views laid out and drawn in a window (mdpi, so 1dp = 1px). ArabicTextView
 * measures and draws through the stand-in for the native renderer (stubs/render), whose boxes are
 * textSize/2 wide per character, textSize high, in lines textSize*5/4 apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CustomViewsTest {
    /**
     * Rebuilt for every test by setUp, so content set in one test never reaches another.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it has a window that
        // lays out whatever setContentView puts in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void flowLayoutWrapsWordViewsRightToLeft() {
        activity.setContentView(R.layout.viewer_aya_row_clean);
        FlowLayout flow = activity.findViewById(R.id.flWordByWord);
        // Eight words, each in its own WordView with 5px padding at the sides and below, so the
        // row has to wrap.
        for (String word : "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ".split(" ")) {
            WordView view = new WordView(activity);
            view.setPadding(5, 0, 5, 5);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            view.setTypeface(TypefaceCache.loadTypeface(activity, "noorehidayat.ttf"));
            view.arabicWord = word;
            view.translationWord = "শব্দ";
            flow.addView(view);
        }
        layOut();

        int rows = 1;
        // Right to left: the first word sits flush against the flow's right edge.
        assertEquals(flow.getWidth(), flow.getChildAt(0).getRight());
        for (int i = 1; i < flow.getChildCount(); i++) {
            View previous = flow.getChildAt(i - 1);
            View child = flow.getChildAt(i);
            // A child flush right starts a new row, 8px under the child before it. Every other
            // child sits 8px left of its neighbour on the same top and must not run past the left
            // edge.
            if (child.getRight() == flow.getWidth()) {
                rows++;
                assertEquals(previous.getBottom() + 8, child.getTop());
            } else {
                assertEquals(previous.getLeft() - 8, child.getRight());
                assertEquals(previous.getTop(), child.getTop());
                assertTrue(child.getLeft() >= 0);
            }
        }
        assertTrue(rows >= 2);
        // The flow's height ends exactly at the last word's bottom, leaving no space under the
        // last row.
        assertEquals(flow.getChildAt(flow.getChildCount() - 1).getBottom(), flow.getHeight());
    }

    @Test
    public void flowLayoutKeepsItsChildrenInsideItsPadding() {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // Right to left in a fixed size: a plain view fills the space inside the padding.
        FlowLayout fixed = new FlowLayout(activity);
        // Only horizontal padding here, so the filler must span x 10 to 200 - 30 = 170 and the
        // full 100px height.
        fixed.setPadding(10, 0, 30, 0);
        View filler = new View(activity);
        fixed.addView(filler);
        frame.addView(fixed, new FrameLayout.LayoutParams(200, 100));
        // Left to right, wrapping its content: the padding surrounds the child.
        FlowLayout wrapping = new FlowLayout(activity);
        wrapping.rightToLeft = false;
        // The padding adds 10 + 30 = 40 to the wrapped width and 6 + 4 = 10 to the height, and the
        // word starts at (10, 6).
        wrapping.setPadding(10, 6, 30, 4);
        TextView word = new TextView(activity);
        word.setText("শব্দ");
        wrapping.addView(word);
        frame.addView(wrapping, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layOut();

        assertEquals(new Rect(10, 0, 170, 100), new Rect(filler.getLeft(), filler.getTop(), filler.getRight(), filler.getBottom()));
        assertEquals(new Rect(10, 6, 10 + word.getWidth(), 6 + word.getHeight()), new Rect(word.getLeft(), word.getTop(), word.getRight(), word.getBottom()));
        assertEquals(word.getWidth() + 40, wrapping.getWidth());
        assertEquals(word.getHeight() + 10, wrapping.getHeight());
    }

    @Test
    public void wordViewDrawsTheWordAboveItsTranslation() {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        WordView view = new WordView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        view.arabicWord = "الرَّحْمَٰنِ";
        view.translationWord = "দয়াময়";
        frame.addView(view);
        layOut();

        // layout is the word's text layout, so its height marks where the word's band ends and the
        // translation's band begins.
        int wordBottom = view.layout.getHeight();
        // More than 10px must remain under the word, which leaves room for the translation.
        assertTrue(view.getHeight() > wordBottom + 10);
        Bitmap bitmap = draw(view);
        assertTrue(inked(bitmap, 0, 0, bitmap.getWidth(), wordBottom));
        assertTrue(inked(bitmap, 0, wordBottom, bitmap.getWidth(), bitmap.getHeight() - 2));
    }

    @Test
    public void singleWordStacksTheTranslationUnderTheWord() {
        activity.setContentView(R.layout.viewer_aya_row_clean);
        FlowLayout flow = activity.findViewById(R.id.flWordByWord);
        // Inflated with flow as its parent but not attached, so it gets the flow's layout params;
        // addView then attaches it.
        SingleWord word = (SingleWord) activity.getLayoutInflater().inflate(R.layout.pre_kitkat_single_word, flow, false);
        flow.addView(word);
        TextView arabic = (TextView) word.getChildAt(0);
        TextView translation = (TextView) word.getChildAt(1);
        arabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        arabic.setText("بِسْمِ");
        translation.setText("নামে");
        layOut();

        assertEquals(arabic.getBottom(), translation.getTop());
        // Compares doubled centres with a 1px delta, so the two centres may differ by at most half
        // a pixel. For example, arabic at 10..50 and the translation at 5..55 both sum to 60.
        assertEquals(arabic.getLeft() + arabic.getRight(), translation.getLeft() + translation.getRight(), 1);
        assertEquals(Math.max(arabic.getWidth(), translation.getWidth()), word.getWidth());
        // The height is exactly the two views stacked, and the translation keeps its measured
        // height instead of being squeezed.
        assertEquals(arabic.getHeight() + translation.getMeasuredHeight(), word.getHeight());
        assertEquals(translation.getMeasuredHeight(), translation.getHeight());
        Bitmap bitmap = draw(word);
        assertTrue(inked(bitmap, 0, 0, bitmap.getWidth(), arabic.getBottom()));
        assertTrue(inked(bitmap, 0, translation.getTop(), bitmap.getWidth(), bitmap.getHeight()));
    }

    @Test
    public void compassDialShowsTicksAndLabelsAndTheArrowPointsUp() {
        activity.setContentView(R.layout.fragment_compass);
        layOut();
        ViewGroup compass = activity.findViewById(R.id.flLytCompass);

        // The dial is the compass frame's first child, and at mdpi its 300px width fixes every
        // pixel position checked below.
        Bitmap dial = draw(compass.getChildAt(0));
        int w = dial.getWidth();
        int h = dial.getHeight();
        assertEquals(300, w);
        // Ticks at north, east, south and west, each label just inside its tick.
        assertTrue(white(dial, w / 2, 6));
        assertTrue(white(dial, w - 7, h / 2));
        assertTrue(white(dial, w / 2, h - 7));
        assertTrue(white(dial, 6, h / 2));
        // Each label is sought in a band 17 to 30px in from its edge and 20px across the axis,
        // just inside its tick.
        assertTrue(inked(dial, w / 2 - 10, 17, w / 2 + 10, 30));
        assertTrue(inked(dial, w - 30, h / 2 - 10, w - 17, h / 2 + 10));
        assertTrue(inked(dial, w / 2 - 10, h - 30, w / 2 + 10, h - 17));
        assertTrue(inked(dial, 17, h / 2 - 10, 30, h / 2 + 10));
        // The middle half, 75..225 on each axis, must stay empty because the dial draws only
        // around its rim.
        assertFalse(inked(dial, w / 4, h / 4, w * 3 / 4, h * 3 / 4));

        // The arrow is checked against the dial's w and h, so its view must be at least 300px
        // square or getPixel throws.
        Bitmap arrow = draw(activity.findViewById(R.id.imgCompassArrowDirection));
        // The arrow must be white at the centre and at y 90 on the vertical axis. It must have no
        // ink in the top 30 rows or below y 210, which makes it a shape running from the centre
        // upward.
        assertTrue(white(arrow, w / 2, h / 2));
        assertTrue(white(arrow, w / 2, h * 3 / 10));
        assertFalse(inked(arrow, 0, 0, w, h / 10));
        assertFalse(inked(arrow, 0, h * 7 / 10, w, h));
    }

    @Test
    public void superscriptImageViewShowsItsTextAtTheIconsCorner() {
        LinearLayout bar = new LinearLayout(activity);
        activity.setContentView(bar);
        SuperscriptImageView repeat = new SuperscriptImageView(activity);
        repeat.setImageResource(android.R.drawable.ic_menu_rotate);
        bar.addView(repeat, new LinearLayout.LayoutParams(48, 48));
        layOut();
        // As AudioStatusBar.setRepeatCount(-1) does once the bar is shown.
        repeat.setText("∞");

        // Drawn with and without the text at the same size, so any pixel that differs belongs to
        // the text.
        Bitmap withText = draw(repeat);
        repeat.setText("");
        Bitmap withoutText = draw(repeat);
        // The text sits right of textX, with its baseline at textY.
        assertTrue(differ(withText, withoutText, repeat.textX, 0, 48, repeat.textY + 1));
        assertFalse(differ(withText, withoutText, 0, 0, repeat.textX - 1, 48));
        assertFalse(differ(withText, withoutText, 0, repeat.textY + 3, 48, 48));
    }

    @Test
    public void mySeekBarHandsOutTheThumbItDraws() {
        activity.setContentView(R.layout.fragment_settings);
        MySeekBar seekBar = activity.findViewById(R.id.sbArabicFontSize);
        seekBar.setMax(15);
        layOut();

        // Read once before the bar moves. The later check passes only if getThumb returns the
        // drawable whose bounds the bar updates, not a copy.
        Drawable thumb = seekBar.getThumb();
        assertNotNull(thumb);
        int start = thumb.getBounds().centerX();
        seekBar.setProgress(15);
        layOut();
        // Moving the progress to the max of 15 must carry the thumb's centre more than half the
        // bar's width to the right.
        assertTrue(thumb.getBounds().centerX() > start + seekBar.getWidth() / 2);
    }

    @Test
    public void arabicTextViewWrapsItsWordsIntoRightAlignedLines() {
        ((App) activity.getApplication()).loadArabicFont();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        ArabicTextView text = new ArabicTextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        // Words of 2, 7, 3, 5, 1, 6, 4, 3, 8 and 2 letters; 20 characters fill the 200px line.
        text.setText("في المغضوب يوم الدين و الصراط الله يوم المستقيم من");
        frame.addView(text, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        layOut();

        // At 20px each character is 10px wide, so a line holds 20 characters. Words 0..3 take 17
        // letters plus 3 spaces = 200, and adding word 4 would need 22. Words 4..7 take 14 + 3 =
        // 17 characters (170), and adding word 8 would need 26. Words 8..9 take 11 (110).
        assertEquals(3, text.getLineCount());
        assertLine(text.lines.get(0), 0, 3, 200);
        assertLine(text.lines.get(1), 4, 7, 170);
        assertLine(text.lines.get(2), 8, 9, 110);
        assertEquals(75, text.getHeight());

        // The second line "و الصراط الله يوم" is drawn from x 200 leftwards to 30, a box per
        // letter from its first letter on the right, between y 29 and 49.
        Bitmap bitmap = draw(text);
        int color = text.getCurrentTextColor();
        // The line is 170 wide and right aligned, so it runs from 30 to 200. Here 195 lies in the
        // first letter's box, 185 in the gap after it, 35 in the last letter's cell, 15 left of
        // the line and y 26 above it; 0 is a fully transparent pixel.
        assertEquals(color, bitmap.getPixel(195, 40));
        assertEquals(0, bitmap.getPixel(185, 40));
        assertEquals(color, bitmap.getPixel(35, 40));
        assertEquals(0, bitmap.getPixel(15, 40));
        assertEquals(0, bitmap.getPixel(195, 26));
    }

    @Test
    public void arabicTextViewKeepsPauseMarksWithTheirWordAndLongWordsWhole() {
        ((App) activity.getApplication()).loadArabicFont();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        ArabicTextView text = new ArabicTextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        // 22 letters, too wide for a 200px line; then "ريب ۛ" (a pause mark) and "فيه".
        text.setText("والمستضعفينوالمستضعفين ريب ۛ فيه");
        frame.addView(text, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        layOut();

        // The pause mark stays with ريب, space included, so there are three words and not four.
        assertEquals(3, text.words.length);
        assertEquals("ريب ۛ", text.words[1]);
        assertEquals(2, text.getLineCount());
        // A word wider than the line is kept whole on a line of its own, 22 * 10 = 220, past the
        // 200px width. The second line is ريب ۛ (5 characters), a space and فيه (3), so 9 * 10 =
        // 90.
        assertLine(text.lines.get(0), 0, 0, 220);
        assertLine(text.lines.get(1), 1, 2, 90);
    }

    @Test
    public void arabicTextViewFollowsItsLayoutTextNewSizeAndNewText() {
        ((App) activity.getApplication()).loadArabicFont();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        ArabicTextView text = new ArabicTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "بسمل").build());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        frame.addView(text, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        layOut();
        assertEquals(1, text.getLineCount());
        assertLine(text.lines.get(0), 0, 0, 40);
        // Drawn once at 20px, so the draw after resizing must follow the new size rather than what
        // was drawn here.
        draw(text);

        // At 10px the word is 20px wide, drawn from x 180: a 3px box per letter, one at 181-183
        // and the next from 186.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        layOut();
        assertLine(text.lines.get(0), 0, 0, 20);
        Bitmap bitmap = draw(text);
        assertTrue(inked(bitmap, 181, 0, 184, bitmap.getHeight()));
        assertFalse(inked(bitmap, 184, 0, 186, bitmap.getHeight()));

        // Empty text leaves no lines at all, not one empty line.
        text.setText("");
        layOut();
        assertEquals(0, text.getLineCount());
    }

    private static void assertLine(ArabicTextView.LineInfo line, int start, int end, int width) {
        assertEquals(start, line.start);
        assertEquals(end, line.end);
        assertEquals(width, line.width);
    }

    private static void layOut() {
        // Robolectric runs the main looper paused, so layout passes posted by setContentView,
        // addView or the setters wait until the clock moves; idling for 100ms runs them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Bitmap draw(View view) {
        // Sized to the view's current bounds, so the view must already be laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean inked(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Scans the half-open rectangle [left, right) by [top, bottom) and stops at the first
        // pixel with any alpha. An empty or inverted rectangle gives false.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean differ(Bitmap one, Bitmap other, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            // Uses the same half-open scan as inked but compares whole ARGB values, so both
            // bitmaps must cover the rectangle.
            for (int x = left; x < right; x++) {
                if (one.getPixel(x, y) != other.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean white(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Every channel must be above 200 of 255, so anti-aliased near-white pixels still count.
        return Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }
}
