package app.ui.model;

import android.database.Cursor;

import h.p.c.g_2;

public final class SuraRow {
    public String column1;
    public String column2;
    public String column3;
    public String column4;
    public String column5;

    /**
     * Reads columns 1 to 5 of the current row, and column 0 is not read. The cursor must already
     * be on a row. A null cursor throws.
     */
    public SuraRow(Cursor cursor) {
        if (cursor != null) {
            String value = cursor.getString(1);
            g_2.a(value, "cursor.getString(1)");
            this.column1 = value;
            value = cursor.getString(2);
            g_2.a(value, "cursor.getString(2)");
            this.column2 = value;
            value = cursor.getString(3);
            g_2.a(value, "cursor.getString(3)");
            this.column3 = value;
            value = cursor.getString(4);
            g_2.a(value, "cursor.getString(4)");
            this.column4 = value;
            value = cursor.getString(5);
            g_2.a(value, "cursor.getString(5)");
            this.column5 = value;
        } else {
            g_2.a("cursor");
            throw null;
        }
    }
}
