/*
 * Loads the translated text segments of one sura chapter off the main thread and hands them to
 * SingleSuraFragment. prepareData runs fetchSuraRows on the IO dispatcher, then on Main replaces
 * fragment.suraSegments and refreshes the adapter returned by getAyahAdapter. The query reads only
 * translation_bn from chapdetails for the fragment's chapterId, and each row becomes one
 * SuraSegment holding that text.
 */
package app.salat.detail

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.log.Logger
import app.salat.VerseDatabase
import app.ui.model.SuraSegment
import app.util.StringHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SingleSuraPrepareData(
    private val fragment: SingleSuraFragment,
    private val scope: CoroutineScope
) {

    fun prepareData() {
        // Starts on Main. The database read runs in the async IO job, and the caller's thread is
        // never blocked.
        scope.launch(Dispatchers.Main) {
            val job = async(Dispatchers.IO) {
                fetchSuraRows()
            }

            // Replacing suraSegments here, right before notifyDataSetChanged, keeps every list
            // change on the UI thread.
            withContext(Dispatchers.Main) {
                val data = job.await()

                fragment.suraSegments.clear()
                fragment.suraSegments.addAll(data)
                fragment.getAyahAdapter().notifyDataSetChanged()
            }
        }
    }

    private fun fetchSuraRows(): List<SuraSegment> {

        var finalCursor: Cursor? = null
        val items = ArrayList<SuraSegment>()

        // Unlike the salat loader, chapterId is used as is, with no 38 offset. Its string form
        // goes unquoted into the where clause.
        val prefixedQueryText = fragment.chapterId
        val queryStringStatic = StringHelper.joinWithNumber("", prefixedQueryText)

        // When the database is absent, the cursor stays null and an empty list results.
        if (VerseDatabase.instance.database != null) {
            Logger.debug("fetchbysura individual %s", queryStringStatic)

            try {
                Logger.debug("chapter_id=%s, selecting", queryStringStatic)
                finalCursor = VerseDatabase.instance
                    .database
                    .rawQuery(
                        "select rowid as _id, translation_bn from chapdetails where chapter_id=" + queryStringStatic,
                        null
                    )
            } catch (e: SQLiteException) {
                // A failed query deletes the database file and closes VerseDatabase. This load
                // then yields no segments.
                e.printStackTrace()
                val path = VerseDatabase.instance.database.path
                val file = File(path)
                file.delete()
                VerseDatabase.instance.close()
            }

        }

        if (finalCursor != null) {
            val nor = finalCursor.count

            for (i in 0 until nor) {
                finalCursor.moveToNext()
                // Column 1 is translation_bn, because column 0 is the _id alias of rowid.
                val anyText = finalCursor.getString(1)
                items.add(SuraSegment(anyText))
            }

            finalCursor.close()
        }
        return items
    }
}
