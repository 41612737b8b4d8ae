package com.veltenia.salatbn.prayersegment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.veltenia.salatbn.R;

import g.b.b_2;
import g.b.c;

/**
 * Binds the fragment's prayer rows, time labels and silent icons by id and attaches their click
 * handlers. Every id used here must exist in the layout as the stated view type.
 */
public class PrayerTimeFragment_ViewBinding implements Unbinder {

    /**
     * All seven prayer rows share prayerclicked, so that method has to tell the rows apart from
     * the clicked view it receives.
     */
    public PrayerTimeFragment_ViewBinding(final PrayerTimeFragment target, View source) {
        View view;
        view = c.a(source, R.id.rlFajr, "field 'prayerLayoutFajr' and method 'prayerclicked'");
        target.prayerLayoutFajr = c.a(view, R.id.rlFajr, "field 'prayerLayoutFajr'", ConstraintLayout.class);
        // Each listener captures the final target, so the fragment stays referenced by these views
        // for as long as their listeners remain set.
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                // prayerclicked is always handed a ViewGroup-typed argument. Every row must
                // therefore stay a ViewGroup subclass in the layout.
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = c.a(source, R.id.rlSunrise, "field 'prayerLayoutSunrise' and method 'prayerclicked'");
        target.prayerLayoutSunrise = c.a(view, R.id.rlSunrise, "field 'prayerLayoutSunrise'", ConstraintLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = c.a(source, R.id.rlDuhr, "field 'prayerLayoutDuhr' and method 'prayerclicked'");
        target.prayerLayoutDuhr = c.a(view, R.id.rlDuhr, "field 'prayerLayoutDuhr'", ConstraintLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = c.a(source, R.id.rlAsr, "field 'prayerLayoutAsr' and method 'prayerclicked'");
        target.prayerLayoutAsr = c.a(view, R.id.rlAsr, "field 'prayerLayoutAsr'", ConstraintLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = c.a(source, R.id.rlMaghrib, "field 'prayerLayoutMaghrib' and method 'prayerclicked'");
        target.prayerLayoutMaghrib = c.a(view, R.id.rlMaghrib, "field 'prayerLayoutMaghrib'", ConstraintLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        view = c.a(source, R.id.rlIsha, "field 'prayerLayoutIsha' and method 'prayerclicked'");
        target.prayerLayoutIsha = c.a(view, R.id.rlIsha, "field 'prayerLayoutIsha'", ConstraintLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // The qiyam row uses the id rlLastNight and is typed RelativeLayout, unlike the
        // ConstraintLayout rows above. Changing that row's layout type requires changing the field
        // type here too.
        view = c.a(source, R.id.rlLastNight, "field 'prayerLayoutQiyam' and method 'prayerclicked'");
        target.prayerLayoutQiyam = c.a(view, R.id.rlLastNight, "field 'prayerLayoutQiyam'", RelativeLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.prayerclicked(c.a(clicked, "doClick", 0, "prayerclicked", 0, ViewGroup.class));
            }
        });
        // These labels get no listeners. Of the prayer name labels only Dhuhr's is bound; the
        // others expose just their time label.
        target.lblPrayerDhuhr = c.b(source, R.id.tvLblPrayerDhuhr, "field 'lblPrayerDhuhr'", TextView.class);
        target.lblTimeFajr = c.b(source, R.id.tvLblTimeFajr, "field 'lblTimeFajr'", TextView.class);
        target.lblTimeSunrise = c.b(source, R.id.tvLblTimeSunrise, "field 'lblTimeSunrise'", TextView.class);
        target.lblTimeDhuhr = c.b(source, R.id.tvLblTimeDhuhr, "field 'lblTimeDhuhr'", TextView.class);
        target.lblTimeAsr = c.b(source, R.id.tvLblTimeAsr, "field 'lblTimeAsr'", TextView.class);
        target.lblTimeMaghrib = c.b(source, R.id.tvLblTimeMaghrib, "field 'lblTimeMaghrib'", TextView.class);
        target.lblTimeIsha = c.b(source, R.id.tvLblTimeIsha, "field 'lblTimeIsha'", TextView.class);
        target.lblTimeQiyam = c.b(source, R.id.tvLblTimeQiyam, "field 'lblTimeQiyam'", TextView.class);
        target.tvLastUpdate = c.b(source, R.id.tvLastUpdate, "field 'tvLastUpdate'", TextView.class);
        // Six silent icons share silentIconClicked, and there is none for the qiyam row. The
        // handler only needs to distinguish these six ids.
        view = c.a(source, R.id.ivSilentFajr, "field 'ivSilentFajr' and method 'silentIconClicked'");
        target.ivSilentFajr = c.a(view, R.id.ivSilentFajr, "field 'ivSilentFajr'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                // silentIconClicked always receives an ImageView-typed argument, so each silent
                // icon must remain an ImageView in the layout.
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = c.a(source, R.id.ivSilentSunrise, "field 'ivSilentSunrise' and method 'silentIconClicked'");
        target.ivSilentSunrise = c.a(view, R.id.ivSilentSunrise, "field 'ivSilentSunrise'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = c.a(source, R.id.ivSilentDhuhr, "field 'ivSilentDhuhr' and method 'silentIconClicked'");
        target.ivSilentDhuhr = c.a(view, R.id.ivSilentDhuhr, "field 'ivSilentDhuhr'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = c.a(source, R.id.ivSilentAsr, "field 'ivSilentAsr' and method 'silentIconClicked'");
        target.ivSilentAsr = c.a(view, R.id.ivSilentAsr, "field 'ivSilentAsr'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = c.a(source, R.id.ivSilentMaghrib, "field 'ivSilentMaghrib' and method 'silentIconClicked'");
        target.ivSilentMaghrib = c.a(view, R.id.ivSilentMaghrib, "field 'ivSilentMaghrib'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
        view = c.a(source, R.id.ivSilentIsha, "field 'ivSilentIsha' and method 'silentIconClicked'");
        target.ivSilentIsha = c.a(view, R.id.ivSilentIsha, "field 'ivSilentIsha'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.silentIconClicked(c.a(clicked, "doClick", 0, "silentIconClicked", 0, ImageView.class));
            }
        });
    }
}
