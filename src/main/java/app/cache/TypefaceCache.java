/*
 * Loads typefaces from the app's assets and keeps each one in a static map keyed by asset path. A
 * repeated path returns the stored Typeface instead of reading the asset again.
 */
package app.cache;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    public static final Map<String, Typeface> typefaces = new HashMap<>();
    public static Typeface loadTypeface(Context context, String filePath) {
        Typeface typeface;
        if (typefaces.containsKey(filePath)) {
            typeface = typefaces.get(filePath);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), filePath);
            typefaces.put(filePath, typeface);
        }
        return typeface;
    }
}
