/*
 * Seek bar that keeps the drawable last passed to setThumb in a public field and returns that
 * field from getThumb.
 */
package com.veltenia.salatbn.prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public MySeekBar(Context context) {
        super(context);

    }

    /**
     * Has no initializer, so a value stored by setThumb while the superclass constructor runs is
     * kept.
     */
    public Drawable thumb;

    @Override
    public Drawable getThumb() {
        return thumb;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

}
