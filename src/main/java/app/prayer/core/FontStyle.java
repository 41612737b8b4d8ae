/*
 * Fourteen style constants: six weights each with an italic twin, plus two special cases.
 */
package app.prayer.core;

public enum FontStyle {
    THIN, THIN_ITALIC,
    LIGHT, LIGHT_ITALIC,
    REGULAR, REGULAR_ITALIC,
    MEDIUM, MEDIUM_ITALIC,
    BOLD, BOLD_ITALIC,
    BLACK, BLACK_ITALIC,
    TOOLBAR_TITLE,
    QURAN_ARABIC
}
