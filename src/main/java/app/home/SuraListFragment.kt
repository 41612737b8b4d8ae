/*
 * Shows a fixed list of 38 surah rows, each with a title, a subtitle and a number converted by
 * App.toBanglaNumber, and opens ViewerActivity for the tapped row. onActivityCreated has to run
 * before any row is drawn, because it sets the inflater that the adapter uses, installs the
 * adapter and styles the list. Rows are recycled: each inflated row keeps a holder in its tag, so
 * only new rows pay for the findViewById lookups.
 */
package app.home

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment
import app.log.Logger
import app.salat.SalatNames
import app.share.ThemeColors
import com.veltenia.salatbn.App
import com.veltenia.salatbn.R
import com.veltenia.salatbn.viewerpage.ViewerActivity

/**
 * A fragment representing a list of Items.
 */

class SuraListFragment : androidx.fragment.app.ListFragment() {
    /**
     * Set in onActivityCreated. Reading it before then throws
     * UninitializedPropertyAccessException, so getView depends on that setup having run.
     */
    lateinit var inflater: LayoutInflater

    inner class CustAdapter : android.widget.BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val holder: SuraRowHolder
            var localView = convertView

            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder is cached in the tag. Later reuse just reads the holder back.
            if (localView == null) {
                localView = inflater.inflate(R.layout.main_singlesurarow, parent, false)

                holder = SuraRowHolder()
                holder.surahNumberView = localView.findViewById<View>(R.id.tvSurahNo) as TextView
                holder.surahTextView = localView.findViewById<View>(R.id.tv) as TextView
                localView.tag = holder
            } else {
                holder = localView.tag as SuraRowHolder
            }


            // The position indexes SURAHS directly. For example, position 0 shows SURAHS[0] as
            // "title (subtitle)" and its number in Bangla digits.
            holder.surahTextView!!.text = SalatNames.SURAHS[position].title + " (" + SalatNames.SURAHS[position].subtitle + ")"
            holder.surahNumberView!!.text = App.toBanglaNumber(SalatNames.SURAHS[position].number)

            return localView!!

        }

        internal inner class SuraRowHolder {
            var surahNumberView: TextView? = null
            var surahTextView: TextView? = null
        }

        override fun getCount(): Int {
            // The row count is fixed, so SURAHS must hold at least 38 entries or getView fails on
            // the last positions.
            return 38
        }

        override fun getItem(position: Int): Any {
            // The item is the position itself. No surah object is returned.
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inflater = activity!!.layoutInflater

        listAdapter = CustAdapter()
        Logger.debug("chaplist created")

        val lv = listView

        // Clearing the divider resets its height to zero, so the 6-pixel height is set afterwards.
        // This leaves blank gaps between rows.
        lv.divider = null
        lv.dividerHeight = 6

        val currapiVersion = Build.VERSION.SDK_INT

        // Only below API 21 is the list selector tinted with the theme's primary colour.
        if (currapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            lv.selector.setColorFilter(ThemeColors.getPrimaryColor(activity), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        val intent = Intent(activity, ViewerActivity::class.java)
        // The zero-based row position is passed as "idnum", and the viewer always starts at page
        // 1.
        intent.putExtra("idnum", position)
        intent.putExtra("page", 1)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
