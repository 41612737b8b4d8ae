/*
 * Shows one salat's rows in a RecyclerView, where each row may show a header, word-by-word Arabic
 * and translation pairs, a translation, bottom text, a tappable link and a reference.
 * onActivityCreated reads the "idnum" argument into suraNumber and then passes the fragment and
 * its main-thread scope to SingleSalatPrepareData. The adapter binds rows from detailItems and
 * queries the chapdetailsword table per row, keeping the word pairs in wordsCache. buildShareText
 * reuses that cache for the share and copy menu actions. A pinch on the list rescales both font
 * sizes stored in PrayerSettings and rebinds every row.
 */
package app.salat.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.TypefaceCache
import app.location.PrayerSettings
import app.salat.SalatNames
import app.salat.VerseDatabase
import app.share.ShareImageTask
import app.share.ThemeColors
import app.ui.model.SuraRow
import app.ui.model.SuraViewModel
import app.ui.model.SuraViewModelFactory
import app.viewer.WordView
import com.veltenia.salatbn.App
import com.veltenia.salatbn.R
import com.veltenia.salatbn.prefs.SettingsActivity
import com.veltenia.salatbn.viewerpage.ViewerActivity
import com.veltenia.salatbn.widgets.FlowLayout
import com.veltenia.salatbn.widgets.SingleWord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

class SingleSalatFragment : Fragment() {
    /**
     * Parent of every coroutine started in scope; cancelling it in onDestroy cancels them all at
     * once.
     */
    private val scopeJob: Job = Job()
    /**
     * Runs on Dispatchers.Main, so code launched here may touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + scopeJob)
    /**
     * Loaded once in onActivityCreated and applied to every WordView on API 18 and above.
     */
    private var quranTypeface: Typeface? = null
    /**
     * Set from the "idnum" argument before SingleSalatPrepareData runs; the code passes suraNumber
     * - 1 to SalatNames and uses suraNumber + 14 as the chapter_id in word queries.
     */
    @JvmField var suraNumber = 0
    internal lateinit  var viewModel: SuraViewModel
    /**
     * Each bind refreshes these copies from PrayerSettings, so they always match the last bound
     * row.
     */
    private var arabicFontSize = 0
    private var transFontSize = 0
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Only the pre-API-18 word path uses this, to inflate pre_kitkat_single_word children.
     */
    private var layoutInflater: LayoutInflater? = null
    /**
     * Feeds every touch to the scale detector but returns false, so the RecyclerView still scrolls
     * and flings. The !! relies on onViewCreated creating scaleDetector before it attaches this
     * listener.
     */
    private val touchListener = View.OnTouchListener { _, event -> scaleDetector!!.onTouchEvent(event); false }

    private val scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the last scale event that resized, so sizes compound during one
            // pinch. For example, Arabic 30 with a factor of 1.1 gives 33, which is then clamped
            // into the SeekbarArabic min..max range.
            val arabic = (PrayerSettings.arabicFontSize * detector.scaleFactor).toInt()
            // The translation size follows the same factor. At translation 18 and factor 1.1 it
            // becomes 19, because toInt truncates 19.8.
            val trans = (PrayerSettings.translationFontSize * detector.scaleFactor).toInt()
            // Clamps into the resource bounds. If arabic is below SeekbarArabic_min, the max picks
            // the minimum; if above SeekbarArabic_max, the min picks the maximum.
            val newarabic = max(resources.getInteger(R.integer.SeekbarArabic_min), min(arabic, resources.getInteger(R.integer.SeekbarArabic_max)))
            val newtrans = max(resources.getInteger(R.integer.SeekbarTrans_min), min(trans, resources.getInteger(R.integer.SeekbarTrans_max)))
            Timber.d("org %d %d arabic1 %d trans1 %d dec scale %f",
                    PrayerSettings.arabicFontSize, PrayerSettings.translationFontSize, newarabic, newtrans, detector.scaleFactor)

