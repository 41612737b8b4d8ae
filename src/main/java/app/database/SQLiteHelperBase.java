/*
 * Makes SQLiteOpenHelper serve a prebuilt database from the assets: both database getters first
 * run copyDatabaseIfNeeded, which checks the stored version of the file, and only then let the
 * helper open it. A copy deletes the old file and streams the asset in; on failure it removes the
 * partial file and throws SQLiteException, so a half-written database is not left for the next
 * open. The getters are synchronized, so two threads cannot copy at once through the same helper.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships in the assets under databases/. On the first open the file is copied
 * into the app's database folder; it is copied again when it is missing or when its stored version
 * is below forcedUpgradeVersion. The database is only read, so onCreate and onUpgrade do nothing.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {
    private static final String ASSET_PATH = "databases";

    private final Context context;
    private final String name;
    protected int newVersion;
    /**
     * Left at 0 unless a subclass sets it; at 0 an existing file that opens with a non-negative
     * version is kept.
     */
    protected int forcedUpgradeVersion;

    public SQLiteHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
        this.newVersion = version;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyDatabaseIfNeeded();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyDatabaseIfNeeded();
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void copyDatabaseIfNeeded() {
        File file = context.getDatabasePath(name);
        // For example, with forcedUpgradeVersion 3 a file whose stored version is 2 is replaced,
        // while 3 or more is kept.
        if (file.exists() && getInstalledVersion(file) >= forcedUpgradeVersion) {
            return;
        }
        copyDatabase(file);
    }

    // A file that cannot be opened counts as version 0, so it is replaced.
    private static int getInstalledVersion(File file) {
        SQLiteDatabase db = null;
        try {
            // Opened read-only and closed right away, so the check itself does not change the
            // file.
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion();
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void copyDatabase(File file) {
        // deleteDatabase also removes the journal and other side files of the old database, so
        // none of them is applied to the new copy.
        SQLiteDatabase.deleteDatabase(file);
        File dir = file.getParentFile();
        if (dir != null) {
            // The database folder may not exist yet on a fresh install, and FileOutputStream needs
            // it.
            dir.mkdirs();
        }
        String assetName = ASSET_PATH + "/" + name;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            closeQuietly(out);
            SQLiteDatabase.deleteDatabase(file);
            throw new SQLiteException("Could not copy " + assetName + " from the assets: " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
