/*
 * Shows one sura as a vertical list: a header row with the sura's name and translation, then one
 * row per ayah with its word-by-word breakdown and translation. The chapter number comes from the
 * fragment arguments. onActivityCreated passes this fragment and its main-thread coroutine scope
 * to SingleSuraPrepareData. The inner SuraAdapter displays suraDetailList, which other code
 * reaches through suraSegments. Binding an ayah row queries the word table in VerseDatabase, loads
 * and rewrites the Arabic verse, fills reusable word views and caches the row's share text. A
 * pinch on the list changes the stored font sizes and rebinds every row.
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
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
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
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import app.audio.data.AudioUtils
import app.cache.TypefaceCache
import app.location.PrayerSettings
import app.salat.VerseDatabase
import app.salat.SalatNames
import app.ui.model.SuraViewModel
import app.ui.model.SuraSegment
import app.ui.model.SuraViewModelFactory
import app.share.ThemeColors
import app.viewer.WordView

import com.veltenia.salatbn.App
import com.veltenia.salatbn.R
import com.veltenia.salatbn.prefs.SettingsActivity
import com.veltenia.salatbn.viewerpage.TafsirActivity
import com.veltenia.salatbn.viewerpage.ViewerActivity
import com.veltenia.salatbn.widgets.FlowLayout
import com.veltenia.salatbn.widgets.SingleWord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.math.max
import kotlin.math.min

/**
 * chapterId is 1-based, because every sura lookup here uses SURAHS[chapterId - 1]. Adapter
 * position 0 is the header, and adapter position p shows segment p - 1 and ayah number p.
 */
class SingleSuraFragment : Fragment() {
    private lateinit var viewModel: SuraViewModel
    /**
     * Every coroutine launched in scope runs on the main thread and is tied to job, so onDestroy
     * cancels any that are still running.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * This is the single list the adapter reads. Filling it has no visible effect until the
     * adapter is notified.
     */
    private val suraDetailList = ArrayList<SuraSegment>()
    /**
     * The adapter is lazy because it is an inner class that needs the fragment. It is first
     * created when onScale, onViewCreated or getAyahAdapter touches it.
     */
    private val adapter: SuraAdapter by lazy { SuraAdapter(suraDetailList) }
    lateinit var recyclerView: RecyclerView
    @JvmField var layoutManager: LinearLayoutManager? = null
    private var typeface: Typeface? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * This is read from the "idnum" argument in onActivityCreated. Until then it is 0, and any
     * sura lookup with it would use index -1.
     */
    @JvmField var chapterId = 0
    private var textSize = 0f
    /**
     * Holds one entry per segment, indexed by adapter position minus 1. An entry is an empty
     * string until its row has been bound at least once.
     */
    @JvmField var shareTexts: Array<String> = emptyArray()

    /**
     * Returns the same list instance the adapter holds, not a copy.
     */
    internal val suraSegments get() = suraDetailList

    fun getAyahAdapter() = adapter

    /**
     * This listener changes sizes only when the Arabic size changes after clamping. A translation
     * size that changes on its own in an event is computed but never saved.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // toInt truncates, so a factor close to 1 may leave the size unchanged. For example,
            // 30 * 1.02 = 30.6 gives 30, and nothing is applied for that event.
            // Returning false then lets the detector add it to the next event.
            var arabicsize = (PrayerSettings.arabicFontSize * detector.scaleFactor).toInt()
            var transsize = (PrayerSettings.translationFontSize * detector.scaleFactor).toInt()
            // Each size is clamped to its seekbar range from resources. For example, if the
            // maximum were 50, a size of 40 pinched by 1.5 gives 60 and is stored as 50.
            arabicsize = kotlin.math.max(resources.getInteger(R.integer.SeekbarArabic_min),
                    kotlin.math.min(arabicsize, resources.getInteger(R.integer.SeekbarArabic_max)))
            transsize = max(resources.getInteger(R.integer.SeekbarTrans_min),
                    min(transsize, resources.getInteger(R.integer.SeekbarTrans_max)))
            Timber.d("org %d %d arabic1 %d trans1 %d dec scale %f",
                    PrayerSettings.arabicFontSize, PrayerSettings.translationFontSize, arabicsize, transsize, detector.scaleFactor)
            if (PrayerSettings.arabicFontSize != arabicsize) {
                PrayerSettings.arabicFontSize = arabicsize
                PrayerSettings.translationFontSize = transsize
                // On API levels below 18, the app-wide Arabic font is reloaded through App before
                // the new sizes are persisted.
                if (Build.VERSION.SDK_INT < 18) {
                    App.getInstance().loadArabicFont()
                }
                // The fields above are assigned directly, and these setters are called with the
                // same values.
                PrayerSettings.setTranslationFontSize(transsize)
                PrayerSettings.setArabicFontSize(arabicsize)
                // The pre-JELLY_BEAN_MR2 word path reads textSize, so it is kept in step with the
                // new Arabic size.
                textSize = arabicsize.toFloat()
                // Rebinds every row, so each visible ayah picks up the new sizes from
                // PrayerSettings or textSize.
                adapter.notifyDataSetChanged()
                return true
            }
            return false
        }
    }

    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * This listener is attached only after scaleDetector is assigned in onViewCreated, so the
     * non-null assertion holds whenever a touch arrives. It returns false so the RecyclerView
     * still handles scrolling and taps.
     */
    private val touchListener = View.OnTouchListener { _, event -> scaleDetector!!.onTouchEvent(event); false }

