/*
 * Reads verse text by surah and verse number from a SQLite file through one handle kept in the
 * static instance. reopenDatabase closes any old handle and asks the inner DatabaseHelper for a
 * new one, and getVerseText then queries through it. Because the helper is an inner class, its
 * getReadableDatabase override reads that same field and hands back the open handle rather than
 * opening another. An SQLite failure during a query closes the handle, after which lookups return
 * an empty string until reopenDatabase runs again. The constructor also fills a map from ASCII
 * characters to private-use code points.
 */
package app.salat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.SQLiteHelperBase;
import app.log.Logger;

import com.veltenia.salatbn.App;

import java.util.HashMap;
import java.util.Map;

public class VerseDatabase {
    /**
     * Each VerseDatabase has its own database field, so only code that goes through this static
     * object shares the handle.
     */
    public static final VerseDatabase instance = new VerseDatabase();
    /**
     * Null before reopenDatabase and after close; getVerseText and the helper both check it before
     * use.
     */
    public SQLiteDatabase database;

    /**
     * Returns the verse text, or an empty string when no handle is open, no row matches or the
     * query throws. Example: surahId 112 and verseNumber 1 bind the strings "112" and "1" to
     * chapter_id and c1ayah.
     */
    public String getVerseText(int surahId, int verseNumber) {
        if (database == null) {
            Logger.debug("mdb = null", new Object[0]);
            return "";
        }
        String verse = "";
        try {
            // The single projection string goes into the SELECT as written and yields two columns,
            // _id at 0 and c2text at 1, which is why getString(1) reads the text.
            Cursor cursor = database.query("verses_content_indopak", new String[] { "rowid as _id, c2text" },
                    "chapter_id=? and c1ayah=?", new String[] { surahId + "", verseNumber + "" }, null, null, null);
            if (cursor != null){
                // Only the first matching row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    verse = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Closing sets database to null, so later calls stop at the null check and return an
            // empty string until reopenDatabase opens a new handle.
            close();
            return "";
        }
        return verse;
    }

    public void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes getVerseText return early and makes the helper open a fresh
            // handle instead of returning this closed one.
            database = null;
        }
    }

    /**
     * Closes the current handle and opens the database again, copying it from the assets when the
     * file is gone.
     */
    public void reopenDatabase() {
        // Must come before building the helper: with database null, the override falls through to
        // the base class instead of returning the old handle.
        close();
        database = new DatabaseHelper(App.instance).getReadableDatabase();
    }

    public class DatabaseHelper extends SQLiteHelperBase {
        public DatabaseHelper(Context context) {
            super(context, "salat.db", null, 4);
            Logger.debug("DatabaseHelper constructor", new Object[0]);
            forcedUpgradeVersion = newVersion;
        }

        /**
         * Hands out the open handle when there is one, so only one handle is open at a time.
         */
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            // A handle that exists but is no longer open is treated like no handle, and the base
            // class supplies a new one.
            if (database != null && database.isOpen()) {
                return database;
            }
            return super.getReadableDatabase();
        }
    }

    /**
     * Fills charMap once per instance, so the static instance carries the full table from class
     * load.
     */
    public VerseDatabase() {
        charMap = new HashMap<>();
        charMap.put('\\', '\uE021');
        charMap.put('>', '\uE023');
        charMap.put('&', '\uE025');charMap.put('}', '\uE025');
        charMap.put('}', '\uE026');
        charMap.put('A', '\uE027');
        charMap.put('b', '\uE028');
        charMap.put('p', '\uE029');
        charMap.put('t', '\uE02A');
        charMap.put('v', '\uE02B');
        charMap.put('j', '\uE02C');
        charMap.put('H', '\uE02D');
        charMap.put('x', '\uE02E');
        charMap.put('d', '\uE02F');
        charMap.put('*', '\uE030');
        charMap.put('r', '\uE031');
        charMap.put('z', '\uE032');
        charMap.put('s', '\uE033');
        charMap.put('$', '\uE034');
        charMap.put('S', '\uE035');
        charMap.put('D', '\uE036');
        charMap.put('T', '\uE037');
        charMap.put('Z', '\uE038');
        charMap.put('E', '\uE039');
        charMap.put('g', '\uE03A');
        charMap.put('_', '\uE040');
        charMap.put('f', '\uE041');
        charMap.put('q', '\uE042');
        charMap.put('k', '\uE043');
        charMap.put('l', '\uE044');
        charMap.put('m', '\uE045');
        charMap.put('n', '\uE046');
        charMap.put('h', '\uE047');
        charMap.put('w', '\uE048');
        charMap.put('Y', '\uE049');
        charMap.put('y', '\uE04A');
        charMap.put('F', '\uE04B');
        charMap.put('N', '\uE04C');
        charMap.put('K', '\uE04D');
        charMap.put('a', '\uE04E');
        charMap.put('u', '\uE04F');
        charMap.put('i', '\uE050');
        charMap.put('~', '\uE051');
        charMap.put('o', '\uE052');
        charMap.put('^', '\uE053');
        charMap.put('#', '\uE054');
        charMap.put('`', '\uE070');
        charMap.put('{', '\uE071');
        charMap.put(':', '\uE0DC');
        charMap.put('@', '\uE0DF');
        charMap.put('\"', '\uE0E0');
        charMap.put('[', '\uE0E2');
        charMap.put(';', '\uE0E3');
        charMap.put(',', '\uE0E5');
        charMap.put('!', '\uE0E6');
        charMap.put('-', '\uE0E8');
        charMap.put('+', '\uE0EA');
        charMap.put('%', '\uE0EB');
        charMap.put('[', '\uE0EC');
        charMap.put(']', '\uE0ED');
    }

    // Maps ASCII characters to private-use-area code points.
    public final Map<Character, Character> charMap;
}
