/*
 * Reads single attributes from the AppTheme style through a TypedArray and recycles the array
 * after each read. The colour getters return 0 when the attribute has no colour. The background
 * getters return a drawable resource id instead, which is also 0 when absent.
 */
package app.share;

import android.content.Context;
import android.content.res.TypedArray;

import com.veltenia.salatbn.R;

public class ThemeColors {
    public static int getTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(R.style.AppTheme, new int[] {android.R.attr.textColor});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getPrimaryColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(R.style.AppTheme, new int[] {R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Returns a resource id, not a colour, so callers must set it as a background resource.
     */
    public static int getSelectableBackground(Context context) {
        TypedArray a = context.obtainStyledAttributes(R.style.AppTheme, new int[] {android.R.attr.selectableItemBackground});
        int resourceId = a.getResourceId(0, 0);
        a.recycle();
        return resourceId;
    }

    public static int getWordBackground(Context context) {
        return getSelectableBackground(context);
    }
}