    /**
     * Reads the chapter argument, the starting font size and the Arabic typeface, then starts data
     * preparation. The elapsed time is logged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val time = SystemClock.uptimeMillis()
        val bundle = arguments
        // The fragment must be created with arguments containing "idnum". Without arguments, the
        // assertion throws.
        chapterId = bundle!!.getInt("idnum")
        setHasOptionsMenu(true)

        Timber.d("chapter_id %d %s", chapterId, "idnum")
        layoutInflater = activity!!.layoutInflater
        textSize = PrayerSettings.arabicFontSize.toFloat()
        // This typeface is applied to every WordView in the newer word path.
        typeface = TypefaceCache.loadTypeface(context, "noorehidayat.ttf")
        PrayerSettings.translationFontSize
        // Receives this fragment and the scope, so any coroutine it launches is cancelled in
        // onDestroy.
        SingleSuraPrepareData(this, scope).prepareData()
        val t = SystemClock.uptimeMillis() - time

        Timber.d("Time surafrag onactc %d ms", t)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // No menu is inflated here. The host's menu must already hold at least two items, and the
        // first two are hidden while this fragment is shown.
        menu.getItem(0).isVisible = false
        menu.getItem(1).isVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_salat_detail, container, false)
        val owner = activity as FragmentActivity
        val factory = SuraViewModelFactory()
        // Uses the activity as the owner, so this SuraViewModel instance is shared with anything
        // else in the same activity that asks for it.
        viewModel = ViewModelProviders.of(owner, factory).get(SuraViewModel::class.java)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.finish()
            // Started through the host activity with request code 324, so the settings result is
            // delivered to ViewerActivity. The cast fails if the host is any other activity.
            R.id.actionSettings -> (activity as ViewerActivity).startActivityForResult(
                    Intent(activity, SettingsActivity::class.java), 324)
        }
        // Returns true for every item, including ids not handled above, so no item is passed on
        // after this fragment.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById<View>(R.id.rvSalatDetail) as RecyclerView
        recyclerView.adapter = adapter
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        LinearSmoothScroller(context)
        object : LinearSmoothScroller(context) {


            override fun getVerticalSnapPreference(): Int {
                return -1
            }

        }
        // A vertical divider using the app's drawable is drawn between rows. The drawable must
        // exist, because it is asserted non-null.
        val lineDivider = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        val myDrawable = ContextCompat.getDrawable(context!!, R.drawable.recyclerview_divider)
        lineDivider.setDrawable(myDrawable!!)
        recyclerView.addItemDecoration(lineDivider)
        // Created here rather than at construction, because it needs the activity as its context.
        scaleDetector = ScaleGestureDetector(activity, scaleListener)
        recyclerView.setOnTouchListener(touchListener)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Cancelling the job cancels every child coroutine started in scope.
        job.cancel()
        super.onDestroy()
    }

    /**
     * pos indexes shareTexts, which uses adapter position minus 1. An index out of range is caught
     * and printed. A missing context makes the clipboard cast fail, and the general catch logs it.
     */
    fun copyVerse(pos: Int) {
        try {
            // The app name is joined directly to the cached share text, with no separator.
            val clip = ClipData.newPlainText("shareaya", getString(R.string.app_name) + shareTexts[pos])
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.primaryClip = clip
            Toast.makeText(context, ("\u0986\u09df\u09be\u09a4 \u0995\u09aa\u09bf \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7"), Toast.LENGTH_SHORT).show()
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Converts the 1-based chapterId to the 0-based id that TafsirActivity receives as "idnum".
     * For example, chapter 2 is sent as 1. The page is always 1.
     */
    fun openTafsir(aya: Int, tafsir: Int) {
        val intent = Intent(context, TafsirActivity::class.java)
        val id = 0 + chapterId - 1
        intent.putExtra("page", 1)
        intent.putExtra("idnum", id)
        intent.putExtra("AYA", aya)
        intent.putExtra("tafsir", tafsir)
        startActivity(intent)
    }

    fun showAyahMenu(pos: Int) {
        val context = context!!
        var builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        // pos is the adapter position passed from the row's click listener. The title comes from
        // the 0-based chapter index and that position, the same pair used for the row's verse
        // header.
        val where = AudioUtils.getAyahTitle(context, chapterId - 1, pos)
        builder.setTitle(where)
        // The item list comes from R.array.itemOperation. SuraDialogListener receives this
        // fragment and the same position to act on the chosen item.
        builder.setItems(R.array.itemOperation, SuraDialogListener(this, pos))
        builder.show()
    }

    /**
     * Uses view type 1 for the single header at position 0 and type 2 for every ayah row, so the
     * item count is the segment count plus 1.
     */
    inner class SuraAdapter(val suraDetails: ArrayList<SuraSegment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Every view this adapter inflates is appended to views, and currentView holds the most
         * recent one. Nothing here removes them.
         */
        private var currentView: View? = null
        private val views = ArrayList<View>()
        /**
         * Keyed by adapter position. A true entry marks the row as activated and gives it the
         * activated background when bound.
         */
        @JvmField val selectedPositions = SparseBooleanArray()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val time = System.currentTimeMillis()
            val itemViewType = holder.itemViewType
            // view type 1 is the sura header, 2 an ayah row
            if (itemViewType == 1) {
                (holder as HeaderViewHolder).suraName.text =
                        SalatNames.SURAHS[chapterId - 1].name
                holder.suraTranslation.text =
                        SalatNames.SURAHS[chapterId - 1].translation
                holder.itemView.setOnClickListener { }
            } else if (itemViewType == 2) {
                Timber.d("position $position")
                // Position 0 is the header, so segment p - 1 belongs to row p. For example, row 3
                // shows suraDetails[2].
                val segment = suraDetails[position - 1]
                holder as AyahViewHolder
                // Recycled holders must have their activated state and background reset here.
                // Otherwise a holder would keep the look of the row it showed last.
                holder.itemView.isActivated = selectedPositions.get(position, false)
                val value = TypedValue()
                if (holder.itemView.isActivated) {
                    context?.theme?.resolveAttribute(android.R.attr.activatedBackgroundIndicator, value, true)
                } else {
                    context?.theme?.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                }
                holder.itemView.setBackgroundResource(value.resourceId)
                // Builds the share text for this ayah: the verse header, the rewritten Arabic, the
                // translation, then the two app strings.
                val text = StringBuilder()
                val verseHeader = AudioUtils.getAyahTitle(context,
                        chapterId - 1, position)
                text.append(verseHeader)
                text.append("\n\n")
                val suraNumber = SalatNames.SURAHS[chapterId - 1].number
                Timber.d("bindview %d %d %s", chapterId, position, holder.toString())
                holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrayerSettings.translationFontSize.toFloat())
                // The visible label is the position shown in Bangla numerals, followed by the
                // segment's translation.
                holder.translationView.text = App.toBanglaNumber(position) + ". " + segment.translation
                // If the database is null, rows stays empty and the word container is hidden
                // further down.
                val mdb = VerseDatabase.instance.database
                var rows = emptyArray<Array<String>>()
                if (mdb == null) {
                    Timber.d("mdb = null")
                } else {
                    try {
                        val arabicTime = System.currentTimeMillis()
                        val where = "chapter_id=? and ayah=?"
                        // chapter_id is the 1-based chapterId and ayah is the adapter position.
                        // For chapter 2, row 5, the query arguments are "2" and "5".
                        val whereArgs = arrayOf(chapterId.toString() + "", position.toString() + "")
                        val columns = arrayOf("rowid as _id, word, bn")
                        // The single column string is placed into the SELECT as given, so the
                        // cursor has three columns: _id at index 0, word at index 1 and bn at
                        // index 2.
                        val cursor = mdb.query("allwords", columns, where, whereArgs, null, null, null)
                        Timber.d("Time get word by word %d", System.currentTimeMillis() - arabicTime)
                        val rc = cursor.count
                        @Suppress("UNCHECKED_CAST")
                        rows = arrayOfNulls<Array<String>>(rc) as Array<Array<String>>
                        for (i in 0 until rc) {
                            cursor.moveToNext()
                            rows[i] = arrayOf(cursor.getString(1), cursor.getString(2))
                        }
                        cursor.close()
                    } catch (exception: SQLiteException) {
                        exception.printStackTrace()
                        VerseDatabase.instance.close()
                        rows = emptyArray()
                    }
                }
                var arabicText: String = VerseDatabase.instance.getVerseText(chapterId, position)
                // Four regex replacements rewrite particular character sequences in the stored
                // verse. Their output is both split into words and placed in the share text, so a
                // change here affects both. The third replacement keeps its two captured groups
                // through $1 and $2 and inserts one character between them.
                arabicText = Regex("\u064e\u0670").replace(arabicText, "\u0670")
                arabicText = Regex("\u064e\u0651\u0670").replace(arabicText, "\u0651\u0670")
                arabicText = Regex("([\u0645\u0646\u064a\u0648])([ \u0627-\u064a]|$)").replace(arabicText, "$1\u0652$2")
                arabicText = Regex("\u0640\u0654").replace(arabicText, "\u0626")
                Timber.d("Arabic verse Verse:$arabicText")

                Timber.d("Child views available %d %d", position, holder.wordContainer.childCount)



                // Word views are filled only when the word table returned rows. Otherwise the
                // whole container is hidden at the bottom.
                if (rows.isNotEmpty()) {
                    val wordContainer: FlowLayout = holder.wordContainer
                    val wordTimer = SystemClock.uptimeMillis()
                    // The verse is split on single spaces, and trailing empty pieces are dropped.
                    // The loops below read words[i] for each row, so the verse must split into at
                    // least as many pieces as the query returned rows.
                    val words = arabicText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val wbwCount = rows.size
                    // Below JELLY_BEAN_MR2, each word is an inflated SingleWord layout with two
                    // TextViews. Newer devices use one WordView per word.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // older devices use inflated SingleWord layouts instead of WordView
                        while (wordContainer.childCount < rows.size) {
                            val child = layoutInflater!!.inflate(R.layout.pre_kitkat_single_word, wordContainer, false)
                            wordContainer.addView(child)
                        }


                        // Child 0 of each SingleWord shows the Arabic word and child 1 shows its
                        // translation. The translation appears only when PrayerSettings.wordByWord
                        // is set.
                        for (i in rows.indices) {

                            val singleWordGroup = wordContainer.getChildAt(i) as SingleWord
                            val arabicView = singleWordGroup.getChildAt(0) as TextView
                            val translationWbWView = singleWordGroup.getChildAt(1) as TextView
                            arabicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                            arabicView.text = words[i]
                            if (PrayerSettings.wordByWord) {
                                translationWbWView.visibility = View.VISIBLE
                                // On this path the word translation is 10sp smaller than textSize.
                                // textSize was read in onActivityCreated and follows each pinch,
                                // whereas the other path reads PrayerSettings on every bind.
                                translationWbWView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 10)
                                translationWbWView.text = rows[i][1]
                            } else {
                                translationWbWView.visibility = View.GONE
                            }
                            singleWordGroup.visibility = View.VISIBLE
                        }
                        // Children are added but never removed, so a recycled holder can have
                        // extras. For example, a holder that showed 12 words and now shows 7 has
                        // children 7 to 11 set to GONE.
                        val childCount = wordContainer.childCount
                        var i = rows.size
                        while (i < childCount) {
                            wordContainer.getChildAt(i).visibility = View.GONE
                            i++
                        }
                        wordContainer.visibility = View.VISIBLE
                    } else {
                        val arabicTimer = SystemClock.uptimeMillis()
                        Timber.d("Time gerWord showTajwee %d ms", SystemClock.uptimeMillis() - arabicTimer)
                        val c = context
                        val cTimer = SystemClock.uptimeMillis()
                        // Converts 5dp to pixels using densityDpi / 160. At 480 dpi this gives 3 *
                        // 5 = 15 px, applied as left, right and bottom padding with no top
                        // padding.
                        val dp_margin = c!!.resources.displayMetrics.densityDpi / 160f * 5
                        val theme_res = ThemeColors.getWordBackground(c)
                        // New WordViews get their padding and theme background only when created.
                        // Reused ones keep what they were given at creation.
                        while (wordContainer.childCount < wbwCount) {
                            val arabicView = WordView(c)
                            val margin = dp_margin.toInt()
                            arabicView.setPadding(margin, 0, margin, margin)
                            arabicView.setBackgroundResource(theme_res)
                            wordContainer.addView(arabicView)
                        }
                        Timber.d("Time gerWord3 addviews %d ms", SystemClock.uptimeMillis() - cTimer)
                        val best = SystemClock.uptimeMillis()

                        // Unlike the older path, the size here comes from PrayerSettings on every
                        // bind. The translation is always passed to each WordView.
                        for (i in (0 until wbwCount)) {

                            val arabicView = wordContainer.getChildAt(i) as WordView
                            arabicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrayerSettings.arabicFontSize.toFloat())
                            arabicView.setTypeface(typeface)
                            val ln = words[i]
                            val trans = rows[i][1]
                            // The layout is invalidated when the stored word is not the same
                            // String instance as the new one.
                            if (arabicView.arabicWord !== ln)
                                arabicView.invalidateLayout()
                            arabicView.arabicWord = ln
                            arabicView.translationWord = trans
                            arabicView.visibility = View.VISIBLE

                        }
                        Timber.d("Time getWord3 setwords %d ms", SystemClock.uptimeMillis() - best)
                        // Hides any leftover children beyond this ayah's word count, the same way
                        // as in the older path.
                        val childCount = wordContainer.childCount
                        var i = wbwCount
                        while (i < childCount) {
                            wordContainer.getChildAt(i).visibility = View.GONE
                            i++
                        }
                        wordContainer.visibility = View.VISIBLE
                        Timber.d("Time getwordword3 row %d ms", SystemClock.uptimeMillis() - wordTimer)
                    }
                } else {
                    // This runs when there are no rows, including when the query failed or the
                    // database was null.
                    holder.wordContainer.visibility = View.GONE
                }
                text.append("\n\n")
                text.append(arabicText)
                text.append("\n\n")
                text.append(segment.translation)
                text.append("\n")
                text.append("\n\n")
                text.append(getString(R.string.getapp))
                text.append(getString(R.string.playstore_shorten))
                // Rebuilds the array at the current segment count. It keeps every existing entry
                // and puts this row's text at index position - 1. For example, binding row 3
                // replaces index 2, and indexes past the old length start as "".
                shareTexts = Array(suraDetails.size) { if (it == position - 1) text.toString() else shareTexts.getOrElse(it) { "" } }
                // The listener captures the position from bind time and opens the ayah menu only
                // while the fragment has a context.
                holder.itemView.setOnClickListener {
                    if (context != null)
                        showAyahMenu(position)
                }


            }
            Timber.d("Time Sura bind View %d ms", System.currentTimeMillis() - time)
        }

        /**
         * Type 1 inflates the header layout. Every other type inflates the ayah row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 1) {
                val from = LayoutInflater.from(parent.context)
                currentView = from.inflate(R.layout.viewer_sura_header, parent, false)
                views.add(currentView!!)
                return HeaderViewHolder(currentView!!)
            }


            currentView = LayoutInflater.from(parent.context).inflate(R.layout.viewer_aya_row_clean, parent, false)


            views.add(currentView!!)

            return AyahViewHolder(currentView!!)
        }

        /**
         * Keys are copied out before clear(), because keyAt can no longer return them afterwards.
         * Each formerly selected row is then notified so its bind resets the background.
         */
        fun clearSelection() {
            val c: MutableList<Int> = java.util.ArrayList<Int>(selectedPositions.size())
            val size = selectedPositions.size()
            for (i in 0 until size) {
                c.add(selectedPositions.keyAt(i))
            }

            selectedPositions.clear()
            for (i in c) {
                notifyItemChanged(i)
            }

        }


        override fun getItemCount(): Int {
            // The extra item is the header at position 0.
            return suraDetails.size + 1
        }

        override fun getItemViewType(position: Int): Int {

            // Only position 0 is the header, so the ayah rows run from position 1 to the segment
            // count.
            return if (position == 0) 1 else 2
        }

        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val suraName: TextView = itemView.findViewById(R.id.tvSuraName)
            val suraTranslation: TextView = itemView.findViewById(R.id.tvSuraTraslation)

        }

        inner class AyahViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * These views are looked up once per holder and reused on every bind.
             */
            val wordContainer: FlowLayout = itemView.findViewById(R.id.flWordByWord)
            val translationView: TextView = itemView.findViewById(R.id.tvTranslation)
        }

    }
}
