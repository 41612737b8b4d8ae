/*
 * Robolectric tests of the shared VerseDatabase instance. They check that the first MainActivity
 * copies the asset to the database path, that a reopen recopies only when the file's version is
 * below 4, and that the reader tables hold rows. AsyncTask work runs on the calling thread so the
 * copy finishes before any assertion. Each test closes the database afterwards so the next one
 * opens it again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.salat.VerseDatabase;

import com.veltenia.salatbn.main.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VerseDatabaseTest {
    /**
     * One shared instance across tests; it is opened by the activity or by reopenDatabase.
     */
    private final VerseDatabase verses = VerseDatabase.instance;

    @Before
    public void runBackgroundTasksInPlace() {
        // Runnable::run makes queued AsyncTask work run synchronously on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDatabase() {
        verses.close();
    }

    @Test
    public void firstActivityCopiesTheAssetAndReadsTheFirstAyah() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("salat.db");
        // Each test starts with a fresh app directory, so the copy must not exist yet.
        assertTrue(!file.exists());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(file.exists());
        // the first ayah of quran-json 3.1.2 (Bismillah)
        assertEquals("\u0628\u0650\u0633\u06E1\u0645\u0650 \u0671\u0644\u0644\u0651\u064E\u0647\u0650 "
                + "\u0671\u0644\u0631\u0651\u064E\u062D\u06E1\u0645\u064E\u0670\u0646\u0650 \u0671\u0644\u0631\u0651\u064E\u062D\u0650\u064A\u0645\u0650",
                verses.getVerseText(1, 1));
        assertEquals(4, verses.database.getVersion());
    }

    @Test
    public void copiesAgainOnlyWhenTheStoredVersionIsBelowTheForcedOne() {
        verses.reopenDatabase();
        String path = verses.database.getPath();
        verses.close();
        // A marker table with version 4 stands for an installed copy that is up to date. Reopening
        // must keep the file, so the marker survives.
        markInstalledCopy(path, 4);
        verses.reopenDatabase();
        assertEquals(1, count("sqlite_master WHERE name = 'marker'"));

        verses.close();
        // At version 3 the reopen replaces the file with a fresh copy, which drops the marker and
        // sets version 4 again.
        markInstalledCopy(path, 3);
        verses.reopenDatabase();
        assertEquals(0, count("sqlite_master WHERE name = 'marker'"));
        assertEquals(4, verses.database.getVersion());
    }

    @Test
    public void readerQueriesFindRowsInEveryTable() {
        verses.reopenDatabase();
        SQLiteDatabase db = verses.database;
        // sura reader: list position 2 is sura 78 with 40 ayahs; its words are the words of the Arabic text
        Cursor rows = db.rawQuery("select rowid as _id, translation_bn from chapdetails where chapter_id=2", null);
        assertEquals(40, rows.getCount());
        rows.close();
        Cursor words = db.query("allwords", new String[] { "rowid as _id, word, bn" }, "chapter_id=? and ayah=?",
                new String[] { "38", "6" }, null, null, null);
        // Each word row matches one space-separated token of the verse, so the count and the first
        // word must agree.
        assertEquals(verses.getVerseText(38, 6).split(" ").length, words.getCount());
        assertTrue(words.moveToFirst());
        assertEquals(verses.getVerseText(38, 6).split(" ")[0], words.getString(1));
        words.close();
        // salat steps 1..13: rows at step + 38, words at step + 14
        assertEquals(13, count("chapdetails WHERE chapter_id BETWEEN 39 AND 51"));
        Cursor step = db.query("chapdetailsword", new String[] { "rowid as _id, words_ar, translate_bn" },
                "chapter_id=? and verse_id=?", new String[] { "27", "1" }, null, null, null);
        assertTrue(step.getCount() > 0);
        step.close();
        // tafsir: keyed by the real sura number
        for (String table : new String[] { "verses_content_zakariya", "verses_content_bn_tafsirbayaan" }) {
            // Both tafsir tables must hold non-empty text for sura 1, ayah 7.
            Cursor tafsir = db.rawQuery("SELECT c2text FROM " + table + " WHERE c0sura=1 AND c1ayah=7", null);
            assertTrue(tafsir.moveToFirst());
            assertTrue(tafsir.getString(0).length() > 0);
            tafsir.close();
        }
    }

    private static void markInstalledCopy(String path, int version) {
        // Called only while verses is closed, and edits the file on disk directly.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS marker (x INTEGER)");
        // setVersion writes SQLite's user_version, the number checked above against 4.
        db.setVersion(version);
        db.close();
    }

    private int count(String from) {
        // from is a table name, optionally followed by a WHERE clause. count(*) always yields one
        // row, so moveToFirst succeeds even when nothing matches.
        Cursor cursor = verses.database.rawQuery("SELECT count(*) FROM " + from, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
