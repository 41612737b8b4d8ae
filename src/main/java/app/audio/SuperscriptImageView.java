/*
 * Image view that draws a short white text at the top-right corner of its drawable as a
 * superscript label. The text position is worked out again after each measure and each setText,
 * from the cached measured size and the drawable's bounds, and onDraw draws the text only when a
 * position was found and the text is not empty.
 */
package app.audio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatImageView;

import com.veltenia.salatbn.R;

public class SuperscriptImageView extends AppCompatImageView {

	public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public final int textPaddingY;
	public String text;
	public int measuredWidth;
	public int measuredHeight;
	public int textX;
	public int textY;
	public boolean positioned;

	public SuperscriptImageView(Context context) {
		super(context, null, 0);

		textPaint.setColor(Color.WHITE);
		final Resources resources = context.getResources();
		final float text_size = resources.getDimensionPixelSize(R.dimen.repeat_superscript_text_size);
		textPaint.setTextSize(text_size);

		textPaddingY = resources.getDimensionPixelSize(R.dimen.repeat_text_y_padding);
		text = "";
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		computeTextPosition();
	}

	// anchors the text at the right edge of the centered drawable, below its top edge
	public final void computeTextPosition() {
		// Stays false when there is no drawable or its bounds have zero width, which stops onDraw
		// from drawing text.
		positioned = false;
		final Drawable drawable = getDrawable();
		if (drawable != null) {
			final Rect drawableBounds = drawable.getBounds();
			if (drawableBounds != null && drawableBounds.width() > 0) {
				// textX is the right edge of the centered drawable: a view 100 wide with a
				// drawable 60 wide gives 100 - 20 = 80. textY is the text baseline, the drawable's
				// top plus textPaddingY: height 100, drawable 60 and padding 10 give 30.
				textX = measuredWidth - ((measuredWidth - drawableBounds.width()) / 2);
				textY = textPaddingY + ((measuredHeight - drawableBounds.height()) / 2);
				positioned = true;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int textLength = text.length();
		if (positioned && textLength > 0) {
			canvas.drawText(text, 0, textLength, textX, textY, textPaint);
		}
	}

	public void setText(String text) {
		this.text = text;
		// The position is worked out again and the view redrawn so the new text shows at once.
		computeTextPosition();
		invalidate();
	}
}
