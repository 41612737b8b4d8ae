/*
 * Shows one verse with its tafsir. It reads the verse text and one tafsir row from VerseDatabase
 * on the IO dispatcher, shapes both, and puts them into three text views. While doing so it builds
 * a plain-text copy in builder, which the copy and share menu actions send out. Both loads run as
 * coroutines on a main-thread scope owned by parentJob, and the second joins the first so the
 * header comes first in builder. A pinch on the root view rescales all three text sizes and stores
 * the new size in PrayerSettings.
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
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.audio.data.AudioUtils
import app.cache.TypefaceCache
import app.location.PrayerSettings
import app.log.Logger
import app.salat.SalatNames
import app.salat.VerseDatabase
import app.share.ShareImageTask
import app.ui.model.SuraViewModel
import app.ui.model.SuraViewModelFactory
import util.text.TextBitmapUtils
import com.veltenia.salatbn.App
import com.veltenia.salatbn.R
import com.veltenia.salatbn.prefs.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TafsirFragment : Fragment() {

	private lateinit var suraViewModel: SuraViewModel
	/**
	 * Zero-based index into SalatNames.SURAHS; ayatIndex is passed to queries unchanged.
	 */
	private var ayatIndex: Int = 0
	private var suratIndex: Int = 0
	/**
	 * A value of 1 selects the zakariya table and title; any other value selects the bayaan ones.
	 */
	private var tafsirId: Int = 0
	/**
	 * Set in prepareTafsir, so the copy and share actions that read it depend on prepareTafsir
	 * having run.
	 */
	private lateinit var builder: StringBuilder
	private lateinit var noorTypeface: Typeface

	private lateinit var tvTafsir: TextView
	private lateinit var atvArabic: TextView
	private lateinit var tvTranslation: TextView

	/**
	 * Parent of every coroutine launched from scope; cancelling it in onDestroy stops pending
	 * loads before they reach the views.
	 */
	private val parentJob = Job()
	/**
	 * Builds a new context on each read, but scope reads it only once, when the fragment is
	 * constructed.
	 */
	private val coroutineContext: CoroutineContext
		get() = parentJob + Dispatchers.Main
	private val scope = CoroutineScope(coroutineContext)

	override fun onStart() {
		super.onStart()
	}

	override fun onDestroy() {
		parentJob.cancel()
		super.onDestroy()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Used only for the timing log in the visible branch.
		val start = SystemClock.uptimeMillis()
		setHasOptionsMenu(true)

		// A visible fragment loads at once; otherwise the load is posted to this thread's looper
		// with zero delay, so it runs after the current message finishes.
		if (userVisibleHint) {
			prepareTafsir()
			Logger.d("Time tafsirfrag onactc %d ms", SystemClock.uptimeMillis() - start)
		} else {
			val handler = Handler()
			handler.postDelayed({ prepareTafsir() }, 0)
		}
	}

	private fun prepareTafsir() {
		// Throws if the fragment was created without an arguments bundle.
		val arguments = requireArguments()
		suratIndex = arguments.getInt(IDNUMBER)
		ayatIndex = arguments.getInt(AYAH)
		tafsirId = arguments.getInt(TAFSIR)

		noorTypeface = TypefaceCache.loadTypeface(context, "noorehidayat.ttf")
		builder = StringBuilder()

		// Both launches use the main dispatcher, so the view updates and builder appends after
		// each await happen on the main thread.
		// The tafsir text waits for the header, so it is appended after it.
		val header = scope.launch {
			val arabicJob = async(Dispatchers.IO) {
				// Only the sura index is shifted here: suratIndex 0 with ayatIndex 5 asks for sura
				// 1, ayah 5.
				val rawQuery = VerseDatabase.instance.getVerseText((suratIndex + 1),
					ayatIndex)
				rawQuery
			}

			val result = arabicJob.await()

			val arabicString = shapeArabic(result)

			val arabicStringFormatted = arabicString
			Logger.d("preparetafsir %d:%d", suratIndex, ayatIndex)

			// Offsets of +4, +2 and +0 over the stored size match the ones ScaleListener applies,
			// so a pinch keeps the three sizes in the same relation.
			atvArabic.textSize = PrayerSettings.getTranslationFontSize() + 4f
			tvTranslation.textSize = PrayerSettings.getTranslationFontSize() + 2f
			tvTafsir.textSize = PrayerSettings.getTranslationFontSize()+0f
			atvArabic.typeface = noorTypeface

			atvArabic.text = arabicStringFormatted
			val tafsirTitle = if (tafsirId == 1) {
				getString(R.string.zakariya)
			} else {
				getString(R.string.bayaan)
			}

			builder.append(tafsirTitle).append("\n\n")
			// Appends the sura number and ayah separated by a colon, for example "2:255", followed
			// by a blank line.
			builder.append(SalatNames.SURAHS[suratIndex].number).append(":").append(ayatIndex).append("\n\n")
			builder.append(arabicStringFormatted).append("\n\n")
		}

		scope.launch {
			val job = async(Dispatchers.IO) {
				// Stays empty when the database is null, no row matches, or SQLite throws; an
				// empty result selects the fallback message below.
				var tafsirText: String = ""

				if (tafsirId == 1) {
					val verses = VerseDatabase.instance
					// The tafsir tables are keyed by the SURAHS entry's index field, not by
					// suratIndex + 1 as the verse query is.
					val sura = SalatNames.SURAHS[suratIndex].index
					val database = verses.database
					if (database != null) {
						Logger.d("gettafsir %d:%d", sura, ayatIndex)
						try {
							val cursor = database.rawQuery("SELECT c2text FROM verses_content_zakariya WHERE c0sura="
									+ sura + " AND c1ayah=" + ayatIndex, null)
							// Only the first matching row is read.
							if (cursor != null && cursor.moveToFirst()) {
								val text = cursor.getString(0)
								tafsirText = text
							}
							cursor?.close()
						} catch (e: SQLiteException) {
							e.printStackTrace()
							// After an SQLite error the database is reopened, but this call still
							// returns an empty string.
							verses.reopenDatabase()
						}
					}

				} else {
					val verses = VerseDatabase.instance
					val sura = SalatNames.SURAHS[suratIndex].index
					val database = verses.database
					if (database != null) {
						Logger.d("gettafsir %d:%d", sura, ayatIndex)
						try {
							val cursor = database.rawQuery("SELECT c2text FROM verses_content_bn_tafsirbayaan WHERE c0sura="
									+ sura + " AND c1ayah=" + ayatIndex, null)
							if (cursor != null && cursor.moveToFirst()) {
								val text = cursor.getString(0)
								tafsirText = text
							}
							cursor?.close()
						} catch (e: SQLiteException) {
							e.printStackTrace()
							verses.reopenDatabase()
						}
					}
				}
				tafsirText
			}

			val result = job.await()
			// Waiting for the header keeps the title, reference and Arabic text ahead of the
			// tafsir in builder.
			header.join()

			if (result.isNotEmpty()) {
				tvTafsir.text = TextBitmapUtils.shape(result)
				builder.append(TextBitmapUtils.shape(result)).append("\n\n")
				builder.append(getString(R.string.getapp))
				builder.append(getString(R.string.playstore_shorten))
			} else {
				tvTafsir.text = "\u098f\u0987 \u0986\u09df\u09be\u09a4\u09c7\u09b0 \u0995\u09cb\u09a8 \u09a4\u09be\u09ab\u09b8\u09bf\u09b0 \u09a8\u09be\u0987"
				tvTafsir.gravity = Gravity.CENTER
			}
		}
	}

	private val scaleListener = ScaleListener()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_tafsir, container, false)
		suraViewModel = ViewModelProviders.of(requireActivity(), SuraViewModelFactory())
			.get(SuraViewModel::class.java)

		atvArabic = view.findViewById(R.id.atvArabic)
		tvTranslation = view.findViewById(R.id.tvTranslation)
		tvTafsir = view.findViewById(R.id.tvTafsirText)

		// One detector per view, fed by ScaleTouchListener and reporting to the shared
		// scaleListener.
		var scaleDetector = view.let {
			ScaleGestureDetector(activity, scaleListener)
		}

		(view.setOnTouchListener(ScaleTouchListener(scaleDetector))
			.let {
				view
			})

		return view
	}

	inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
		override fun onScale(detector: ScaleGestureDetector): Boolean {
			// The pinch result is clamped to the same integer bounds as the translation size
			// seekbar.
			val maxSize = resources.getInteger(R.integer.SeekbarTrans_max)
			val minSize = resources.getInteger(R.integer.SeekbarTrans_min)
			// toInt truncates: a stored size of 18 with scaleFactor 1.1 gives 19.8, which becomes
			// 19.
			var size = (PrayerSettings.getTranslationFontSize() * detector.scaleFactor).toInt()
			size = Math.max(minSize, Math.min(size, maxSize))
			// Preferences and views change only when the whole-number size differs, so small pinch
			// steps that round to the same value write nothing.
			// Returning false then lets the detector add them to the next step.
			if (PrayerSettings.getTranslationFontSize() != size) {
				// The Arabic preference is kept two above the translation size.
				PrayerSettings.setArabicFontSize(size + 2)
				PrayerSettings.setTranslationFontSize(size)
				// Below API 18 the app-level Arabic font is reloaded after the size changes.
				if (Build.VERSION.SDK_INT < 18) {
					App.getInstance().loadArabicFont()
				}
				atvArabic.textSize = (size + 4f)
				tvTafsir.textSize = (size + 0f)
				tvTranslation.textSize = (size + 2f)
				return true
			}
			return false
		}
	}

	class ScaleTouchListener(private val detector: ScaleGestureDetector) : View.OnTouchListener {
		override fun onTouch(v: View?, event: MotionEvent?): Boolean {
			// Returning false leaves the event unconsumed, so the view's other touch handling
			// still sees it.
			detector.onTouchEvent(event)
			return false
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				requireActivity().finish()
				return true
			}
			R.id.copy -> {
				val content = builder
				Toast.makeText(requireActivity(), "\u0995\u09aa\u09bf \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show()
				// builder is passed directly as the clip text, so the clip holds whatever had been
				// appended by this point.
				val cd = ClipData.newPlainText("ic_share", content)
				val clipboard =
					App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
				clipboard.setPrimaryClip(cd)
				return true
			}
			R.id.actionItemShare -> {
				// Index 0 shares an image rendered from the activity's content view with a
				// caption; index 1 sends builder's text through a chooser.
				val option = arrayOf("\u099b\u09ac\u09bf", "\u09b2\u09c7\u0996\u09be")
				AlertDialog.Builder(requireActivity())
					.setTitle(getString(R.string.share))
					.setItems(option) { dialog, which ->
						when (which) {
							0 -> {
								val shareImageTask =
									ShareImageTask(requireActivity(),
										requireActivity().findViewById(android.R.id.content))
								// Fills the sura_ayah format with the sura name and with the sura
								// and ayah numbers in Bangla digits.
								val noteText =
									"\u09a4\u09be\u09ab\u09b8\u09bf\u09b0 \u0986\u09b9\u09b8\u09be\u09a8\u09c1\u09b2 \u09ac\u09be\u09df\u09be\u09a8  " + String.format(requireContext().getString(R.string.sura_ayah_notification_str),
										AudioUtils.getSuraNameAt(requireContext(),
											suratIndex,
											false),
										App.toBanglaNumber(SalatNames.SURAHS[suratIndex].number),
										App.toBanglaNumber(ayatIndex))
								shareImageTask.execute(noteText)
							}
							1 -> {
								val shareIntent = Intent(Intent.ACTION_SEND)
								shareIntent.type = "text/plain"
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									getString(R.string.app_name))
								shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString())
								startActivity(Intent.createChooser(shareIntent,
									getString(R.string.share_salat)))
							}
						}
					}
					.show()
				return true
			}
			R.id.actionSettings -> {
				startActivity(Intent(requireActivity(), SettingsActivity::class.java))
				return true
			}
			else -> {
				// Any other item is reported as handled without doing anything.
				return true
			}
		}
	}

	companion object {
		/**
		 * Argument keys for the sura index, ayah and tafsir choice that prepareTafsir reads.
		 */
		val IDNUMBER: String = "idnum"
		val AYAH: String = "AYA"
		val TAFSIR: String = "tafsir"

		/**
		 * Applies two regex rewrites in sequence and returns the result; input without matches is
		 * returned unchanged.
		 */
		fun shapeArabic(input: String) : String {
			var shaped = input

			// put a sukun on meem/noon followed by a space, a letter or the end
			shaped = shaped.replace(Regex("([من])([ ا-ي]|$)"), "$1ْ$2")
			// Replaces a tatweel carrying hamza above with the single yeh-with-hamza letter.
			shaped = shaped.replace(Regex("ـٔ"), "ئ")
			return shaped
		}
	}
}
