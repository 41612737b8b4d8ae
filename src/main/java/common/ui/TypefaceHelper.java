/*
 * Builds each style's Typeface on first request and keeps it in a shared static EnumMap, so later
 * calls for the same style return that same instance. getTypeface loads the asset font through
 * TypefaceCache. For every style except the Quran one, it derives the bold or italic variant from
 * getStyle.
 */
package common.ui;

import android.content.Context;
import android.graphics.Typeface;

import app.cache.TypefaceCache;
import app.prayer.core.FontStyle;

import java.util.EnumMap;
import java.util.Map;

/**
 * Typeface for a FontStyle, made from the asset fonts: QURAN_ARABIC uses me_quran.ttf, every other
 * style the app's Bengali font Kalpurush.ttf, in bold and/or italic as the style's name says. One
 * Typeface is kept per style.
 */
public class TypefaceHelper {
    /**
     * Public and mutable: whatever is stored here is returned by getTypeface without loading
     * anything, and no code here ever removes an entry.
     */
    public static final Map<FontStyle, Typeface> typefaces = new EnumMap<>(FontStyle.class);

    public static Typeface getTypeface(Context context, FontStyle fontStyle) {
        Typeface typeface = typefaces.get(fontStyle);
        // A missing entry means the style has not been built yet, so each style is loaded at most
        // once.
        if (typeface == null) {
            if (fontStyle == FontStyle.QURAN_ARABIC) {
                // The Quran font is used exactly as loaded, with no style applied.
                typeface = TypefaceCache.loadTypeface(context, "me_quran.ttf");
            } else {
                // Typeface.create derives the styled face from the single loaded file, so
                // BOLD_ITALIC asks it for Typeface.BOLD_ITALIC.
                typeface = Typeface.create(TypefaceCache.loadTypeface(context, "Kalpurush.ttf"), getStyle(fontStyle));
            }
            typefaces.put(fontStyle, typeface);
        }
        return typeface;
    }

    /**
     * BOLD and BLACK are drawn bold; the lighter weights share the font's single regular weight.
     */
    public static int getStyle(FontStyle fontStyle) {
        switch (fontStyle) {
            case BOLD:
            case BLACK:
                return Typeface.BOLD;
            case BOLD_ITALIC:
            case BLACK_ITALIC:
                return Typeface.BOLD_ITALIC;
            // The italic lighter weights get italic only, never bold.
            case THIN_ITALIC:
            case LIGHT_ITALIC:
            case REGULAR_ITALIC:
            case MEDIUM_ITALIC:
                return Typeface.ITALIC;
            // Every style not listed above, QURAN_ARABIC among them, comes out NORMAL.
            default:
                return Typeface.NORMAL;
        }
    }
}
