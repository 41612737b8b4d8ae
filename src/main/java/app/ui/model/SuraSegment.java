/*
 * Wraps one non-null translation string as a value object. equals and hashCode compare only that
 * string, so two segments with the same translation act as one key in a map or set. A null
 * translation throws NullPointerException in the constructor, and toString gives
 * SuraSegment(translation=...) through StringHelper.
 */
package app.ui.model;

import app.util.StringHelper;
import java.util.Objects;

public final class SuraSegment {
    public final String translation;

    public SuraSegment(String translation) {
        if (translation != null) {
            this.translation = translation;
        } else {
            Objects.requireNonNull(translation, "translation");
            throw null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            return o instanceof SuraSegment && Objects.equals(this.translation, ((SuraSegment) o).translation);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String translation = this.translation;
        return translation != null ? translation.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringHelper.newBuilder("SuraSegment(translation=");
        return StringHelper.appendBoth(builder, this.translation, ")");
    }
}