            // Both sizes are written only when the clamped Arabic size changes. A pinch that would
            // move only the translation size is ignored, and once Arabic reaches a bound neither
            // size moves.
            // Until then false lets the detector add up a slow pinch.
            if (PrayerSettings.arabicFontSize != newarabic) {
                PrayerSettings.translationFontSize = newtrans
                PrayerSettings.arabicFontSize = newarabic
                // The font reload through App only happens below API 18, which matches the
                // pre_kitkat_single_word layout used by onBindViewHolder there.
                if (Build.VERSION.SDK_INT < 18) App.instance!!.loadArabicFont()
                // Rebinds every visible row; onBindViewHolder reads the new PrayerSettings sizes
                // on each bind.
                adapter.notifyDataSetChanged()
                // Returning true makes the detector reset its reference span, so the next
                // scaleFactor is measured from this resize.
                return true
            }
            return false
        }
    }
    /**
     * Backing list that the adapter reads directly; position i here is the same position used for
     * wordsCache and for verse_id i + 1.
     */
    internal val detailItems = ArrayList<SuraRow>()
    /**
     * Created on first access. The scale listener, onViewCreated and getSalatAdapter all share
     * this one instance.
     */
    internal val adapter by lazy { SalatDetailAdapter(detailItems) }
    fun getSalatAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * Builds plain text from the salat name followed by, for each row, column1, the Arabic words
     * joined by spaces, then column2, column3 and column5, skipping empty columns. column4, the
     * link text, is left out. Any exception makes it return null, and both callers replace null
     * with "". For example, a row with column1 "A", words "x" and "y", and all other columns empty
     * adds "A\n\nx y \n\n".
     */
    fun buildShareText(): String? {

        try {
            val shareTitle = StringBuilder()
            shareTitle.append("\n")
            // The title starts with a newline, then the name, then a blank line.
            shareTitle.append(SalatNames.getSalatName(this.suraNumber - 1))
            shareTitle.append("\n\n")


            val size = detailItems.size
            var curPos = 0
            var item: SuraRow
            var txt1: String
            var txt2: String
            var txt3: String

            var txt5: String
            var length: Int
            // Walks rows in list order, so the text follows the on-screen order.
            while (curPos < size) {

                item = detailItems[curPos]
                Timber.d("position %d", size)

                txt1 = item.column1
                txt2 = item.column2
                txt3 = item.column3

                length = txt1.length
                if (length > 0) {

                    shareTitle.append(txt1)
                    shareTitle.append("\n\n")

                }
                // wordsCache holds each bound row's words at its position; a row not bound yet
                // reads its words from the database here.
                val words = wordsCache.getOrNull(curPos) ?: VerseDatabase.instance.database?.query("chapdetailsword", arrayOf("rowid as _id, words_ar, translate_bn"), "chapter_id=? and verse_id=?", arrayOf((suraNumber + 14).toString(), (curPos + 1).toString()), null, null, null)?.let { cursor ->
                    Array(cursor.count) { cursor.moveToNext(); arrayOf(cursor.getString(1), cursor.getString(2)) }.also { cursor.close() }
                } ?: arrayOf()
                // The word block is always followed by a blank line, even when a row has no words.
                // The Array initializer runs in index order, so each moveToNext moves from
                // before-first to the row for that index.
                for (j in words) {
                    shareTitle.append(j[0]).append(" ")
                }
                shareTitle.append("\n\n")

                length = txt2.length
                if (length > 0) {
                    shareTitle.append(txt2)
                    shareTitle.append("\n\n")
                }
                length = txt3.length
                if (length > 0) {
                    shareTitle.append(txt3)
                    shareTitle.append("\n\n")
                }
                txt5 = item.column5
                length = txt5.length
                if (length > 0) {
                    shareTitle.append(txt5)
                    shareTitle.append("\n\n")
                }
                ++curPos
            }
            // After every row, two newlines, the getapp string and the playstore_shorten string
            // close the text.
            shareTitle.append("\n\n").append(this.getString(R.string.getapp)).append(this.getString(R.string.playstore_shorten))
            val text = shareTitle.toString()
            return text
        } catch (ai: ArrayIndexOutOfBoundsException) {
            ai.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Reads the current font sizes, the layout inflater and the Quran typeface, then the required
     * arguments, before starting data preparation. arguments!! throws if the fragment was created
     * without a Bundle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val startTime = SystemClock.uptimeMillis()

        super.onActivityCreated(savedInstanceState)

        // The cast throws unless the host application is App.
        val application = activity!!.application as App

        arabicFontSize = PrayerSettings.arabicFontSize
        transFontSize = PrayerSettings.translationFontSize
        layoutInflater = activity!!.layoutInflater
        // Needs a context, so it runs after super.onActivityCreated.
        quranTypeface = TypefaceCache.loadTypeface(context, "me_quran.ttf")
        Timber.d("Time surafrag onactc %d ms", SystemClock.uptimeMillis() - startTime)
        val arguments = arguments
        suraNumber = arguments!!.getInt("idnum")
        arguments.getInt("page")
        // Without this, onOptionsItemSelected is never called for this fragment's menu items.
        setHasOptionsMenu(true)


        // suraNumber must already be set here. Any coroutine that SingleSalatPrepareData launches
        // in scope stops when onDestroy cancels scopeJob.
        SingleSalatPrepareData(this, scope).prepareData()

    }


    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Cancels before super so no main-thread coroutine resumes against a fragment that is
        // being torn down.
        scopeJob.cancel()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.tag("oncreateview ").d(" SingleSalatFragment")
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.layout_salat_detail, container, false)
        // Scoped to the host activity, so every fragment of that activity asking for SuraViewModel
        // gets the same instance. The cast requires the host to be a FragmentActivity.
        viewModel = ViewModelProviders.of(activity as FragmentActivity, SuraViewModelFactory()).get(SuraViewModel::class.java)
        return v

    }


    /**
     * Every branch returns true, including the else branch, so this fragment consumes all menu
     * items it receives.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home/up button closes the whole activity, not only this fragment.
                activity!!.finish()
                return true
            }
            R.id.actionItemShare -> {
                val shareOptions = arrayOf("ছবি", "লেখা")
                val builder = AlertDialog.Builder(activity!!)
                builder.setTitle(getString(R.string.share))
                // which is the tapped index in shareOptions: 0 shares an image, 1 shares text.
                builder.setItems(shareOptions) { _, which ->
                    when (which) {
                        0 -> {
                            val activity = activity
                            val view = activity!!.findViewById<View>(android.R.id.content)
                            // Passes the activity's root content view and the salat name to
                            // ShareImageTask.
                            ShareImageTask(activity, view).execute(SalatNames.getSalatName(suraNumber - 1))
                        }
                        1 -> {
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            val text = buildShareText()
                            // A null share text becomes an empty EXTRA_TEXT instead of a missing
                            // extra.
                            intent.putExtra(Intent.EXTRA_TEXT, text ?: "")
                            startActivity(Intent.createChooser(intent, getString(R.string.share_salat)))
                        }
                    }
                }
                builder.show()
                return true
            }

            R.id.actionSettings -> {
                (activity as ViewerActivity).startActivityForResult(Intent(
                        activity, SettingsActivity::class.java), 324)
                return true
            }
            R.id.copy -> {
                val text = buildShareText()
                val clip = ClipData.newPlainText("ic_share", text ?: "")
                val clipboard = App.instance!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Replaces whatever the clipboard held before with the share text, or with "" when
                // building it failed.
                clipboard.primaryClip = clip

                Toast.makeText(activity, "\u0995\u09aa\u09bf \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show()
                return true
            }
            else -> return true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // apply attaches the adapter and returns the RecyclerView; run then sets a vertical layout
        // manager and a divider drawn with recyclerview_divider.
        view.findViewById<RecyclerView>(R.id.rvSalatDetail).apply { adapter = this@SingleSalatFragment.adapter }.run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            val decoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
            decoration.setDrawable(ContextCompat.getDrawable(this@SingleSalatFragment.context!!, R.drawable.recyclerview_divider)!!)
            addItemDecoration(decoration)
        }

        // Created before the touch listener is attached, which the !! in touchListener depends on.
        scaleDetector = ScaleGestureDetector(activity, scaleListener)
        view.findViewById<RecyclerView>(R.id.rvSalatDetail).setOnTouchListener(touchListener)

    }

    /**
     * Holds at each row's position the [arabic, translation] word pairs of its last bind; rows not
     * bound yet are null.
     */
    var wordsCache: Array<Array<Array<String>>?> = arrayOf()

    /**
     * Binds each SuraRow to a holder, hides every part whose text is empty, and rebuilds the
     * word-by-word children with one of two view types depending on API level.
     */
    internal inner class SalatDetailAdapter(private val salatDetailList: ArrayList<SuraRow>) : RecyclerView.Adapter<SalatDetailAdapter.SalatRowHolder>() {
        @JvmField val fragment: SingleSalatFragment = this@SingleSalatFragment
        // Looks up its six child views once, so binds do not call findViewById again.
        inner class SalatRowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val topText: TextView = view.findViewById<View>(R.id.llTop) as TextView
            val wordByWordLayout: FlowLayout = view.findViewById<View>(R.id.flWordByWord2) as FlowLayout
            val translationText: TextView = view.findViewById<View>(R.id.tvTranslation) as TextView
            val bottomText: TextView = view.findViewById<View>(R.id.tvBottom) as TextView
            val bottomLinkText: TextView = view.findViewById<View>(R.id.tvBottomLink) as TextView
            val referenceText: TextView = view.findViewById<View>(R.id.tvReference) as TextView
        }

        // Each bind runs a database query for the row's words and updates wordsCache at that
        // position, so scrolling back to a row queries it again.
        override fun onBindViewHolder(holder: SalatRowHolder, position: Int) {
            val salatRow = salatDetailList[position]
            this@SingleSalatFragment.arabicFontSize = PrayerSettings.arabicFontSize
            this@SingleSalatFragment.transFontSize = PrayerSettings.translationFontSize

            // Top and bottom texts are 4 sp smaller than the translation and the reference is 6 sp
            // smaller. With transFontSize 18 that gives 14 and 12.
            holder.topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (this@SingleSalatFragment.transFontSize - 4).toFloat())
            holder.topText.text = salatRow.column1
            // Visibility is set on every bind because recycled holders keep the state of their
            // previous row.
            if (holder.topText.length() > 0) holder.topText.visibility = View.VISIBLE else holder.topText.visibility = View.GONE


            holder.translationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this@SingleSalatFragment.transFontSize.toFloat())
            holder.translationText.text = salatRow.column2
            if (holder.translationText.length() > 0) holder.translationText.visibility = View.VISIBLE else holder.translationText.visibility = View.GONE

            holder.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (this@SingleSalatFragment.transFontSize - 4).toFloat())
            holder.bottomText.text = salatRow.column3
            if (holder.bottomText.length() > 0) holder.bottomText.visibility = View.VISIBLE else holder.bottomText.visibility = View.GONE


            val column4 = salatRow.column4
            // make link work
            if (column4.isNotEmpty()) {
                val spanText = SpannableString(column4)
                // One ActionSpan covers the whole text, so a tap anywhere in it reaches the span.
                spanText.setSpan(ActionSpan(this@SalatDetailAdapter), 0, spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.bottomLinkText.text = spanText
                // LinkMovementMethod is what routes taps on the text to the span's click handling.
                holder.bottomLinkText.movementMethod = LinkMovementMethod()
                holder.bottomLinkText.visibility = View.VISIBLE
            } else
                holder.bottomLinkText.visibility = View.GONE

            val mdb = VerseDatabase.instance.database

            // A null database yields no words, so the word layout is hidden below instead of
            // failing.
            val words: Array<Array<String>> = if (mdb == null) {
                Timber.d("mdb = null")
                arrayOf()
            } else try {

                val time1 = System.currentTimeMillis()

                // verse_id is the 1-based row position; chapter_id is suraNumber + 14.
                val cursor = mdb.query("chapdetailsword", arrayOf("rowid as _id, words_ar, translate_bn"), "chapter_id=? and verse_id=?", arrayOf((this@SingleSalatFragment.suraNumber + 14).toString(), (position + 1).toString()), null, null, null)

                Timber.d("Time get word by word %d", System.currentTimeMillis() - time1)
                val wordPairs = Array(cursor.count) { cursor.moveToNext(); arrayOf(cursor.getString(1), cursor.getString(2)) }
                cursor.close()
                wordPairs

            } catch (e: SQLiteException) {
                e.printStackTrace()
                // After a query error the database is closed and the row shows without words.
                VerseDatabase.instance.close()
                arrayOf()
            }


            // Copies the cache, growing it to at least position + 1 and replacing only this slot.
            // For example, a size 3 cache bound at position 5 becomes size 6, with slots 3 and 4
            // null.
            wordsCache = Array(max(wordsCache.size, position + 1)) { if (it == position) words else wordsCache.getOrNull(it) }

            Timber.d("Child views available %d %d %d", position, words.size, holder.wordByWordLayout.childCount)

            if (words.isNotEmpty()) {
                val parent = holder.wordByWordLayout
                val n = words.size
                val startTime = SystemClock.uptimeMillis()

                // Below API 18 each word is a SingleWord holding two TextViews; otherwise each
                // word is one WordView.
                if (Build.VERSION.SDK_INT < 18) {
                    // Children are only added, never removed; extra children left from longer rows
                    // are hidden further down.
                    while (parent.childCount < words.size) {
                        parent.addView(layoutInflater!!.inflate(R.layout.pre_kitkat_single_word, parent, false))
                    }
                    run {
                        var i = 0
                        while (i < n) {
                            val wordLayout = parent.getChildAt(i) as SingleWord
                            val arabic = wordLayout.getChildAt(0) as TextView
                            val trans = wordLayout.getChildAt(1) as TextView
                            arabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, arabicFontSize.toFloat())

                            // as no span so safe to modify
                            var arCombined = words[i][0]

                            // The replacements run in order, so each later pattern sees the output
                            // of the earlier ones.
                            arCombined = arCombined.replace("\u064e\u0670".toRegex(), "\u0670")
                            arCombined = arCombined.replace("\u064e\u0651\u0670".toRegex(), "\u0651\u0670")
                            arCombined = arCombined.replace("([منيو])([ ا-ي]|$)".toRegex(), "$1ْ$2")
                            arCombined = arCombined.replace("ـٔ".toRegex(), "ئ")
                            arabic.text = arCombined
                            if (PrayerSettings.wordByWord) {
                                trans.visibility = View.VISIBLE
                                // The word translation is 10 sp smaller than the Arabic; Arabic 30
                                // gives 20.
                                trans.setTextSize(TypedValue.COMPLEX_UNIT_SP, (arabicFontSize - 10).toFloat())
                                trans.text = words[i][1]

                            } else trans.visibility = View.GONE
                            wordLayout.visibility = View.VISIBLE
                            ++i
                        }
                    }
                    // Hides the leftover children beyond n that a recycled holder kept from a
                    // longer row.
                    val cc = parent.childCount
                    run {
                        var i = n
                        while (i < cc) {
                            val v = parent.getChildAt(i)
                            v.visibility = View.GONE
                            ++i
                        }
                    }
                    parent.visibility = View.VISIBLE
                } else {
                    val tajweeStartTime = SystemClock.uptimeMillis()
                    Timber.d("Time gerWord showTajwee %d ms", SystemClock.uptimeMillis() - tajweeStartTime)
                    val context = context
                    val startTime3 = SystemClock.uptimeMillis()
                    // Converts 5 dp to pixels with 160 dpi as the base. At 480 dpi that is 3 × 5 =
                    // 15 px, used as left, right and bottom padding.
                    val density = (context!!.resources.displayMetrics.densityDpi / 160f * 5F).toInt()
                    val colorResourceId = ThemeColors.getSelectableBackground(context)
                    // New WordViews only come with padding and a selectable background; later
                    // binds reuse them unchanged.
                    while (parent.childCount < n) {
                        val w = WordView(context)
                        w.setPadding(density, 0, density, density)
                        w.setBackgroundResource(colorResourceId)
                        parent.addView(w)
                    }

                    Timber.d("Time gerWord3 addviews %d ms", SystemClock.uptimeMillis() - startTime3)

                    val startTime2 = SystemClock.uptimeMillis()
                    var i = 0
                    while (i < n) {
                        val wv = parent.getChildAt(i) as WordView
                        wv.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrayerSettings.arabicFontSize.toFloat())
                        wv.typeface = quranTypeface

                        val readWord = words[i][0]
                        val translationWord = words[i][1]
                        // The check compares references, so invalidateLayout runs whenever the
                        // stored word is not the very same String object, even if the text is
                        // equal.
                        if (wv.arabicWord !== readWord)
                            wv.invalidateLayout()
                        wv.arabicWord = readWord
                        wv.translationWord = translationWord
                        wv.visibility = View.VISIBLE
                        ++i
                    }
                    Timber.d("Time getWord3 setwords %d ms", SystemClock.uptimeMillis() - startTime2)

                    // Same hiding of surplus children as in the pre-18 path, so reused rows do not
                    // show words from another verse.
                    run {
                        var i = n
                        val cc = parent.childCount
                        while (i < cc) {
                            val v = parent.getChildAt(i)
                            v.visibility = View.GONE
                            ++i
                        }
                    }
                    parent.visibility = View.VISIBLE
                    Timber.d("Time getwordword3 row %d ms", SystemClock.uptimeMillis() - startTime)

                }


            } else

                holder.wordByWordLayout.visibility = View.GONE

            // The reference is always resized and reassigned, and hidden when column5 is empty.
            holder.referenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (this@SingleSalatFragment.transFontSize - 6).toFloat())
            holder.referenceText.text = salatRow.column5
            holder.referenceText.visibility = if (holder.referenceText.length() > 0) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener(NoOpClickListener.INSTANCE)
        }

        // Every row uses the single viewer_salat_row_clean layout; viewType is not used.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalatRowHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.viewer_salat_row_clean, parent, false)
            return SalatRowHolder(v)
        }

        // Tracks detailItems directly, so changes to that list only show up after the adapter is
        // notified.
        override fun getItemCount(): Int {
            return salatDetailList.size
        }
    }
}
