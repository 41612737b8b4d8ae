/*
 * Loads the detail rows of one salat chapter off the main thread and hands them to
 * SingleSalatFragment. prepareData runs fetchSalatRows on the IO dispatcher, then on Main replaces
 * fragment.detailItems and refreshes fragment.adapter. The query selects chapdetails rows by a
 * chapter_id offset from the fragment's suraNumber, and each result row becomes one SuraRow.
 */
package app.salat.detail

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.log.Logger
import app.salat.VerseDatabase
import app.ui.model.SuraRow
import app.util.StringHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SingleSalatPrepareData(
    private val fragment: SingleSalatFragment,
    private val scope: CoroutineScope
) {

    fun prepareData() {
        // The coroutine starts on Main. Awaiting the IO job suspends it without blocking the UI
        // thread.
        scope.launch(Dispatchers.Main) {
            val job = async(Dispatchers.IO) {
                fetchSalatRows()
            }

            // The list is cleared and refilled on Main, just before notifyDataSetChanged, so the
            // adapter never sees it changed from the IO thread.
            withContext(Dispatchers.Main) {
                val data = job.await()

                fragment.detailItems.clear()
                fragment.detailItems.addAll(data)
                fragment.adapter.notifyDataSetChanged()
            }
        }
    }

    private fun fetchSalatRows(): List<SuraRow> {
        var cursor: Cursor? = null
        val items = ArrayList<SuraRow>()

        // salat chapters are stored after the 38 sura chapters
        val prefixedQueryText = fragment.suraNumber + 38
        // For example, suraNumber 2 gives 40. The resulting string is concatenated unquoted into
        // the where clause.
        val queryStringStatic = StringHelper.joinWithNumber("", prefixedQueryText)

        // When there is no open database, no query runs and an empty list is returned.
        if (VerseDatabase.instance.database != null) {
            Logger.debug("fetchSalat individual %s", queryStringStatic)

            try {
                Logger.debug("chapter_id=%s selecting", queryStringStatic)
                cursor = VerseDatabase.instance
                    .database
                    .rawQuery(
                        "select rowid as _id, top, translation_bn, bottomText, bottomLink, reference from chapdetails where chapter_id=" + queryStringStatic,
                        null
                    )
            } catch (e: SQLiteException) {
                // On a query error, the database file is deleted and VerseDatabase closed. The
                // cursor stays null, so the fragment receives an empty list.
                e.printStackTrace()
                val file =
                    File(VerseDatabase.instance.database.path)
                file.delete()
                VerseDatabase.instance.close()
            }
        }

        if (cursor != null) {
            val nor = cursor.count
            // The cursor starts before the first row, so each moveToNext advances to the next row
            // before a SuraRow is built from it.
            for (i in 0 until nor) {
                cursor.moveToNext()
                items.add(SuraRow(cursor))
            }
            cursor.close()
        }
        return items
    }
}
