/*
 * Binds PrayerTimeFragment's views from a source view and wires their click handlers, and unbind
 * undoes both. The constructor looks up each view by id, casts it to the field's type and stores
 * it on the fragment. The seven prayer rows forward clicks to prayerclicked and the six silent
 * icons forward clicks to silentIconClicked, each through a debouncing listener. unbind may run
 * only once. After it, the fragment's bound fields are null and the views no longer call back into
 * it.
 */
package com.veltenia.salatbn.prayersegment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.veltenia.salatbn.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PrayerTimeFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null marks the bindings as cleared.
     */
    private PrayerTimeFragment target;

    public PrayerTimeFragment_ViewBinding(final PrayerTimeFragment target, View source) {
        this.target = target;
        View view;
        // If the id is not found in source, findRequiredView throws an exception whose message
        // includes this description. castView does the same when the view is not a
        // ConstraintLayout.
        view = Utils.findRequiredView(source, R.id.rlFajr, "field 'prayerLayoutFajr' and method 'prayerclicked'");
        target.prayerLayoutFajr = Utils.castView(view, R.id.rlFajr, "field 'prayerLayoutFajr'", ConstraintLayout.class);
        // The listener goes on the found view itself, the same object now stored in
        // prayerLayoutFajr, so unbind can clear it through that field. The debouncing listener
        // drops clicks that come too soon after an accepted one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed as a ViewGroup, so one handler accepts both the
                // ConstraintLayout rows and the RelativeLayout row.
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // The sunrise row follows the same steps: find, cast, store, then a listener that calls
        // prayerclicked.
        view = Utils.findRequiredView(source, R.id.rlSunrise, "field 'prayerLayoutSunrise' and method 'prayerclicked'");
        target.prayerLayoutSunrise = Utils.castView(view, R.id.rlSunrise, "field 'prayerLayoutSunrise'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // This row uses id rlDuhr. Its labels are bound further down as lblPrayerDhuhr and
        // lblTimeDhuhr.
        view = Utils.findRequiredView(source, R.id.rlDuhr, "field 'prayerLayoutDuhr' and method 'prayerclicked'");
        target.prayerLayoutDuhr = Utils.castView(view, R.id.rlDuhr, "field 'prayerLayoutDuhr'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAsr, "field 'prayerLayoutAsr' and method 'prayerclicked'");
        target.prayerLayoutAsr = Utils.castView(view, R.id.rlAsr, "field 'prayerLayoutAsr'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.rlMaghrib, "field 'prayerLayoutMaghrib' and method 'prayerclicked'");
        target.prayerLayoutMaghrib = Utils.castView(view, R.id.rlMaghrib, "field 'prayerLayoutMaghrib'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.rlIsha, "field 'prayerLayoutIsha' and method 'prayerclicked'");
        target.prayerLayoutIsha = Utils.castView(view, R.id.rlIsha, "field 'prayerLayoutIsha'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // This row uses id rlLastNight for field prayerLayoutQiyam. It is cast to RelativeLayout
        // rather than ConstraintLayout, so a layout change to either type must be mirrored here.
        view = Utils.findRequiredView(source, R.id.rlLastNight, "field 'prayerLayoutQiyam' and method 'prayerclicked'");
        target.prayerLayoutQiyam = Utils.castView(view, R.id.rlLastNight, "field 'prayerLayoutQiyam'", RelativeLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.prayerclicked(Utils.castParam(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // Label views get no listener, so findRequiredViewAsType does the lookup and the cast in
        // one step. tvLastUpdate is bound the same way.
        target.lblPrayerDhuhr = Utils.findRequiredViewAsType(source, R.id.tvLblPrayerDhuhr, "field 'lblPrayerDhuhr'", TextView.class);
        target.lblTimeFajr = Utils.findRequiredViewAsType(source, R.id.tvLblTimeFajr, "field 'lblTimeFajr'", TextView.class);
        target.lblTimeSunrise = Utils.findRequiredViewAsType(source, R.id.tvLblTimeSunrise, "field 'lblTimeSunrise'", TextView.class);
        target.lblTimeDhuhr = Utils.findRequiredViewAsType(source, R.id.tvLblTimeDhuhr, "field 'lblTimeDhuhr'", TextView.class);
        target.lblTimeAsr = Utils.findRequiredViewAsType(source, R.id.tvLblTimeAsr, "field 'lblTimeAsr'", TextView.class);
        target.lblTimeMaghrib = Utils.findRequiredViewAsType(source, R.id.tvLblTimeMaghrib, "field 'lblTimeMaghrib'", TextView.class);
        target.lblTimeIsha = Utils.findRequiredViewAsType(source, R.id.tvLblTimeIsha, "field 'lblTimeIsha'", TextView.class);
        target.lblTimeQiyam = Utils.findRequiredViewAsType(source, R.id.tvLblTimeQiyam, "field 'lblTimeQiyam'", TextView.class);
        target.tvLastUpdate = Utils.findRequiredViewAsType(source, R.id.tvLastUpdate, "field 'tvLastUpdate'", TextView.class);
        // Silent icons exist for five prayers plus sunrise. The last-night row has a time label
        // but no icon.
        view = Utils.findRequiredView(source, R.id.ivSilentFajr, "field 'ivSilentFajr' and method 'silentIconClicked'");
        target.ivSilentFajr = Utils.castView(view, R.id.ivSilentFajr, "field 'ivSilentFajr'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The tapped icon is cast to ImageView before it is handed to silentIconClicked.
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSilentSunrise, "field 'ivSilentSunrise' and method 'silentIconClicked'");
        target.ivSilentSunrise = Utils.castView(view, R.id.ivSilentSunrise, "field 'ivSilentSunrise'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSilentDhuhr, "field 'ivSilentDhuhr' and method 'silentIconClicked'");
        target.ivSilentDhuhr = Utils.castView(view, R.id.ivSilentDhuhr, "field 'ivSilentDhuhr'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSilentAsr, "field 'ivSilentAsr' and method 'silentIconClicked'");
        target.ivSilentAsr = Utils.castView(view, R.id.ivSilentAsr, "field 'ivSilentAsr'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSilentMaghrib, "field 'ivSilentMaghrib' and method 'silentIconClicked'");
        target.ivSilentMaghrib = Utils.castView(view, R.id.ivSilentMaghrib, "field 'ivSilentMaghrib'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        // This is the last of the thirteen listeners, and unbind clears these same thirteen.
        view = Utils.findRequiredView(source, R.id.ivSilentIsha, "field 'ivSilentIsha' and method 'silentIconClicked'");
        target.ivSilentIsha = Utils.castView(view, R.id.ivSilentIsha, "field 'ivSilentIsha'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.silentIconClicked(Utils.castParam(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
    }

    /**
     * Clears the click listeners set above and the bound fields. A second call throws.
     */
    @Override
    public void unbind() {
        PrayerTimeFragment target = this.target;
        // The target is checked and cleared before any other work, so a second call fails at once
        // instead of touching nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Listeners are removed first, while the fields still hold the views. Nulling the fields
        // first would lose the references needed for this step.
        target.prayerLayoutFajr.setOnClickListener(null);
        target.prayerLayoutSunrise.setOnClickListener(null);
        target.prayerLayoutDuhr.setOnClickListener(null);
        target.prayerLayoutAsr.setOnClickListener(null);
        target.prayerLayoutMaghrib.setOnClickListener(null);
        target.prayerLayoutIsha.setOnClickListener(null);
        target.prayerLayoutQiyam.setOnClickListener(null);
        target.ivSilentFajr.setOnClickListener(null);
        target.ivSilentSunrise.setOnClickListener(null);
        target.ivSilentDhuhr.setOnClickListener(null);
        target.ivSilentAsr.setOnClickListener(null);
        target.ivSilentMaghrib.setOnClickListener(null);
        target.ivSilentIsha.setOnClickListener(null);

        // All 22 bound fields are nulled, the 13 clickable views and the nine text labels, so the
        // fragment keeps no reference to these views after unbind.
        target.prayerLayoutFajr = null;
        target.prayerLayoutSunrise = null;
        target.prayerLayoutDuhr = null;
        target.prayerLayoutAsr = null;
        target.prayerLayoutMaghrib = null;
        target.prayerLayoutIsha = null;
        target.prayerLayoutQiyam = null;
        target.lblPrayerDhuhr = null;
        target.lblTimeFajr = null;
        target.lblTimeSunrise = null;
        target.lblTimeDhuhr = null;
        target.lblTimeAsr = null;
        target.lblTimeMaghrib = null;
        target.lblTimeIsha = null;
        target.lblTimeQiyam = null;
        target.tvLastUpdate = null;
        target.ivSilentFajr = null;
        target.ivSilentSunrise = null;
        target.ivSilentDhuhr = null;
        target.ivSilentAsr = null;
        target.ivSilentMaghrib = null;
        target.ivSilentIsha = null;
    }
}
