/*
 * Toggles a bottom sheet between expanded and collapsed on each click, with the id given at
 * construction choosing whether the toggle needs a known location first.
 */
package app.home

import android.view.View

import app.location.PrayerSettings

import com.google.android.material.bottomsheet.BottomSheetBehavior

// 0: top bar (only once a location is known), 1: sheet handle; both toggle the bottom sheet
class BottomSheetClickListener(private val id: Int,
                               private val behavior: BottomSheetBehavior<*>) : View.OnClickListener {
    override fun onClick(view: View) {

        when(id) {
            0 -> {
                if (PrayerSettings.lastLocation != null) {
                    // Every state other than expanded, such as collapsed, hidden or settling,
                    // leads to expanded.
                    behavior.state = (if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED)
                }
                return
            }
            1 -> {
                behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
                return
            }
        }

        // Reached only for an id other than 0 or 1, and only when a click happens, not at
        // construction.
        throw NullPointerException()

    }
}
