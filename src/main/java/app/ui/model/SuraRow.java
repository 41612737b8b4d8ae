/*
 * Copies one database row into five strings, taking cursor columns 1 through 5 and skipping column
 * 0. The cursor must already be positioned on a row. A null cursor or a null column value throws
 * NullPointerException, with a message naming the cursor or the getString call. So every field is
 * non-null when construction finishes.
 */
package app.ui.model;

import android.database.Cursor;

import java.util.Objects;

public final class SuraRow {
    public String column1;
    public String column2;
    public String column3;
    public String column4;
    public String column5;

    public SuraRow(Cursor cursor) {
        if (cursor != null) {
            String value = cursor.getString(1);
            Objects.requireNonNull(value, "cursor.getString(1)");
            this.column1 = value;
            value = cursor.getString(2);
            Objects.requireNonNull(value, "cursor.getString(2)");
            this.column2 = value;
            value = cursor.getString(3);
            Objects.requireNonNull(value, "cursor.getString(3)");
            this.column3 = value;
            value = cursor.getString(4);
            Objects.requireNonNull(value, "cursor.getString(4)");
            this.column4 = value;
            value = cursor.getString(5);
            Objects.requireNonNull(value, "cursor.getString(5)");
            this.column5 = value;
        } else {
            Objects.requireNonNull(cursor, "cursor");
            throw null;
        }
    }
}
